/*
 * Shares a video to Facebook, either as a link or as a local video file. The two-argument
 * constructor links a ShareDialog to a CallbackManager and the caller's callback. The owning
 * activity must pass its onActivityResult through handleActivityResult for that callback to fire.
 * Each share first rejects an empty path with a toast and sends logged-out users to login. It then
 * prefers the native dialog, falls back to ShareApi, and logs a Facebook share afterwards.
 */
package net.brilano.funvideo.share.handler;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;

import net.brilano.funvideo.R;
import net.brilano.funvideo.cleanup.ShareEventLogger;
import net.brilano.funvideo.login.activities.LoginActivity;
import net.brilano.funvideo.login.session.LoginHelper;
import net.brilano.funvideo.utils.ui.Toaster;

public class FacebookShareHandler extends ShareHandler {

    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    private FacebookCallback<Sharer.Result> callback;

    private boolean canShowVideoDialog;

    /**
     * Leaves the dialog, callback manager and callback unset. ShareDispatcher routes real Facebook
     * shares to the activity-built instance, while the resolver's instance serves isAvailable
     * checks.
     */
    public FacebookShareHandler() {
    }

    public FacebookShareHandler(Activity activity, FacebookCallback<Sharer.Result> callback) {
        callbackManager = CallbackManager.Factory.create();

        this.callback = callback;

        shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager, this.callback);

        // Video dialog support is checked once here and cached; link dialog support is checked on
        // each shareVideoUrl call.
        canShowVideoDialog = ShareDialog.canShow(ShareVideoContent.class);
    }

    @Override
    public void shareVideoUrl(Activity activity, String videoPath) {
        if (TextUtils.isEmpty(videoPath)) {
            Toaster.show(R.string.share_video_not_found);
            return;
        }

        // A logged-out user is sent to login and nothing is shared, so the user has to start the
        // share again afterwards.
        if (!LoginHelper.isLoggedIn()) {
            LoginActivity.start(activity);
            return;
        }

        ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(videoPath))
                .build();

        // The null check covers instances made with the no-argument constructor; those always go
        // through ShareApi.
        if (shareDialog != null && ShareDialog.canShow(ShareLinkContent.class)) {
            shareDialog.show(shareLinkContent);
        } else {
            ShareApi.share(shareLinkContent, callback);
        }

        ShareEventLogger logger = new ShareEventLogger();
        logger.logFacebookShare();
    }

    @Override
    public void shareVideoFile(Activity activity, String videoPath) {
        if (TextUtils.isEmpty(videoPath)) {
            Toaster.show(R.string.share_video_not_found);
            return;
        }

        if (!LoginHelper.isLoggedIn()) {
            LoginActivity.start(activity);
            return;
        }

        Uri uri = Uri.parse("file://" + videoPath);
        ShareVideo video = new ShareVideo.Builder()
                .setLocalUrl(uri)
                .build();
        ShareVideoContent shareVideoContent = new ShareVideoContent.Builder()
                .setVideo(video)
                .setContentTitle(activity.getString(R.string.share_title))
                .setContentDescription(activity.getString(R.string.share_content))
                .build();

        if (canShowVideoDialog) {
            shareDialog.show(shareVideoContent);
        } else {
            // When the video dialog is not available, the toast tells the user the upload goes
            // through ShareApi instead, with its result sent to the same callback.
            Toaster.show(R.string.video_preview_video_sharing);
            ShareApi.share(shareVideoContent, callback);
        }

        ShareEventLogger logger = new ShareEventLogger();
        logger.logFacebookShare();
    }

    @Override
    public boolean isAvailable(Activity activity) {
        return true;
    }

    @Override
    protected String getTargetPackage() {
        return "com.facebook.katana";
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Requires the two-argument constructor, since only that one creates callbackManager.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
