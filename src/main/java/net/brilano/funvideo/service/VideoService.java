/*
 * Started service that acts on each incoming intent according to its action string. It can open a
 * URI in a viewer, relaunch an activity stored in a notification's extras after dismissing that
 * notification, or queue a video upload through the app event bus. All work runs inside
 * onStartCommand. Binding is not offered: onBind returns null.
 */
package net.brilano.funvideo.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import net.brilano.funvideo.api.beans.v2.UploadVideo;
import net.brilano.funvideo.blocking.AppEventBus;
import net.brilano.funvideo.cleanup.VideoUploadLogger;
import net.brilano.funvideo.message.MessageCenter;

public class VideoService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        // START_NOT_STICKY tells the system not to recreate the service with a null intent after
        // the process is killed.
        return START_NOT_STICKY;
    }

    private void handleIntent(Intent intent) {
        // A null intent is ignored. An unknown action also falls through every branch and does
        // nothing.
        if (intent != null) {
            String action = intent.getAction();
            Bundle extras = intent.getExtras();

            if (TextUtils.equals(action, "action.show.uri")) {
                String uri = extras.getString("uri");
                Intent videoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                // A Service has no task of its own, so activities started from it need
                // FLAG_ACTIVITY_NEW_TASK.
                videoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(videoIntent);
            } else if (TextUtils.equals(action, "action.show.activity.from.notification")) {
                MessageCenter.getInstance().dismissNotification();
                startIntentFromBundle(extras);
            } else if (TextUtils.equals(action, "action.publish.video")) {
                UploadVideo uploadVideo = (UploadVideo) extras.getSerializable("video");
                String videoPath = extras.getString("videoPath");
                String thumb = extras.getString("thumb");
                String collection = extras.getString("collection");

                // The thumbnail, file path, video metadata and collection go to the event bus for
                // upload, and the logger records it as a retry.
                AppEventBus.getInstance().enqueueUpload(thumb, videoPath, uploadVideo, collection);

                VideoUploadLogger logger = new VideoUploadLogger();
                logger.logVideoRetry();
            } else if (TextUtils.equals(action, "ACTION_SHOW_CHAT_FROM_NOTIFICATION")) {
                MessageCenter.getInstance().dismissChatNotification();
                startIntentFromBundle(extras);
            }
        }
    }

    private void startIntentFromBundle(Bundle extras) {
        // The relaunch target travels as a Parcelable under "intent"; when it is absent, nothing
        // is started.
        Intent intent = (Intent) extras.getParcelable("intent");

        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }
}
