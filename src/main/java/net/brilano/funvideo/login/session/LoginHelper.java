/*
 * Connects the SDK logins to SessionManager: the instance methods start a server login with a
 * Facebook or Google token, and the static methods check and end the app session.
 */
package net.brilano.funvideo.login.session;

import android.text.TextUtils;

import net.brilano.funvideo.api.beans.v2.CredentialType;
import net.brilano.funvideo.api.beans.v2.UserSession2;
import net.brilano.funvideo.blocking.SessionManager;

public class LoginHelper {

    public void loginWithFacebook() {
        // Precondition: the Facebook SDK must hold a current access token, as after onLoginSuccess
        // or when FacebookLogin.isLoggedIn is true.
        SessionManager.getInstance().login(FacebookLogin.currentAccessToken().getToken(),
                CredentialType.FACEBOOK);
    }

    public void loginWithGoogle(String token) {
        SessionManager.getInstance().login(token, CredentialType.GOOGLE);
    }

    public static boolean isLoggedIn() {
        // Logged in means a Facebook or Google credential plus a session profile with a non-empty
        // URI. A missing session, profile or URI returns false.
        if (FacebookLogin.isLoggedIn() || GoogleLogin.isGoogleLoggedIn()) {
            UserSession2 session = SessionManager.getInstance().getSession();
            if (session != null && session.getProfile() != null &&
                    !TextUtils.isEmpty(session.getProfile().getUri()))
                return true;
        }
        return false;
    }

    public static void logout() {
        SessionManager.getInstance().logout();
    }

}
