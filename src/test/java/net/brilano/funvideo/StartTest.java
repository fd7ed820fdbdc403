/*
 * Checks the app's start routes and main screen against the stub server. It covers where
 * LoadingActivity sends signed-in, nameless and named users, and that a failed anonymous sign-in
 * does not block a later one. It also covers the bottom tab layout and switching, the like-me
 * dialog on the third open, and the intent actions MainActivity handles. Started activities are
 * read from the shadow's recorded intents and are not run, unless a test builds the next one
 * itself.
 */
package net.brilano.funvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.facebook.AccessToken;

import net.brilano.funvideo.api.beans.v2.CredentialType;
import net.brilano.funvideo.blocking.SessionManager;
import net.brilano.funvideo.loading.activities.LoadingActivity;
import net.brilano.funvideo.login.activities.LoginActivity;
import net.brilano.funvideo.login.activities.PerfectUserNameActivity;
import net.brilano.funvideo.main.activities.MainActivity;
import net.brilano.funvideo.main.ui.LikeMeDialog;
import net.brilano.funvideo.main.ui.PullToRefreshStaggeredView;
import net.brilano.funvideo.preference.AppPreferences;
import net.brilano.funvideo.store.PopularizeManager;
import net.brilano.musicvideo.main.VideoMainActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

public class StartTest extends AppTest {

    /** Signs in through the app's session with the Facebook stand-in's token. */
    public static void signIn(String token) {
        // Waits for the anonymous profile and for startup to end, so the login below does not
        // overlap the app's own startup sign-in.
        waitFor("anonymous session", () -> SessionManager.getInstance().getProfile() != null
                && !FunVideoApplication.getInstance().getStartupChecker().isRunning());
        // The profile URI from before the login lets the wait below detect the switch to the
        // signed-in profile.
        String before = SessionManager.getInstance().getProfile().getUri();
        AccessToken.setCurrentAccessToken(new AccessToken(token));
        SessionManager.getInstance().login(token, CredentialType.FACEBOOK);
        waitFor("sign-in", () -> !before.equals(SessionManager.getInstance().getProfile().getUri()));
    }

    @After
    public void signOut() {
        // Clears the Facebook token so the next test starts without one.
        AccessToken.setCurrentAccessToken(null);
    }

    private static MainActivity main(Intent intent) {
        // setup runs create, start and resume, so the returned activity has its views in place.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void loadingRoutesToMainWithASignedInSession() {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // LoadingActivity starts the next screen only once the startup check has ended.
        waitFor("startup", () -> !FunVideoApplication.getInstance().getStartupChecker().isRunning()
                && shadowOf(loading).peekNextStartedActivity() != null);
        Intent next = shadowOf(loading).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The session may arrive after the intent, so the test waits for it before building the
        // main screen.
        waitFor("session", () -> SessionManager.getInstance().getSession() != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        PullToRefreshStaggeredView hot = (PullToRefreshStaggeredView) main.findViewById(R.id.pull_to_refresh_staggered_view);
        // the seed's videos
        AbsListView grid = (AbsListView) hot.getRefreshableView();
        // The wait runs the main looper until the adapter holds more than one item from the
        // server.
        waitFor("home list", () -> grid.getAdapter().getCount() > 1);
        // the promoted items, fetched while loading
        assertEquals(1, PopularizeManager.getInstance().getPopularizesByType("vnd.fideo.popularize/main").size());
    }

    @Test
    public void loadingSendsAUserWithoutUserNameToPerfectUserName() {
        // The "new-token" user is the one expected to have no user name, which sends loading to
        // PerfectUserNameActivity.
        signIn("new-token");
        LoadingActivity first = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        ShadowActivity loading = shadowOf(first);
        // The name screen is started for a result, with request code 400.
        ShadowActivity.IntentForResult name = loading.getNextStartedActivityForResult();
        assertEquals(PerfectUserNameActivity.class.getName(), name.intent.getComponent().getClassName());
        assertEquals(400, name.requestCode);
        // Removes the same intent from the plain list of started activities, so later peeks see
        // only what starts after it.
        loading.getNextStartedActivity();
        // another result keeps the loading screen
        loading.receiveResult(name.intent, Activity.RESULT_CANCELED, null);
        assertNull(loading.peekNextStartedActivity());
        assertFalse(first.isFinishing());
        // Result code 600 is the one that moves on to the main screen and finishes the loading
        // screen.
        loading.receiveResult(name.intent, 600, null);
        assertEquals(MainActivity.class.getName(), loading.getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());

        LoadingActivity second = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        ShadowActivity leaving = shadowOf(second);
        name = leaving.getNextStartedActivityForResult();
        leaving.getNextStartedActivity();
        // Result code 500 finishes the loading screen without starting anything.
        leaving.receiveResult(name.intent, 500, null);
        assertNull(leaving.peekNextStartedActivity());
        assertTrue(second.isFinishing());

        // A user who has a name goes from loading straight to the main screen.
        signIn("ana-token");
        ShadowActivity named = shadowOf(Robolectric.buildActivity(LoadingActivity.class).setup().get());
        assertEquals(MainActivity.class.getName(), named.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anAnonymousSignInThatFailedDoesNotBlockTheNext() {
        SessionManager sessions = SessionManager.getInstance();
        waitFor("anonymous session", () -> sessions.getSession() != null
                && !FunVideoApplication.getInstance().getStartupChecker().isRunning());
        // the server is out of reach for a moment: the sign-in's reply fails
        int port = ServerApp.server.port();
        // Stopping the server makes the next anonymous sign-in fail; the port is kept so the
        // server can restart on the same address.
        ServerApp.server.stop();
        // Clears the session so the anonymous sign-in below really sends a request.
        sessions.clearSession();
        sessions.loginAnonymously();
        // Waits until the failed request and everything it posted have finished.
        waitForRequests();
        assertNull(sessions.getSession());
        // Restarting on the same port keeps the address stored in the app's preferences valid.
        ServerApp.server = StubServer.start(port);
        sessions.loginAnonymously();
        // The second sign-in must succeed and not be refused as still in progress after the failed
        // one.
        waitFor("new session", () -> sessions.getSession() != null);
    }

    @Test
    public void mainTabs() {
        MainActivity main = main(null);
        // The status bar takes the primary dark colour of the app.
        assertEquals(main.getResources().getColor(R.color.primary_dark_color), main.getWindow().getStatusBarColor());
        int icon = main.getResources().getDimensionPixelSize(R.dimen.main_bottom_icon_size);
        // Five icons leave the rest of the width to six equal gaps, one left of each icon and one
        // after the last; for example, width 480 and icon 48 give (480 − 240) / 6 = 40, with
        // integer division dropping any remainder.
        int margin = (main.getResources().getDisplayMetrics().widthPixels - 5 * icon) / 6;
        for (int id : new int[]{R.id.home, R.id.explore, R.id.add, R.id.message_layout, R.id.user}) {
            assertEquals(margin, ((LinearLayout.LayoutParams) main.findViewById(id).getLayoutParams()).leftMargin);
        }
        assertTrue(main.findViewById(R.id.home).isSelected());

        main.findViewById(R.id.explore).performClick();
        assertTrue(main.findViewById(R.id.explore).isSelected());
        // Switching tabs shows the chosen fragment and hides the one shown before.
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_explore).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.fragment_home).getVisibility());

        main.findViewById(R.id.add).performClick();
        // add does not switch tabs; it starts VideoMainActivity.
        assertEquals(VideoMainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.message).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_message).getVisibility());
        // Selecting message deselects the explore tab.
        assertFalse(main.findViewById(R.id.explore).isSelected());

    }

    @Test
    public void likeMeDialogOnTheThirdOpenOnly() {
        AppPreferences preferences = new AppPreferences(FunVideoApplication.getAppContext());
        // Opens MainActivity four times and checks, for each open, whether a new like-me dialog
        // appeared.
        for (int open = 1; open <= 4; open++) {
            Dialog before = ShadowDialog.getLatestDialog();
            MainActivity main = main(null);
            Dialog shown = ShadowDialog.getLatestDialog();
            // A dialog counts only if it is new since before this open, is a LikeMeDialog, and is
            // showing.
            boolean likeMe = shown != before && shown instanceof LikeMeDialog && shown.isShowing();
            assertEquals("open " + open, open == 3, likeMe);
            if (likeMe) {
                // rating closes the dialog and opens the store page of the app
                shown.findViewById(R.id.rating).performClick();
                assertFalse(shown.isShowing());
                Intent store = shadowOf(main.getApplication()).getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, store.getAction());
                assertTrue(store.getDataString().endsWith("id=" + main.getPackageName()));
            }
        }
        // Every open is counted, including the one after the dialog was shown.
        assertEquals(4, (int) preferences.appOpenCountForLikeMe().get());
    }

    @Test
    public void intentActions() {
        // Starting with this action opens the main screen on the message tab instead of home.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent("action.show.conversation.list")).setup();
        MainActivity main = controller.get();
        assertTrue(main.findViewById(R.id.message).isSelected());
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_message).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.fragment_home).getVisibility());

        Intent other = new Intent("action.start.other.activity");
        // The target carries a URI read-grant flag, so the test can check whether the flag
        // survives.
        Intent target = new Intent(main, LoginActivity.class).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        other.putExtra("intent", target);
        controller.newIntent(other);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        // The grant flag is cleared before the target is started.
        assertEquals(0, started.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // outside the app, or with no target: nothing starts
        other.putExtra("intent", new Intent().setComponent(new ComponentName("com.example.other", "com.example.other.Main")));
        // A target whose component lies in another package is expected to start nothing.
        controller.newIntent(other);
        controller.newIntent(new Intent("action.start.other.activity"));
        // Neither of the last two intents started an activity.
        assertNull(shadowOf(main).getNextStartedActivity());

        // The notification-list action also opens the main screen on the message tab.
        MainActivity notified = main(new Intent("action.show.message.notification.list"));
        assertTrue(notified.findViewById(R.id.message).isSelected());
    }
}
