/*
 * Builds an ACTION_SEND intent, plain text for a link and a video stream for a file, and hands it
 * to send, which pins it to the subclass's package; isAvailable lets callers check that the
 * package is installed before offering the share.
 */
package net.brilano.funvideo.share.handler;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import net.brilano.funvideo.R;
import net.brilano.funvideo.utils.ui.Toaster;

/**
 * Shares a video link or a video file with one app, named by getTargetPackage. The app must be
 * installed for the handler to be offered.
 */
public abstract class ShareHandler {

    public void shareVideoUrl(Activity activity, String videoPath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The path is appended right after the share title with no separator added here, so a
        // title T and a path P give the text TP.
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_video_title) + videoPath);
        send(activity, intent);
    }

    public void shareVideoFile(Activity activity, String videoPath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + videoPath));
        send(activity, intent);
    }

    private void send(Activity activity, Intent intent) {
        // With a package set, only that app can receive the intent; if it is missing or refuses,
        // startActivity throws and the share_failed toast shows instead of a crash.
        intent.setPackage(getTargetPackage());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            Toaster.show(R.string.share_failed);
        }
    }

    public boolean isAvailable(Activity activity) {
        try {
            // Flags 0 asks for basic package info only; the lookup serves purely as an
            // installed-or-not test.
            activity.getPackageManager().getPackageInfo(getTargetPackage(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    protected abstract String getTargetPackage();
}
