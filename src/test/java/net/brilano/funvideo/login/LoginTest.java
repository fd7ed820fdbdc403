/*
 * Drives the sign-in screens end to end under Robolectric. It taps the Facebook and Google
 * buttons, with the outcome steered by system properties, and checks the toasts, result codes and
 * stored session state. It also walks a new Google account through the user name screen. A third
 * test signs in and out directly on the SessionManager singleton, and checks that a session the
 * server no longer accepts sends the main screen back to LoginActivity. Each test first waits for
 * the anonymous session. The @After step clears the properties and logs the Facebook LoginManager
 * out, so no test sees another's settings.
 */
package net.brilano.funvideo.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.File;

import com.facebook.login.LoginManager;

import net.brilano.funvideo.AppTest;
import net.brilano.funvideo.R;
import net.brilano.funvideo.api.beans.v2.CredentialType;
import net.brilano.funvideo.blocking.SessionManager;
import net.brilano.funvideo.login.activities.LoginActivity;
import net.brilano.funvideo.login.activities.PerfectUserNameActivity;
import net.brilano.funvideo.login.session.LoginHelper;
import net.brilano.funvideo.main.activities.MainActivity;
import net.brilano.funvideo.preference.AppPreferences;

import org.fest.reflect.core.Reflection;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    /**
     * Runs after each test. System properties live for the whole JVM, so without clearing them a
     * later test's button clicks would still see the values set here. logOut drops any Facebook
     * token the success case left behind.
     */
    @After
    public void clearStandIns() {
        System.clearProperty("facebook.standin.token");
        System.clearProperty("facebook.standin.result");
        System.clearProperty("google.standin.idToken");
        System.clearProperty("google.standin.result");
        LoginManager.getInstance().logOut();
    }

    @Test
    public void facebookSignInFromTheUserTab() {
        SessionManager sessions = SessionManager.getInstance();
        // The test waits for the anonymous session first. getCredentialType is still null at that
        // point because no sign-in has happened yet.
        waitFor("anonymous session", () -> sessions.getSession() != null);
        assertEquals(null, sessions.getCredentialType());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.user).performClick();
        // Tapping the user tab while signed out starts LoginActivity. Its intent is kept for two
        // uses: to build that activity, and later to hand the result back to main with the same
        // intent.
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        // the policy starts accepted, and its box is drawn ticked
        assertTrue(((CheckBox) activity.findViewById(R.id.policy_checkbox)).isChecked());
        // The three clicks reuse one activity. Cancel and error each only show a toast and leave
        // the screen open, so the final success click still works on the same instance.
        System.setProperty("facebook.standin.result", "cancel");
        activity.findViewById(R.id.facebook_button).performClick();
        assertEquals(activity.getString(R.string.login_cancelled), ShadowToast.getTextOfLatestToast());
        System.setProperty("facebook.standin.result", "error");
        activity.findViewById(R.id.facebook_button).performClick();
        assertEquals(activity.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        System.setProperty("facebook.standin.result", "success");
        System.setProperty("facebook.standin.token", "ana-token");
        activity.findViewById(R.id.facebook_button).performClick();
        // Success finishes the screen only after the server answers, hence the wait instead of an
        // immediate check.
        waitFor("sign-in", activity::isFinishing);
        // The screen sets 200 on success, and the same 200 is passed to main below as the result
        // of the login intent.
        assertEquals(200, shadowOf(activity).getResultCode());
        assertTrue(sessions.getProfile().getUri().endsWith("/v2/profiles/1"));
        // The sign-in type is stored in two places and both are checked: the app preferences hold
        // the string FACEBOOK, and SessionManager holds the credential type.
        assertEquals("FACEBOOK", new AppPreferences(RuntimeEnvironment.getApplication()).signInType().get());
        assertEquals(CredentialType.FACEBOOK, SessionManager.loadCredentialType());
        // back on the main screen the user tab opens
        shadowOf(main).receiveResult(login, 200, null);
        assertTrue(main.findViewById(R.id.user).isSelected());
    }

    /**
     * Builds a LoginActivity intent with IS_USER_CLICK_LOGIN set to true, as for a sign-in the
     * user started. The Google test builds both of its login screens from it.
     */
    private static Intent userLogin() {
        return new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("IS_USER_CLICK_LOGIN", true);
    }

    /** Signs in with the Google stand-in; returns the user name screen the new account is sent to. */
    private static Intent signInWithGoogle(LoginActivity activity) {
        activity.findViewById(R.id.google_button).performClick();
        // The Google button starts a sign-in activity for result. Answering it with RESULT_OK and
        // an empty intent lets LoginActivity continue, with the id token taken from the property
        // the caller set.
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        // The user name screen opens only after a server round trip. The wait uses peek, which
        // leaves the started intent queued for the get that follows.
        waitFor("user name screen", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PerfectUserNameActivity.class.getName(), ask.getComponent().getClassName());
        return ask;
    }

    @Test
    public void googleSignInOfANewAccountAsksForAUserName() {
        waitFor("anonymous session", () -> SessionManager.getInstance().getSession() != null);
        // Both sign-ins below use this token, and signInWithGoogle asserts that each one reaches
        // the user name screen.
        System.setProperty("google.standin.idToken", "new-token");
        // declining the name undoes the sign-in
        LoginActivity declined = Robolectric.buildActivity(LoginActivity.class, userLogin()).setup().get();
        Intent ask = signInWithGoogle(declined);
        PerfectUserNameActivity cancelled = Robolectric.buildActivity(PerfectUserNameActivity.class, ask).setup().get();
        cancelled.findViewById(R.id.cancel).performClick();
        // The cancel result is passed back by hand. LoginActivity then finishes and leaves no
        // stored credential type.
        shadowOf(declined).receiveResult(ask, shadowOf(cancelled).getResultCode(), null);
        assertTrue(declined.isFinishing());
        assertEquals(null, SessionManager.loadCredentialType());
        // The second attempt starts only once an anonymous session exists again after the sign-in
        // was undone.
        waitFor("anonymous again", () -> SessionManager.getInstance().getSession() != null);

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, userLogin()).setup().get();
        ask = signInWithGoogle(activity);
        PerfectUserNameActivity names = Robolectric.buildActivity(PerfectUserNameActivity.class, ask).setup().get();
        EditText name = (EditText) names.findViewById(R.id.username);
        // The name ana is refused as taken, so confirm shows perfect_username_double_error and the
        // screen stays open. The test then enters a free name.
        name.setText("ana");
        names.findViewById(R.id.confirm).performClick();
        String taken = names.getString(R.string.perfect_username_double_error);
        waitFor("name taken", () -> taken.equals(ShadowToast.getTextOfLatestToast()));
        name.setText("newbie");
        names.findViewById(R.id.confirm).performClick();
        waitFor("name saved", names::isFinishing);
        // As in the cancel case, the name screen's result is forwarded by hand. LoginActivity then
        // finishes with 200, and the profile holds the chosen name.
        shadowOf(activity).receiveResult(ask, shadowOf(names).getResultCode(), null);
        assertTrue(activity.isFinishing());
        assertEquals(200, shadowOf(activity).getResultCode());
        assertEquals("newbie", SessionManager.getInstance().getProfile().getUserName());
        assertEquals(CredentialType.GOOGLE, SessionManager.loadCredentialType());
    }

    @Test
    public void logoutAndTheRedirectWhenTheServerForgetsTheSession() {
        SessionManager sessions = SessionManager.getInstance();
        waitFor("anonymous session", () -> sessions.getSession() != null);
        // login here goes straight to SessionManager without any screen. The profile URI is how
        // the test tells which server account is signed in.
        sessions.login("ana-token", CredentialType.FACEBOOK);
        waitFor("sign-in", () -> sessions.getProfile().getUri().endsWith("/v2/profiles/1"));
        // Logout clears the stored credential type at once, so it is checked straight away. The
        // replacement anonymous session arrives later and is waited for.
        LoginHelper.logout();
        assertEquals(null, SessionManager.loadCredentialType());
        assertFalse(LoginHelper.isLoggedIn());
        waitFor("new anonymous session", () -> sessions.getSession() != null);
        assertFalse(sessions.getProfile().getUri().endsWith("/v2/profiles/1"));
        // the manager deletes a folder of files left behind, off the main thread
        File left = new File(RuntimeEnvironment.getApplication().getCacheDir(), "left/over");
        assertTrue(left.mkdirs());
        // The event is given the parent folder left, not left/over. The wait checks that left
        // itself is gone, so the whole folder tree must be deleted.
        new SessionManager.DeleteFileEvent(left.getParent()).post();
        waitFor("files deleted", () -> !left.getParentFile().exists());

        sessions.login("ben-token", CredentialType.GOOGLE);
        waitFor("sign-in again", () -> sessions.getProfile().getUri().endsWith("/v2/profiles/2"));
        // fetchProfile sets the requesting flag before it returns, so the flag is checked at once.
        // The flag clears when the answer arrives carrying the user name.
        sessions.fetchProfile();
        assertTrue(sessions.isProfileRequesting());
        waitFor("profile refreshed", () -> !sessions.isProfileRequesting());
        assertEquals("ben", sessions.getProfile().getUserName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Overwriting the private sessionId field through reflection makes the next profile
        // request carry an id the server does not know. The assertions show that SessionManager
        // then drops its session and the open main screen starts LoginActivity.
        Reflection.field("sessionId").ofType(String.class).in(sessions.getSession()).set("forgotten");
        sessions.fetchProfile();
        waitFor("redirect", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, sessions.getSession());
    }
}
