/*
 * Fallback handler that shares through the system chooser. It sends either a plain-text message
 * made of a prefix string and the video path, or the video file itself as a stream. It always
 * reports itself available, and each share it sends is logged as an "others" share.
 */
package net.brilano.funvideo.share.handler;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import net.brilano.funvideo.R;
import net.brilano.funvideo.cleanup.ShareEventLogger;
import net.brilano.funvideo.utils.ui.Toaster;

public class DefaultShareHandler extends ShareHandler {

    @Override
    public void shareVideoUrl(Activity activity, String videoPath) {
        String title = activity.getResources().getString(R.string.share_with);
        String body = activity.getResources().getString(R.string.share_video_title) + videoPath;

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, body);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // If the chooser fails to open, the exception is caught and nothing is shown; the log call
        // below runs either way.
        try {
            activity.startActivity(Intent.createChooser(shareIntent, title));
        } catch (Exception e) {
        }

        new ShareEventLogger().logOthersShare();
    }

    @Override
    public void shareVideoFile(Activity activity, String videoPath) {
        String title = activity.getResources().getString(R.string.share_with);

        Uri uri = Uri.parse("file://" + videoPath);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            activity.startActivity(Intent.createChooser(shareIntent, title));
        } catch (Exception e) {
            Toaster.show(R.string.share_failed);
            return;
        }

        new ShareEventLogger().logOthersShare();
    }

    @Override
    public boolean isAvailable(Activity activity) {
        return true;
    }

    @Override
    protected String getTargetPackage() {
        return "OTHERS_PACKAGE_NAME";
    }

}
