// Stand-in for the Facebook SDK's LoginManager. No Facebook dialog is shown: a login signs in one
// local account at once, so that the app's own sign-in with its server runs with its token.
// Settings (system properties):
//   facebook.standin.token      the account's access token (default "local-facebook-token")
//   facebook.standin.pictureUri the account's picture; without it there is no current Profile
//   facebook.standin.result     "success" (default), "cancel" or "error": how a login ends
package com.facebook.login;

import android.app.Activity;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.Collection;

public class LoginManager {
    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * The last callback registered gets the login results.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * Answers the registered callback before returning; permissions are granted as asked.
     */
    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        String result = System.getProperty("facebook.standin.result", "success");
        if (result.equals("cancel")) {
            callback.onCancel();
        } else if (result.equals("error")) {
            callback.onError(new FacebookException("Facebook login failed (stand-in setting)"));
        } else {
            AccessToken token = new AccessToken(System.getProperty("facebook.standin.token", "local-facebook-token"));
            String picture = System.getProperty("facebook.standin.pictureUri");
            AccessToken.setCurrentAccessToken(token);
            Profile.setCurrentProfile(picture == null ? null : new Profile(Uri.parse(picture)));
            callback.onSuccess(new LoginResult());
        }
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
