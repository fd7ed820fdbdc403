/*
 * Drives the profile screens end to end against the test server, with either a signed-in or a
 * guest session. It builds activities with Robolectric, clicks their views, and follows each
 * started intent into the next screen through the base class's next(). Lists are read only after
 * their loading layout hides, and fragment tab lists are counted by polling, because their data
 * arrives from requests. The first test checks the signed-in user's own profile and then follows
 * and unfollows another user. The second checks follow states after the session's relation data is
 * cleared, and the third checks that following as a guest leads to sign-in.
 */
package net.brilano.funvideo.relationship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import net.brilano.funvideo.R;
import net.brilano.funvideo.ServerApp;
import net.brilano.funvideo.api.beans.v2.UserProfile2;
import net.brilano.funvideo.blocking.SessionManager;
import net.brilano.funvideo.login.activities.LoginActivity;
import net.brilano.funvideo.preview.activities.LocalVideosActivity;
import net.brilano.funvideo.main.activities.MainActivity;
import net.brilano.funvideo.main.fragments.LikeVideoFragment;
import net.brilano.funvideo.main.fragments.UserVideoFragment;
import net.brilano.funvideo.reward.OthersDetailRewardDialog;
import net.brilano.funvideo.reward.RewardActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class ProfileTest extends SignedInAppTest {

    /**
     * Takes the list first, then returns it only once the screen's loading layout is GONE, so a
     * caller's adapter count reflects the loaded data rather than an empty list.
     */
    private static ListView followList(FollowActivity a) {
        ListView list = (ListView) a.findViewById(R.id.following_user_List);
        waitFor("follow list", () -> a.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        return list;
    }

    /**
     * Counts the items in the list of the first child fragment of the given tab class, using the
     * base class's count(View). It returns -1 while no such fragment exists or its view has no
     * list yet, so waitFor can keep polling it until the tabs fill.
     */
    private static int count(Fragment profile, Class<?> tab) {
        for (Fragment f : profile.getChildFragmentManager().getFragments()) {
            if (tab.isInstance(f)) return count(f.getView());
        }
        return -1;
    }

    @Test
    public void ownProfileFollowersAndFollowingAnother() {
        signInAna();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.user).performClick();
        // The profile fragment is added under the tag USER_TAG; waiting for both the fragment and
        // its hidden loading layout keeps the assertions below from reading counts before they
        // load.
        waitFor("own profile", () -> main.getSupportFragmentManager().findFragmentByTag("USER_TAG") != null
                && main.findViewById(R.id.fragment_user).findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        View own = main.findViewById(R.id.fragment_user);
        assertEquals("2", ((TextView) own.findViewById(R.id.follower_number)).getText().toString());
        // On one's own profile the follow and chat controls are hidden.
        assertEquals(View.GONE, own.findViewById(R.id.follow_chat_layout).getVisibility());

        // her posts and likes, the reward screen, the menu
        Fragment profile = main.getSupportFragmentManager().findFragmentByTag("USER_TAG");
        // Waits for two posts in the user-video tab and one like in the like tab, both counted
        // without headers or footers.
        waitFor("posts and likes", () -> count(profile, UserVideoFragment.class) == 2 && count(profile, LikeVideoFragment.class) == 1);
        own.findViewById(R.id.gainSharing_number).performClick();
        RewardActivity reward = next(main, RewardActivity.class);
        assertEquals("Ana", ((TextView) reward.findViewById(R.id.name)).getText().toString());
        own.findViewById(R.id.more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.local_videos).performClick();
        // Only the started intent is checked; the local-videos screen itself is never built.
        assertEquals(LocalVideosActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        own.findViewById(R.id.following).performClick();
        assertEquals(1, followList(next(main, FollowActivity.class)).getAdapter().getCount());

        // Ana's followers: Ben and Chloe; Chloe's profile opens from the list
        own.findViewById(R.id.follower).performClick();
        FollowActivity followers = next(main, FollowActivity.class);
        ListView list = followList(followers);
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 is the second follower in the list, and that follower's profile opens next.
        list.performItemClick(null, 1, 0);
        UserProfileActivity chloe = next(followers, UserProfileActivity_.class);
        View follow = chloe.findViewById(R.id.follow);
        // Besides the loading layout, this waits until the follow state for the key "x" is no
        // longer UNKNOWN before the follow button is clicked.
        waitFor("chloe", () -> chloe.findViewById(R.id.loading_layout).getVisibility() == View.GONE
                && FollowManager.getInstance().getFollowState("x") != FollowManager.UNKNOWN);
        assertEquals("Chloe", ((TextView) chloe.findViewById(R.id.title)).getText().toString());

        chloe.findViewById(R.id.gainSharing_number).performClick();
        // On another user's profile, the reward count opens a dialog instead of starting an
        // activity.
        assertTrue(ShadowDialog.getLatestDialog() instanceof OthersDetailRewardDialog);

        // follow, then Chloe's followers (from the server) hold Ana; unfollow empties them
        for (int expected = 1; expected >= 0; expected--) {
            follow.performClick();
            assertEquals(String.valueOf(expected), ((TextView) chloe.findViewById(R.id.follower_number)).getText().toString());
            waitForRequests();
            chloe.findViewById(R.id.follower).performClick();
            FollowActivity hers = next(chloe, FollowActivity.class);
            assertEquals(expected, followList(hers).getAdapter().getCount());
        }
    }

    @Test
    public void followingsLoadOnceTheProfileBringsTheRelation() {
        signInAna();
        waitForRequests();
        // a session profile without relation data: refresh fetches the profile first
        ReflectionHelpers.setField(SessionManager.getInstance().getProfile(), "relation", null);
        FollowManager.getInstance().refresh();
        waitForRequests();
        // Follow states are looked up by the profile's full URI, built from the test server's
        // address.
        String ben = ServerApp.server.address() + "v2/profiles/2";
        assertEquals(FollowManager.FOLLOW, FollowManager.getInstance().getFollowState(ben));
    }

    @Test
    public void followWithoutSignInAsksToSignIn() {
        // No one signs in here; the test only waits for a session to exist before it opens a
        // profile.
        waitFor("session", () -> SessionManager.getInstance().getSession() != null);
        UserProfile2 ben = new UserProfile2();
        ben.setUri(ServerApp.server.address() + "v2/profiles/2");
        // The profile passed in carries only a URI, so the screen has to fetch the rest itself.
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity_.class,
                UserProfileActivity_.intentBuilder(RuntimeEnvironment.getApplication()).setUserProfile(ben).get()).setup().get();
        // no avatar was passed in: the fetched profile's is shown
        ImageView avatar = (ImageView) profile.findViewById(R.id.avatar);
        // Polls until the avatar is no longer the default drawable resource, which shows that the
        // fetched profile has been applied.
        waitFor("avatar", () -> shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.main_default_avatar);
        profile.findViewById(R.id.follow).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }
}
