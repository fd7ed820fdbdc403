/*
 * Publishes a video by first copying it to a new recording path and saving it in the local
 * database, then queueing the upload and opening the share screen. publishVideo stores the typed
 * title in localVideo and runs a background copy task while progress is shown. onPostExecute runs
 * on the main thread and leads to UploadCallbackTask.onSaveFinished, which hides progress. On
 * success, that method then uploads, shares and finishes the activity; on failure, it only shows a
 * toast. A discard also deletes the thumbnail file.
 */
package net.brilano.funvideo.recorder;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;

import net.brilano.funvideo.FunVideoApplication;
import net.brilano.funvideo.R;
import net.brilano.funvideo.blocking.SessionManager;
import net.brilano.funvideo.cleanup.VideoUploadLogger;
import net.brilano.funvideo.storage2.DatabaseManager;
import net.brilano.funvideo.utils.CommonUtils;
import net.brilano.funvideo.utils.FileDeleter;

public class RecordNonTransAddTitleActivity extends RecordAddTitleActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void publishVideo() {
        startSaveTask(new UploadCallbackTask());
    }

    @Override
    protected void onDiscard() {
        super.onDiscard();
        // Deletes the thumbnail file on top of the base hook, which does nothing.
        FileDeleter.delete(localVideo.getThumbnail());
    }

    private void startSaveTask(AsyncTask<Integer, Integer, Boolean> task) {
        saveTask = task;
        // Runs before the task starts, so the background save writes the new title with the video.
        // An empty field keeps whatever title localVideo already had.
        saveTitle();
        task.execute(0);
        showProgress(true);
    }

    private void saveTitle() {
        String videoTitle = titleInput.getText().toString();
        if (!TextUtils.isEmpty(videoTitle)) {
            localVideo.setTitle(videoTitle);
        }
    }

    private AsyncTask<Integer, Integer, Boolean> saveTask;

    private class UploadCallbackTask extends SaveVideoTask {
        @Override
        protected void onSaveFinished(boolean result) {
            super.onSaveFinished(result);
            // Upload comes before share and finish, and both read localVideo's path, which the
            // background step has already switched to the copy.
            if (result) {
                Toast toast = Toast.makeText(FunVideoApplication.getApp(), R.string.uploading_video, Toast.LENGTH_LONG);
                toast.show();
                uploadVideo();
                openShareScreen();
                new VideoUploadLogger().logVideoUploaded(true);
                finish();
            } else {
                Toast toast = Toast.makeText(getApplicationContext(), R.string.record_video_save_failed, Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }

    private class SaveVideoTask extends AsyncTask<Integer, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(Integer... params) {
            return saveVideoInBackground(params);
        }

        protected Boolean saveVideoInBackground(Integer... params) {
            boolean result = false;
            try {
                // Each save copies to a new file name instead of overwriting the source file.
                String videoPath = RecordingPaths.videoPathFor(CommonUtils.createFileName());
                File videoFile = new File(videoPath);
                CommonUtils.copyFile(new File(localVideo.getPath()), videoFile);
                // The path changes only after the copy succeeded, so a failed copy leaves
                // localVideo pointing at the source.
                localVideo.setPath(videoPath);
                new SessionManager.ScanFileEvent(videoPath).post();
                // Success is set before the database write, so a failed database save still counts
                // as a successful publish. Only a failed copy, or a failure before it, returns
                // false.
                result = true;
                try {
                    DatabaseManager.getInstance().saveVideo(localVideo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result != null) {
                onSaveFinished(result);
            }
        }

        protected void onSaveFinished(boolean result) {
            // Hides progress first, so the subclass callback runs with the progress display
            // already removed.
            hideProgress();
        }
    }
}
