/*
 * Builds the list of share targets shown to the user and sends a chosen target to its handler.
 * buildShareTargets checks six handlers from ShareHandlerResolver in a fixed order: Messenger,
 * Facebook, WhatsApp, Twitter, Google+, then the catch-all. It adds a ShareTarget for each handler
 * that reports itself available, and the grid keeps that order. dispatchShare maps a target's
 * package back through the same resolver, except for Facebook, which uses the caller's
 * FacebookShareHandler. loadThumbnail supplies the preview bitmap.
 */
package net.brilano.funvideo.share.handler;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.brilano.funvideo.R;
import net.brilano.funvideo.share.model.ShareTarget;
import net.brilano.funvideo.share.type.BitmapLoader;
import net.brilano.funvideo.share.type.ShareTypes.ShareType;

public class ShareDispatcher {

    public List<ShareTarget> buildShareTargets(Activity activity) {
        List<ShareTarget> targets = new ArrayList<>();

        // Each target stores a label, an icon and a package name; the package name is the key
        // dispatchShare later uses to find the handler.
        ShareHandler messengerHandler = ShareHandlerResolver.forPackage("com.facebook.orca");

        if (messengerHandler.isAvailable(activity)) {
            ShareTarget target = new ShareTarget();

            target.setLabelRes(R.string.share_messenger);
            target.setIconRes(R.drawable.share_messenger);
            target.setPackageName("com.facebook.orca");

            targets.add(target);
        }

        ShareHandler facebookHandler = ShareHandlerResolver.forPackage("com.facebook.katana");

        if (facebookHandler.isAvailable(activity)) {
            ShareTarget target = new ShareTarget();

            target.setLabelRes(R.string.share_facebook);
            target.setIconRes(R.drawable.share_facebook);
            target.setPackageName("com.facebook.katana");

            targets.add(target);
        }

        ShareHandler whatsAppHandler = ShareHandlerResolver.forPackage("com.whatsapp");

        if (whatsAppHandler.isAvailable(activity)) {
            ShareTarget target = new ShareTarget();

            target.setLabelRes(R.string.share_whatsapp);
            target.setIconRes(R.drawable.share_whatsapp);
            target.setPackageName("com.whatsapp");

            targets.add(target);
        }

        // TwitterShareHandler.isAvailable returns false, so this target is never added. Even with
        // every other handler available, the list holds at most five entries.
        ShareHandler twitterHandler = ShareHandlerResolver.forPackage("com.twitter.android");

        if (twitterHandler.isAvailable(activity)) {
            ShareTarget target = new ShareTarget();

            target.setLabelRes(R.string.share_twitter);
            target.setIconRes(R.drawable.share_twitter);
            target.setPackageName("com.twitter.android");

            targets.add(target);
        }

        ShareHandler googlePlusHandler = ShareHandlerResolver.forPackage("com.google.android.apps.plus");

        if (googlePlusHandler.isAvailable(activity)) {
            ShareTarget target = new ShareTarget();

            target.setLabelRes(R.string.share_google_plus);
            target.setIconRes(R.drawable.share_google_plus);
            target.setPackageName("com.google.android.apps.plus");

            targets.add(target);
        }

        // This name matches no resolver case, so it resolves to DefaultShareHandler, which is
        // always available. The catch-all entry is therefore always added last, and the list is
        // never empty.
        ShareHandler othersHandler = ShareHandlerResolver.forPackage("OTHERS_PACKAGE_NAME");

        if (othersHandler.isAvailable(activity)) {
            ShareTarget target = new ShareTarget();

            target.setLabelRes(R.string.share_others);
            target.setIconRes(R.drawable.share_others);
            target.setPackageName("OTHERS_PACKAGE_NAME");

            targets.add(target);
        }

        return targets;
    }

    /**
     * Returns null for an empty path, a missing file, or any exception thrown by BitmapLoader.
     */
    public Bitmap loadThumbnail(String imagePath) {
        Bitmap bitmap = null;

        if (!TextUtils.isEmpty(imagePath)) {
            File f = new File(imagePath);

            if (f.exists()) {
                try {
                    bitmap = BitmapLoader.load(imagePath);
                } catch (Exception e) {
                    bitmap = null;
                }
            }
        }

        return bitmap;
    }

    public void dispatchShare(Activity activity, ShareType shareType, String videoPath,
                              FacebookShareHandler handler, ShareTarget shareTarget) {
        // Any missing input ends the call without a toast or a log.
        if (activity == null || TextUtils.isEmpty(videoPath) ||
                handler == null || shareTarget == null ||
                TextUtils.isEmpty(shareTarget.getPackageName())) {
            return;
        }

        switch (shareType) {
            case VIDEO_URI:
                // Facebook goes through the passed handler, because its ShareDialog and callback
                // are registered with the calling activity.
                if ("com.facebook.katana".equals(shareTarget.getPackageName())) {
                    handler.shareVideoUrl(activity, videoPath);
                } else {
                    // Each share gets a new handler from the resolver; a package the resolver does
                    // not know gets DefaultShareHandler.
                    ShareHandler shareHandler = ShareHandlerResolver.forPackage(shareTarget.getPackageName());
                    shareHandler.shareVideoUrl(activity, videoPath);
                }

                break;

            case VIDEO:
                if ("com.facebook.katana".equals(shareTarget.getPackageName())) {
                    handler.shareVideoFile(activity, videoPath);
                } else {
                    ShareHandler shareHandler = ShareHandlerResolver.forPackage(shareTarget.getPackageName());
                    shareHandler.shareVideoFile(activity, videoPath);
                }

                break;

            // Share types other than VIDEO_URI and VIDEO are ignored.
            default:
                break;
        }
    }

}
