/*
 * Exercises the explore tab and the screens that open from it, signed in as Ana against the test
 * server. The main test waits for the hot tags, trending tags, popular people and latest-tagged
 * grid. It then clicks through to profiles, tag details, tag tabs and the people list, and
 * confirms a follow on the server. Two smaller tests cover paging of the popular-people loader and
 * loading a tag by name, with the error layout shown when the tag does not exist.
 */
package net.brilano.funvideo.explore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.brilano.funvideo.R;
import net.brilano.funvideo.ServerApp;
import net.brilano.funvideo.api.beans.v2.Tag;
import net.brilano.funvideo.api.beans.v2.UserProfile2;
import net.brilano.funvideo.explore.activities.PopularPeopleActivity;
import net.brilano.funvideo.explore.activities.TagActivity;
import net.brilano.funvideo.explore.activities.TagDetailsActivity;
import net.brilano.funvideo.explore.activities.TagDetailsLoadActivity;
import net.brilano.funvideo.explore.tags.HotUsersCountLoader;
import net.brilano.funvideo.main.activities.MainActivity;
import net.brilano.funvideo.main.ui.PullToRefreshStaggeredView;
import net.brilano.funvideo.preview.activities.VideoPreviewActivity;
import net.brilano.funvideo.relationship.SignedInAppTest;
import net.brilano.funvideo.relationship.FollowManager;
import net.brilano.funvideo.relationship.UserProfileActivity;
import net.brilano.funvideo.relationship.UserProfileActivity_;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.Robolectric;

public class ExploreTest extends SignedInAppTest {

    /**
     * Each explore section keeps its rows in a child view with id content.
     */
    private static ViewGroup content(View section) {
        return (ViewGroup) section.findViewById(R.id.content);
    }

    @Test
    public void exploreTabOpensTagsPeopleAndVideos() {
        signInAna();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.explore).performClick();
        // Both tag sections have to be visible and the people section has to have rows before
        // anything is clicked. Otherwise the clicks below would reach empty views.
        waitFor("explore header", () -> main.findViewById(R.id.hot_tag) != null
                && main.findViewById(R.id.hot_tag).getVisibility() == View.VISIBLE
                && main.findViewById(R.id.trending_tag).getVisibility() == View.VISIBLE
                && content(main.findViewById(R.id.popular_people)).getChildCount() > 0);
        View hot = main.findViewById(R.id.hot_tag);
        View people = main.findViewById(R.id.popular_people);
        // The latest-tagged grid is the refreshable view inside the pull-to-refresh wrapper, and
        // the test server has three such videos.
        AbsListView grid = (AbsListView) ((PullToRefreshStaggeredView) main.findViewById(R.id.fragment_explore)
                .findViewById(R.id.pull_to_refresh_staggered_view)).getRefreshableView();
        waitFor("latest tagged", () -> count(grid) == 3);

        // a popular person opens their profile, a hot tag its videos
        content(people).getChildAt(0).performClick();
        // Tapping a person starts the underscore-suffixed subclass of UserProfileActivity, so the
        // expected class name is built by adding "_".
        assertEquals(UserProfileActivity.class.getName() + "_", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        content(hot).getChildAt(0).performClick();
        // next returns the activity that main started, so the test can wait on its tag video list.
        TagDetailsActivity details = next(main, TagDetailsActivity.class);
        waitFor("tag videos", () -> count(details.findViewById(R.id.container)) > 0);

        // "more" opens the tag tabs, popular people's "more" the people list, whose rows open profiles
        hot.findViewById(R.id.more).performClick();
        TagActivity tags = next(main, TagActivity.class);
        // Every tag tab has to load more than one list item before a row is clicked.
        for (Fragment f : tags.getSupportFragmentManager().getFragments()) {
            waitFor("tag tab " + f, () -> count(f.getView()) > 1);
        }
        // Clicking position 0 of the second tab starts TagDetailsLoadActivity, not the details
        // screen directly.
        AbsListView top = findList(tags.getSupportFragmentManager().getFragments().get(1).getView());
        top.performItemClick(null, 0, 0);
        assertEquals(TagDetailsLoadActivity.class.getName(), shadowOf(tags).getNextStartedActivity().getComponent().getClassName());
        people.findViewById(R.id.more).performClick();
        PopularPeopleActivity popular = next(main, PopularPeopleActivity.class);
        AbsListView list = findList(popular.findViewById(R.id.pull_to_refresh_list_view));
        waitFor("popular people", () -> count(list) == 4);
        // Position 3 is the fourth person in the list, and the server later records the follow as
        // profile 3.
        list.performItemClick(null, 3, 0);
        // following the person from the profile that opens is kept by the server
        UserProfileActivity_ person = next(popular, UserProfileActivity_.class);
        // Waits until the profile has loaded and its follow state is known. Only then do the
        // follow and chat controls show.
        waitFor("profile", () -> person.findViewById(R.id.loading_layout).getVisibility() == View.GONE
                && FollowManager.getInstance().getFollowState("x") != FollowManager.UNKNOWN);
        assertEquals(View.VISIBLE, person.findViewById(R.id.follow_chat_layout).getVisibility());
        person.findViewById(R.id.follow).performClick();
        waitForRequests();
        Map<String, Set<String>> followings = ReflectionHelpers.getField(ServerApp.server, "followings");
        // Following records profile 3 under Ana's profile, profile 1, in the server's follow
        // table.
        assertTrue(followings.get("/v2/profiles/1").contains("/v2/profiles/3"));

        // a latest tagged video opens its preview
        grid.performItemClick(null, 1, 0);
        assertEquals(VideoPreviewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void popularPeopleNextPageFollowsTheFirst() {
        signInAna();
        // the explore tab's loader asks for three people a page; as in the people list, refresh
        // brings the next page
        HotUsersCountLoader people = new HotUsersCountLoader();
        people.refresh();
        waitFor("first page", () -> !people.isLoading());
        people.refresh();
        waitFor("next page", () -> !people.isLoading());
        List<String> names = new ArrayList<>();
        for (UserProfile2 p : people.getItems()) names.add(p.getName());
        assertEquals(List.of("Ana", "Ben", "Chloe", "Dan"), names);
    }

    @Test
    public void tagLoadedByNameOrError() {
        signInAna();
        // Loads a known tag and an unknown one by name, through the same screen.
        for (String name : new String[] {"fun", "nosuchtag"}) {
            Tag tag = new Tag();
            tag.setName(name);
            Intent intent = new Intent().putExtra("TAG", tag);
            TagDetailsLoadActivity a = Robolectric.buildActivity(TagDetailsLoadActivity.class, intent).setup().get();
            View error = a.findViewById(R.id.network_error_layout);
            View container = a.findViewById(R.id.container);
            // The wait ends when either the error layout is shown or two videos have been listed.
            // The assertion then requires GONE for "fun" and VISIBLE for the other name.
            waitFor(name, () -> error.getVisibility() == View.VISIBLE || count(container) == 2);
            assertEquals(name, name.equals("fun") ? View.GONE : View.VISIBLE, error.getVisibility());
        }
    }
}
