/*
 * Uploads videos one at a time from a first-in, first-out list of tasks. enqueue wraps the files,
 * the metadata and an optional collection in an UploadTask, which shows a progress notification as
 * soon as it is built. The task is started only when no other task is running. Each task's promise
 * chain gets an upload address, sends the files and then calls startNext to take the next task. A
 * 403 rejection stops the whole queue instead of moving on, and cancels every pending
 * notification.
 */
package net.brilano.funvideo.blocking;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.brilano.funvideo.FunVideoApplication;
import net.brilano.funvideo.R;
import net.brilano.funvideo.api.ApiRequest;
import net.brilano.funvideo.api.ApiRequests;
import net.brilano.funvideo.api.ApiResponse;
import net.brilano.funvideo.api.beans.v2.UploadVideo;
import net.brilano.funvideo.api.response.LocationResponse;
import net.brilano.funvideo.performance.CustomTimer;
import net.brilano.funvideo.relationship.UserProfileActivity;
import net.brilano.funvideo.service.VideoService;
import net.brilano.funvideo.utils.NotificationHelper;
import net.brilano.promise.Promise;
import net.brilano.promise.PromiseListener;

public class UploadQueue {
    /**
     * Holds waiting tasks only; the running task is removed from this list and kept in
     * currentTask.
     */
    private List<UploadTask> tasks = new ArrayList<UploadTask>();
    private UploadTask currentTask;

    /**
     * Wraps the HTTP status of a failed step so that onRejected can read it from code.
     */
    public static class UploadException extends RuntimeException {
        public final int code;

        public UploadException(int code) {
            this.code = code;
        }
    }

    public class UploadTask {
        private String thumbPath;
        private String videoPath;
        private UploadVideo video;
        private int notificationId;
        private String collection;

        public UploadTask(String thumb, String videoPath, UploadVideo video) {
            this.thumbPath = thumb;
            this.videoPath = videoPath;
            this.video = video;
            // Each task gets its own notification ID, which the success and error paths use to
            // cancel the progress notification.
            this.notificationId = NotificationHelper.nextId();

            showProgress();
        }

        public void setCollection(String collection) {
            this.collection = collection;
        }

        /**
         * Chain: read the upload address from the "upload" link of the requestUploadUrl answer,
         * upload the files to it, then report. A failed step resolves with an UploadException
         * carrying the HTTP status, which leads to onRejected.
         */
        public void start() {
            // One timer covers the whole chain: it starts when the upload URL is requested and
            // finishes with success, with a status code, or with a general error.
            final CustomTimer timer = ApiRequests.newTimer("PublishVideo");

            Promise.of(null).then(new PromiseListener() {
                @Override
                public void onResolved(Object uri) {
                    timer.start();
                    ApiRequests.requestUploadUrl(new ApiRequest.CompletionListener() {
                        @Override
                        public void onComplete(ApiRequest completedRequest, ApiResponse response) {
                            if (!response.isValid()) {
                                resolve(new UploadException(response.getStatusCode()));
                            } else {
                                resolve(response.getLink("upload"));
                            }
                        }
                    }).execute();
                }
            }).then(new PromiseListener<String>() {
                @Override
                public void onResolved(String uri) {
                    if (!uri.startsWith("http")) {
                        uri = "http://" + uri;
                    }
                    resolve(uri);
                }
            }).then(new PromiseListener<String>() {
                @Override
                public void onResolved(String url) {
                    ApiRequests.uploadVideo(video, new File(thumbPath), new File(videoPath),
                            url, new ApiRequest.CompletionListener() {
                        @Override
                        public void onComplete(ApiRequest completedRequest, ApiResponse response) {
                            if (!response.isValid()) {
                                resolve(new UploadException(response.getStatusCode()));
                            } else {
                                // The uploaded video's address is taken from the response's
                                // location and becomes the url handed to the last step.
                                resolve(((LocationResponse) response.getBody()).getLocation());
                            }
                        }
                    }).execute();
                }
            }).then(new PromiseListener<String>() {
                @Override
                public void onResolved(String url) {
                    timer.reportSuccess();
                    // The next task starts before the collection request is sent, and that
                    // request's result is not checked, so the queue never waits on it.
                    showSuccess();
                    startNext();

                    if (!TextUtils.isEmpty(collection)) {
                        ApiRequests.postVideoUri(url, collection, new ApiRequest.CompletionListener() {
                            @Override
                            public void onComplete(ApiRequest completedRequest, ApiResponse response) {
                            }
                        }).execute();
                    }
                }

                @Override
                public void onRejected(Throwable t) {
                    super.onRejected(t);
                    boolean forbidden = false;
                    if (t instanceof UploadException) {
                        timer.finish(false, ((UploadException) t).code);
                        // 403 is HTTP Forbidden; other statuses and other errors show a retry
                        // notification and move on to the next task.
                        if (((UploadException) t).code == 403) {
                            forbidden = true;
                        }
                    } else {
                        timer.reportError();
                    }
                    if (!forbidden) {
                        showError();
                        startNext();
                    } else {
                        // On 403 the current task and all waiting tasks are dropped along with
                        // their notifications, and currentTask is cleared so that a later enqueue
                        // starts a fresh run.
                        NotificationHelper.cancel(notificationId);
                        for (UploadTask pending : tasks) {
                            NotificationHelper.cancel(pending.notificationId);
                        }
                        tasks.clear();
                        currentTask = null;
                        Context context = FunVideoApplication.getApp();
                        Toast.makeText(context, R.string.forbidden_error_note, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

        /**
         * Appends the title after a colon when the video has one, so message M and title T give
         * "M: T"; with an empty title M is returned as it is.
         */
        private String buildTitle(String msg) {
            String msgWithTitle = msg;
            if (!TextUtils.isEmpty(video.getTitle())) {
                msgWithTitle += (": " + video.getTitle());
            }
            return msgWithTitle;
        }

        private void showProgress() {
            String msg = buildTitle(FunVideoApplication.getApp().getString(R.string.uploading_video));
            NotificationHelper.show(FunVideoApplication.getApp().getString(R.string.app_name), msg, notificationId);
        }

        private void showSuccess() {
            NotificationHelper.cancel(notificationId);
            Context context = FunVideoApplication.getApp();
            Toast.makeText(context, R.string.uploaded, Toast.LENGTH_LONG).show();

            // Tapping opens the current user's profile; a fresh request code and
            // FLAG_CANCEL_CURRENT stop this PendingIntent from matching an earlier one.
            int id = NotificationHelper.nextProgressId();
            PendingIntent intent = PendingIntent.getActivity(FunVideoApplication.getApp(), id,
                    UserProfileActivity.createCurrentUserIntent(FunVideoApplication.getAppContext()), PendingIntent.FLAG_CANCEL_CURRENT);

            NotificationHelper.showWithIntent(FunVideoApplication.getApp().getString(R.string.app_name),
                    buildTitle(FunVideoApplication.getApp().getString(R.string.upload_success)),
                    NotificationHelper.nextId(), intent, 1);
        }

        private void showError() {
            NotificationHelper.cancel(notificationId);

            Context c = FunVideoApplication.getAppContext();

            // The error notification carries everything needed to publish again: tapping it sends
            // the video, the file paths and the collection to VideoService under the publish
            // action.
            Intent intent = new Intent(c, VideoService.class);
            intent.setAction("action.publish.video");
            intent.putExtra("video", video);
            intent.putExtra("thumb", thumbPath);
            intent.putExtra("videoPath", videoPath);
            intent.putExtra("collection", collection);

            int id = NotificationHelper.nextProgressId();
            PendingIntent pendingIntent = PendingIntent.getService(FunVideoApplication.getApp(), id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            NotificationHelper.showWithIntent(FunVideoApplication.getApp().getString(R.string.app_name),
                    buildTitle(FunVideoApplication.getApp().getString(R.string.upload_error)),
                    NotificationHelper.nextId(), pendingIntent, 1);
        }
    }

    protected UploadQueue() {
    }

    /**
     * Every caller shares the UploadQueueImpl singleton, built with the application.
     */
    public static UploadQueue getInstance() {
        return UploadQueueImpl.getInstance(FunVideoApplication.getApp());
    }

    /**
     * A new task starts the queue only when nothing is running; otherwise it waits until the
     * current task calls startNext.
     */
    public void enqueue(String coverPath, String videoPath, UploadVideo video, String collection) {
        addTask(coverPath, videoPath, video, collection);
        if (currentTask == null) {
            startNext();
        }
    }

    private void addTask(String thumb, String videoPath, UploadVideo video, String collection) {
        UploadTask task = new UploadTask(thumb, videoPath, video);
        task.setCollection(collection);
        tasks.add(task);
    }

    /**
     * currentTask is cleared first, so an empty list leaves the queue idle and the next enqueue
     * starts at once.
     */
    private void startNext() {
        currentTask = null;
        if (tasks.size() != 0) {
            currentTask = tasks.remove(0);
            currentTask.start();
        }
    }

}
