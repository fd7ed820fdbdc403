/*
 * Checks the home feeds and video lists of MainActivity under Robolectric against the test server:
 * paging through Link headers, pull-to-refresh, hiding a reported video, the list footer, the
 * sign-in gate of the following list, and media playback. Helpers find the hot and latest pages
 * inside the HOME_TAG fragment and read video titles from a BaseListController. They simulate
 * gestures by dispatching touch events and advancing the main looper's clock with idleFor. Tests
 * change server state directly, through the stubserver.pageSize property or the server's favorites
 * map. The @After step resets the page size and the Facebook access token.
 */
package net.brilano.funvideo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.facebook.AccessToken;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.brilano.funvideo.AppTest;
import net.brilano.funvideo.R;
import net.brilano.funvideo.ServerApp;
import net.brilano.funvideo.StartTest;
import net.brilano.funvideo.api.beans.v2.Video2;
import net.brilano.funvideo.base.BaseListController;
import net.brilano.funvideo.main.activities.MainActivity;
import net.brilano.funvideo.main.fragments.BaseVideoFragment;
import net.brilano.funvideo.main.fragments.HomeFragment;
import net.brilano.funvideo.main.fragments.HotVideoFragment;
import net.brilano.funvideo.main.fragments.LatestVideoFragment;
import net.brilano.funvideo.main.fragments.VideoListFollowingFragment;
import net.brilano.funvideo.main.fragments.VideoListLatestFragment;
import net.brilano.funvideo.main.adapter.VideoListAdapter;
import net.brilano.funvideo.blocking.SessionManager;
import net.brilano.funvideo.login.activities.LoginActivity;
import net.brilano.funvideo.main.ui.PullToRefreshStaggeredView;
import net.brilano.funvideo.main.ui.VideoListMoreDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

public class HomeFeedTest extends AppTest {

    /**
     * Removes the page size so later tests see the server default, and clears the current Facebook
     * access token so no sign-in carries over into the next test.
     */
    @After
    public void reset() {
        System.clearProperty("stubserver.pageSize");
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * The hot and latest pages are children of the HOME_TAG fragment, not of the activity, so the
     * search runs over its child fragment manager and returns the first instance of type. If none
     * matches, the test fails with an AssertionError naming the class.
     */
    public static BaseVideoFragment page(MainActivity main, Class<?> type) {
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("HOME_TAG");
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (BaseVideoFragment) f;
        }
        throw new AssertionError(type);
    }

    /**
     * Casts every item to Video2, so this suits only loaders of videos. The titles keep the
     * loader's order.
     */
    private static List<String> titles(BaseListController<?> feed) {
        List<String> titles = new ArrayList<>();
        for (Object v : feed.getItems()) titles.add(((Video2) v).getTitle());
        return titles;
    }

    /**
     * A feed counts as settled when it is not loading and has at least one item, so an empty feed
     * would never settle.
     */
    public static void settle(BaseListController<?> feed) {
        waitFor("feed", () -> !feed.isLoading() && feed.getItemCount() > 0);
    }

    /** A finger dragging over the view, from y to toY, then let go. */
    private static void drag(View view, int y, int toY) {
        // All events share the down time t. The 20 moves are 50 ms apart and step linearly with
        // integer division. For y 300 and toY 50, the first move lands at 300 + (-250*1)/20 = 288,
        // and the twentieth lands at 50.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 1; i <= 20; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, 100, y + (toY - y) * i / 20, 0));
        }
        // The up event comes 1100 ms after the down, 100 ms after the last move, at toY. One
        // second of looper time then lets the work the gesture posted run.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 100, toY, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Advances the main looper by 20 ms and always returns true. It can therefore lead a waitFor
     * condition joined with && and pass one frame of time on every check.
     */
    private static boolean frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return true;
    }

    private static MainActivity main() {
        // the loading screen waits for the session before the main screen opens
        waitFor("session", () -> SessionManager.getInstance().getSession() != null);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void homeListsPageThroughLinkHeaders() {
        // With two videos per page, the latest list takes three requests to reach its five videos,
        // with counts of 2, 4 and then 5, after which isHasMore is false.
        System.setProperty("stubserver.pageSize", "2");
        MainActivity main = main();
        BaseVideoFragment hot = page(main, HotVideoFragment.class);
        BaseVideoFragment latest = page(main, LatestVideoFragment.class);
        settle(hot.getLoader());
        // the top videos come first, then the hot pages without repeats
        assertEquals(List.of("Skate park", "Morning #dance"), titles(hot.getLoader()).subList(0, 2));
        settle(latest.getLoader());
        assertEquals(List.of("Rain", "Lip sync #fun"), titles(latest.getLoader()));

        // Selecting the latest tab shows the point marker under it and hides the one under hot.
        main.findViewById(R.id.latest).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.latest).findViewById(R.id.point).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.hot).findViewById(R.id.point).getVisibility());
        // the pager settles on the page before the finger comes down
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PullToRefreshStaggeredView grid = (PullToRefreshStaggeredView) latest.getView().findViewById(R.id.pull_to_refresh_staggered_view);
        // scrolling to the end brings the next page
        drag(grid, 300, 50);
        waitFor("page 2", () -> latest.getLoader().getItemCount() == 4);
        drag(grid, 300, 50);
        waitFor("page 3", () -> latest.getLoader().getItemCount() == 5);
        assertEquals(List.of("Rain", "Lip sync #fun", "Skate park", "My cat again #cats #fun", "Morning #dance"),
                titles(latest.getLoader()));
        assertFalse(latest.getLoader().isHasMore());
        // A drag past the last page loads nothing more, so the count, checked right away, stays at
        // 5.
        drag(grid, 300, 50);
        assertEquals(5, latest.getLoader().getItemCount());

        // back to the top, then pulling down loads the first page again
        drag(grid, 10, 800);
        // The first drag from 10 to 800 only scrolls the grid back to the top. The second starts
        // at the top and counts as a pull, so the refresh resets the list to a first page of 2.
        drag(grid, 10, 800);
        waitFor("refreshed", () -> !grid.isRefreshing() && latest.getLoader().getItemCount() == 2);
    }

    @Test
    public void pullingTheHotListDownSamplesTheTopVideosAgain() {
        MainActivity main = main();
        BaseVideoFragment hot = page(main, HotVideoFragment.class);
        settle(hot.getLoader());
        List<String> first = titles(hot.getLoader());
        // three more likes lift "Lip sync" above "My cat again" in the hot order; the top videos stay
        Map<String, Set<String>> likes = ReflectionHelpers.getField(ServerApp.server, "favorites");
        // The favorites map is keyed by profile path, and each value is a set of liked video
        // paths, so this changes the hot order without any request. Each of these profiles must
        // already have an entry, or get returns null.
        for (String fan : new String[]{"/v2/profiles/1", "/v2/profiles/3", "/v2/profiles/4"}) {
            likes.get(fan).add("/v2/videos/14");
        }
        PullToRefreshStaggeredView grid = (PullToRefreshStaggeredView) hot.getView().findViewById(R.id.pull_to_refresh_staggered_view);
        drag(grid, 10, 800);
        waitFor("refreshed", () -> !grid.isRefreshing() && !hot.getLoader().isLoading());
        // The whole list is compared, not only its head, so the refresh returned the same titles
        // in the same order despite the new likes.
        assertEquals(first, titles(hot.getLoader()));
    }

    /**
     * Adds a VideoListLatestFragment over the activity's content. commitNow makes getView
     * available before this returns. The wait ends once a view with the id more can be found under
     * the fragment's view.
     */
    private static VideoListLatestFragment list(MainActivity main) {
        VideoListLatestFragment list = new VideoListLatestFragment();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        waitFor("list", () -> list.getView().findViewById(R.id.more) != null);
        return list;
    }

    @Test
    public void aReportedVideoLeavesTheListsForGood() {
        StartTest.signIn("ana-token");
        MainActivity main = main();
        BaseVideoFragment latest = page(main, LatestVideoFragment.class);
        VideoListLatestFragment list = list(main);

        // The more button opens VideoListMoreDialog, and its abuse entry opens an AlertDialog of
        // reasons. Picking the first reason reports the video shown first.
        list.getView().findViewById(R.id.more).performClick();
        Dialog more = ShadowDialog.getLatestDialog();
        assertTrue(more instanceof VideoListMoreDialog);
        more.findViewById(R.id.abuse).performClick();
        AlertDialog reasons = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(reasons.getListView()).performItemClick(0);
        // After the report, the latest feed holds 4 videos, and Rain is no longer among them.
        waitFor("hidden", () -> latest.getLoader().getItemCount() == 4);
        assertFalse(titles(latest.getLoader()).contains("Rain"));

        // the app starts again: the hidden video stays out
        RuntimeEnvironment.getApplication().onCreate();
        // Calling onCreate on the application again reruns the app's start-up in the same process,
        // and a fresh main screen loads the latest list anew. Rain staying out therefore depends
        // on state that outlives the first main screen.
        BaseVideoFragment again = page(main(), LatestVideoFragment.class);
        settle(again.getLoader());
        assertEquals(4, again.getLoader().getItemCount());
        assertFalse(titles(again.getLoader()).contains("Rain"));
    }

    @Test
    public void aTapOnTheListFooterOpensNothing() {
        MainActivity main = main();
        ListView rows = (ListView) ((PullToRefreshListView) list(main).getView()
                .findViewById(R.id.pull_to_refresh_list_view)).getRefreshableView();
        // The last position belongs to the footer the list shows after its rows. The item click
        // passes a null view and the position count - 1, and no activity may be started.
        rows.performItemClick(null, rows.getCount() - 1, 0);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void theFollowingListNeedsASignIn() {
        MainActivity main = main();
        VideoListFollowingFragment following = new VideoListFollowingFragment();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, following).commitNow();
        // Signed out, the following list shows its sign-in layout, and its button opens
        // LoginActivity.
        View signIn = following.getView().findViewById(R.id.sign_in_layout);
        assertEquals(View.VISIBLE, signIn.getVisibility());
        following.getView().findViewById(R.id.sign_in_button).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Ana follows Ben: his video only
        StartTest.signIn("ana-token");
        ListView rows = (ListView) ((PullToRefreshListView) following.getView()
                .findViewById(R.id.pull_to_refresh_list_view)).getRefreshableView();
        // The ListView's adapter is a HeaderViewListAdapter because header or footer views were
        // added. The wrapped VideoListAdapter is taken out so the count covers only videos.
        VideoListAdapter adapter = (VideoListAdapter) ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
        // Only the sign-in happens before this, and the list fills on its own; the test goes on
        // once the adapter has rows.
        waitFor("following", () -> adapter.getCount() > 0);
        assertEquals(1, adapter.getCount());
        assertEquals("Skate park", adapter.getVideo(0).getTitle());
        assertEquals(View.GONE, signIn.getVisibility());

        // Logout shows the sign-in layout again at once, without any wait.
        SessionManager.getInstance().logout();
        assertEquals(View.VISIBLE, signIn.getVisibility());
    }

    @Test
    public void theListPlaysItsSelectedVideo() {
        // Every media source reports a 6000 ms duration and a 0 ms preparation delay, so players
        // become ready without extra looper time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(6000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // The create listener records each MediaPlayer the list makes, so the newest one is always
        // the last entry in players.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        VideoListLatestFragment list = list(main());
        // each wait lets a frame pass, so the list lays out its rows again
        waitFor("playing", () -> frame() && !players.isEmpty() && players.get(players.size() - 1).isPlaying());
        // out of sight the player stops; back in sight the selected video plays again
        list.setUserVisibleHint(false);
        // Hiding the list takes its last player to END. Showing it again plays a new player, which
        // is why the next wait needs more than one entry.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(players.size() - 1)).getState());
        list.setUserVisibleHint(true);
        waitFor("playing again", () -> frame() && players.size() > 1 && players.get(players.size() - 1).isPlaying());
    }
}
