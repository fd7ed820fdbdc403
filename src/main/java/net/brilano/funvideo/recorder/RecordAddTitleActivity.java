/*
 * Publishes a recorded video from the title screen. publishVideo moves the state object to
 * SaveAction, which stores the typed title, shows progress and runs PublishTask. In the background
 * the task copies the video to a new recording path, posts a scan event and saves the record to
 * the database. On the UI thread it hides progress, and on success it starts the upload, opens the
 * share screen, logs the upload and closes; otherwise it shows a toast. onDestroy terminates the
 * media API.
 */
package net.brilano.funvideo.recorder;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.brilano.video.medialib.MediaApi;

import java.io.File;

import net.brilano.funvideo.FunVideoApplication;
import net.brilano.funvideo.R;
import net.brilano.funvideo.blocking.SessionManager;
import net.brilano.funvideo.storage2.DatabaseManager;
import net.brilano.funvideo.cleanup.VideoUploadLogger;
import net.brilano.funvideo.performance.TranscodeTimer;
import net.brilano.funvideo.utils.CommonUtils;
import net.brilano.funvideo.utils.FileDeleter;

public class RecordAddTitleActivity extends RecordAddTitleActivityBase {

    private TranscodeTimer uploadHelper = new TranscodeTimer();

    /**
     * IdleAction until publishVideo replaces it with SaveAction.
     */
    private Action state;

    final MediaApi mediaApi = new MediaApi();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        state = new IdleAction();
    }

    @Override
    protected void onDestroy() {
        mediaApi.terminate();
        super.onDestroy();
    }

    @Override
    protected void publishVideo() {
        state = new SaveAction();
        state.start();
    }

    @Override
    protected void onDiscard() {
        super.onDiscard();
        FileDeleter.delete(localVideo.getThumbnail());
    }

    //====================================================================================
    // Private methods
    //====================================================================================

    private void saveTitle() {
        final String t = titleInput.getText().toString();
        // An empty input keeps the title already on localVideo.
        if (!TextUtils.isEmpty(t)) localVideo.setTitle(t);
    }

    //====================================================================================
    // Internal classes/interfaces
    //====================================================================================

    private abstract class Action {
        abstract void start();
    }

    private class IdleAction extends Action {
        @Override
        void start() {

        }
    }

    private class SaveAction extends Action {
        @Override
        void start() {
            saveTitle();
            showProgress(true);
            new PublishTask().execute(0);
        }
    }

    private class PublishTask extends SaveVideoTask {
        @Override
        protected void onResult(boolean success) {
            // The base onResult hides progress, so it is hidden whether the save succeeded or
            // failed.
            super.onResult(success);
            if (success) {
                Toast.makeText(FunVideoApplication.getApp(), R.string.uploading_video, Toast
                        .LENGTH_LONG).show();
                uploadVideo();
                openShareScreen();
                new VideoUploadLogger().logVideoUploaded(true);
                finish();
            } else {
                Toast.makeText(getApplicationContext(), R.string.record_video_save_failed,
                        Toast
                                .LENGTH_LONG).show();
            }
        }
    }

    private class SaveVideoTask extends AsyncTask<Integer, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Integer... params) {
            return saveInBackground(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            handleResult(result);
        }

        protected Boolean saveInBackground(Integer... params) {
            // The result becomes true once the copy, the path update and the scan event are done.
            // A failed database save is only printed and still counts as success, while a failed
            // copy leaves the path unchanged and returns false.
            Boolean result = false;
            try {
                String filename = RecordingPaths.videoPathFor(CommonUtils.createFileName());
                CommonUtils.copyFile(new File(localVideo.getPath()), new File(filename));
                localVideo.setPath(filename);
                new SessionManager.ScanFileEvent(filename).post();
                result = true;
                try {
                    DatabaseManager.getInstance().saveVideo(localVideo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        protected void handleResult(Boolean result) {
            // handleResult then passes a non-null result on to onResult.
            super.onPostExecute(result);
            if (result != null) onResult(result);
        }

        protected void onResult(boolean success) {
            hideProgress();
        }
    }
}
