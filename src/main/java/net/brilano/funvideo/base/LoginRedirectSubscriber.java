/*
 * On a SessionRequestEvent delivered on the main thread, clears the stored session, shows a long
 * toast with the auth error text and starts the login screen from the activity passed in. Each
 * base activity creates one of these for itself.
 */
package net.brilano.funvideo.base;

import android.app.Activity;
import android.widget.Toast;

import net.brilano.funvideo.FunVideoApplication;
import net.brilano.funvideo.R;
import net.brilano.funvideo.blocking.SessionManager;
import net.brilano.funvideo.session.event.SessionRequestEvent;
import net.brilano.funvideo.login.activities.LoginActivity;

public class LoginRedirectSubscriber {
    private final Activity activity;

    public LoginRedirectSubscriber(Activity activity) {
        this.activity = activity;
    }

    public void onEventMainThread(SessionRequestEvent e) {
        SessionManager.getInstance().clearSession();
        Toast.makeText(FunVideoApplication.getApp(), R.string.auth_error_note, Toast.LENGTH_LONG).show();
        LoginActivity.start(activity);
    }
}
