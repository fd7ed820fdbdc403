/*
 * Twitter handler that leaves the share to ShareHandler and logs a Twitter event afterwards. It
 * reports itself unavailable, so ShareDispatcher never adds a Twitter target and these share
 * methods are only reached through a direct call.
 */
package net.brilano.funvideo.share.handler;

import android.app.Activity;

import net.brilano.funvideo.cleanup.ShareEventLogger;

public class TwitterShareHandler extends ShareHandler {

    @Override
    public void shareVideoUrl(Activity activity, String videoPath) {
        // The base share runs first, and the Twitter event is logged once it returns.
        super.shareVideoUrl(activity, videoPath);

        ShareEventLogger logger = new ShareEventLogger();
        logger.logTwitterShare();
    }

    @Override
    public void shareVideoFile(Activity activity, String videoPath) {
        super.shareVideoFile(activity, videoPath);

        ShareEventLogger logger = new ShareEventLogger();
        logger.logTwitterShare();
    }

    @Override
    public boolean isAvailable(Activity activity) {
        // Twitter sharing is disabled
        return false;
    }

    @Override
    protected String getTargetPackage() {
        return "com.twitter.android";
    }
}
