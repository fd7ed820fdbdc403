/*
 * Reports a video as abusive after checking sign-in. A signed-out user is sent to the login screen
 * and nothing is reported. Otherwise a dialog lists the reasons, and the tapped reason's category
 * goes out in a ClaimPublisher together with the current profile's uri and the video's uri.
 */
package net.brilano.funvideo.preview;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import net.brilano.funvideo.R;
import net.brilano.funvideo.api.beans.v2.UserProfile2;
import net.brilano.funvideo.api.beans.v2.Video2;
import net.brilano.funvideo.blocking.SessionManager;
import net.brilano.funvideo.login.activities.LoginActivity;
import net.brilano.funvideo.login.session.LoginHelper;
import net.brilano.funvideo.preview.upload.ClaimPublisher;

/**
 * Reports a video: the user picks a reason and a claim goes to the server; the video is hidden.
 */
public class AbuseReporter {
    /**
     * The claim categories, in the order of R.array.abuse_reasons.
     */
    private static final String[] CATEGORIES = {"spam", "sexual", "violence", "copyright", "other"};

    public void report(final Activity activity, final Video2 video) {
        if (!LoginHelper.isLoggedIn()) {
            LoginActivity.start(activity);
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.report_abuse)
                .setItems(R.array.abuse_reasons, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UserProfile2 profile = SessionManager.getInstance().getProfile();
                        // which is the index of the tapped row, so the reasons array and
                        // CATEGORIES must keep the same length and order; the third row, which =
                        // 2, sends "violence".
                        new ClaimPublisher(profile.getUri(), video.getUri(), CATEGORIES[which]).send();
                    }
                })
                .show();
    }
}
