/*
 * Wraps Facebook SDK login for one activity. A per-instance CallbackManager takes activity results
 * through handleActivityResult and passes them to the LoginManager callback installed by
 * setCallback, which forwards success, cancel and error to the caller's Callback. logIn requests
 * publish permissions, while logOut and the static helpers clear or read the SDK's current token
 * and profile. isLoggedIn also requires SessionManager's credential type to be FACEBOOK, so a live
 * token alone does not count.
 */
package net.brilano.funvideo.login.session;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.List;

import net.brilano.funvideo.api.beans.v2.CredentialType;
import net.brilano.funvideo.blocking.SessionManager;

public class FacebookLogin {

    private Activity activity;
    private CallbackManager callbackManager;

    public FacebookLogin(Activity activity) {
        this.activity = activity;
        // Each instance owns its CallbackManager. A registered callback fires only when results
        // are fed to handleActivityResult on that same instance.
        callbackManager = CallbackManager.Factory.create();
    }

    public void setCallback(final Callback callback) {
        // Registers on the LoginManager singleton. Nothing here starts a login; that happens in
        // logIn.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        handleLoginResult(loginResult);
                    }

                    @Override
                    public void onCancel() {
                        callback.onLoginCancel();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        callback.onLoginError();
                    }

                    public void handleLoginResult(LoginResult loginResult) {
                        // The LoginResult is not passed on. Callers read the token afterwards
                        // through currentAccessToken, as LoginHelper.loginWithFacebook does.
                        callback.onLoginSuccess();
                    }
                });
    }

    public interface Callback {

        void onLoginSuccess();

        void onLoginCancel();

        void onLoginError();

    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void logIn() {
        List<String> permissionNeeds = Arrays.asList("publish_actions");
        LoginManager.getInstance().logInWithPublishPermissions(activity, permissionNeeds);
    }

    public void logOut() {
        LoginManager.getInstance().logOut();
    }

    public static AccessToken currentAccessToken() {
        return AccessToken.getCurrentAccessToken();
    }

    public static boolean isLoggedIn() {
        return currentAccessToken() != null && !currentAccessToken().isExpired() &&
                SessionManager.getInstance().getCredentialType() == CredentialType.FACEBOOK;
    }

    public static Profile currentProfile() {
        return Profile.getCurrentProfile();
    }

}
