/*
 * Title screen for a recorded local video. Publishing stores any typed title on localVideo and
 * posts a LocalVideoDeleteEvent carrying it. It then shows an uploading toast, uploads, opens the
 * share screen, logs the upload as successful and finishes.
 */
package net.brilano.funvideo.recorder;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import net.brilano.funvideo.FunVideoApplication;
import net.brilano.funvideo.R;
import net.brilano.funvideo.cleanup.VideoUploadLogger;
import net.brilano.funvideo.local.LocalVideoDeleteEvent;

public class LocalVideoAddTitleActivity extends RecordAddTitleActivityBase {

    public static int titleMaxLength = 255;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    protected void publishLocalVideo() {
        saveTitleAndUpload();
    }

    private void saveTitleAndUpload() {
        saveTitle();
        Toast.makeText(FunVideoApplication.getApp(), R.string.uploading_video, Toast.LENGTH_LONG).show();
        uploadVideo();
        openShareScreen();
        new VideoUploadLogger().logVideoUploaded(true);
        finish();
    }

    @Override
    protected void publishVideo() {
        publishLocalVideo();
    }

    private void saveTitle() {
        String title = titleInput.getText().toString();
        // Empty input keeps whatever title localVideo already holds, and no event is posted.
        if (!TextUtils.isEmpty(title)) {
            localVideo.setTitle(title);
            new LocalVideoDeleteEvent(localVideo).post();
        }
    }

}
