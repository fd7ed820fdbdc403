/*
 * Shares through the app named by getTargetPackage using ShareHandler's intents, and after each
 * share attempt, whether link or file, logs one share event with a fresh ShareEventLogger.
 */
package net.brilano.funvideo.share.handler;

import android.app.Activity;

import net.brilano.funvideo.cleanup.ShareEventLogger;

public class MessengerShareHandler extends ShareHandler {

    @Override
    public void shareVideoUrl(Activity activity, String videoPath) {
        super.shareVideoUrl(activity, videoPath);

        // The event is logged even when the base send failed and showed a toast, because send
        // catches its own errors.
        ShareEventLogger logger = new ShareEventLogger();
        logger.logMessengerShare();
    }

    @Override
    public void shareVideoFile(Activity activity, String videoPath) {
        super.shareVideoFile(activity, videoPath);

        ShareEventLogger logger = new ShareEventLogger();
        logger.logMessengerShare();
    }

    @Override
    protected String getTargetPackage() {
        return "com.facebook.orca";
    }
}
