/*
 * Base for tests that need a signed-in user. It sets an access token, runs the app's Facebook
 * sign-in and waits until the session profile is the first profile on the test server, then clears
 * the token after each test. Its helpers open the next started activity and count the items of a
 * list found anywhere under a view.
 */
package net.brilano.funvideo.relationship;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.WrapperListAdapter;

import com.facebook.AccessToken;

import net.brilano.funvideo.AppTest;
import net.brilano.funvideo.blocking.SessionManager;
import net.brilano.funvideo.login.session.LoginHelper;

import org.junit.After;
import org.robolectric.Robolectric;

/** Signs Ana in through the app's Facebook sign-in with this test's server. */
public abstract class SignedInAppTest extends AppTest {

    protected static void signInAna() {
        AccessToken.setCurrentAccessToken(new AccessToken("ana-token"));
        new LoginHelper().loginWithFacebook();
        // The greedy pattern strips everything up to the last "/v2/", so a URI whose path is
        // "/v2/profiles/1" matches whatever scheme, host and port come before it.
        waitFor("sign-in", () -> LoginHelper.isLoggedIn()
                && "/v2/profiles/1".equals(SessionManager.getInstance().getProfile().getUri().replaceAll("^.*(/v2/)", "$1")));
    }

    @After
    public void signOut() {
        // Runs after every subclass test, so the next test starts without a token.
        AccessToken.setCurrentAccessToken(null);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        // Takes the next started intent and asserts that it targets the expected class. It then
        // builds and sets up that activity with the same intent, so the extras pass through.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return (T) Robolectric.buildActivity((Class) expected, intent).setup().get();
    }

    /** The items in the first list under a view, headers and footers not counted; -1 without one. */
    protected static int count(View v) {
        AbsListView list = v == null ? null : findList(v);
        if (list == null || list.getAdapter() == null) return -1;
        Adapter a = list.getAdapter();
        // A list with headers or footers wraps its adapter, and unwrapping counts only the data
        // items: 2 items under one header give 2, not 3.
        return (a instanceof WrapperListAdapter ? ((WrapperListAdapter) a).getWrappedAdapter() : a).getCount();
    }

    protected static AbsListView findList(View v) {
        // Depth-first search in child order that returns the view itself if it is a list, and null
        // when no list is found.
        if (v instanceof AbsListView) return (AbsListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                AbsListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }
}
