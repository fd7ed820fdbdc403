package net.brilano.funvideo.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import net.brilano.funvideo.AppTest;
import net.brilano.funvideo.R;
import net.brilano.funvideo.api.beans.v2.CredentialType;
import net.brilano.funvideo.blocking.SessionManager;
import net.brilano.funvideo.login.activities.LoginActivity;
import net.brilano.funvideo.main.activities.MainActivity;
import net.brilano.funvideo.preference.AppPreferences;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends AppTest {

    @After
    public void clearStandIns() {
        System.clearProperty("facebook.standin.token");
        System.clearProperty("facebook.standin.result");
        System.clearProperty("google.standin.idToken");
        System.clearProperty("google.standin.result");
    }

    @Test
    public void facebookSignInFromTheUserTab() {
        SessionManager sessions = SessionManager.getInstance();
        waitFor("anonymous session", () -> sessions.getSession() != null);
        assertEquals(null, sessions.getCredentialType());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.user).performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        System.setProperty("facebook.standin.token", "ana-token");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        activity.findViewById(R.id.facebook_button).performClick();
        waitFor("sign-in", activity::isFinishing);
        assertEquals(200, shadowOf(activity).getResultCode());
        assertTrue(sessions.getProfile().getUri().endsWith("/v2/profiles/1"));
        assertEquals("FACEBOOK", new AppPreferences(RuntimeEnvironment.getApplication()).signInType().get());
        assertEquals(CredentialType.FACEBOOK, SessionManager.loadCredentialType());
    }
}
