/*
 * Drives the collection screens against the test server. A collection owned by Ana is built from
 * JSON that points at the server's URIs. One test shows that the edit action stays hidden for
 * anyone else. The other signs in as the creator and follows the collection, tries to unfollow it,
 * then deletes every video through the edit screen and checks that the detail list reloads empty.
 */
package net.brilano.funvideo.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import java.util.Map;
import java.util.Set;

import net.brilano.funvideo.R;
import net.brilano.funvideo.ServerApp;
import net.brilano.funvideo.api.beans.v2.Collection;
import net.brilano.funvideo.blocking.SessionManager;
import net.brilano.funvideo.relationship.SignedInAppTest;
import net.brilano.funvideo.utils.GsonProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class CollectionTest extends SignedInAppTest {

    /** Ana's collection as the server describes it. */
    private static Collection anasCollection() {
        // Removes a trailing slash from the server address, so that joining it with "/v2/..." does
        // not produce a double slash.
        String c = ServerApp.server.address().replaceAll("/$", "") + "/v2/collections/41";
        // The creator is profile 1, the same profile the server uses for Ana. That is why
        // ownership checks pass once Ana is signed in. The counts are 1 follower and 2 videos.
        return GsonProvider.getGson().fromJson("{\"uri\":\"" + c + "\",\"title\":\"Best of fun\","
                + "\"creator\":{\"uri\":\"" + c.replace("collections/41", "profiles/1") + "\"},"
                + "\"followers\":{\"uri\":\"" + c + "/followers\",\"totalCount\":1},"
                + "\"videos\":{\"uri\":\"" + c + "/videos\",\"totalCount\":2}}", Collection.class);
    }

    @Test
    public void othersCannotEdit() {
        // Without signing in, the screen opens with the anonymous session, so the viewer is not
        // the creator.
        waitFor("anonymous session", () -> SessionManager.getInstance().getSession() != null);
        CollectionDetailActivity detail = Robolectric.buildActivity(CollectionDetailActivity.class,
                new Intent().putExtra("COLLECTION", anasCollection())).setup().get();
        assertNotEquals(View.VISIBLE, detail.findViewById(R.id.action_bar_edit).getVisibility());
    }

    @Test
    public void creatorFollowsAndDeletesVideos() {
        signInAna();
        Collection c = anasCollection();
        CollectionDetailActivity detail = Robolectric.buildActivity(CollectionDetailActivity.class,
                new Intent().putExtra("COLLECTION", c)).setup().get();
        View videos = detail.findViewById(R.id.collection_video_fragment_container);
        // Waits until both of the collection's videos have loaded before checking that the creator
        // can see the edit action.
        waitFor("collection videos", () -> count(videos) == 2);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.action_bar_edit).getVisibility());

        // follow: the server keeps Ana as a follower of the collection
        ImageView follow = (ImageView) detail.findViewById(R.id.collection_follow);
        // Lets outstanding requests finish before the click, so the follow is not sent while the
        // screen is still loading.
        waitForRequests();
        follow.performClick();
        assertEquals(R.drawable.main_collection_following, shadowOf(follow.getDrawable()).getCreatedFromResId());
        waitForRequests();
        // Reads the server's follow table, which maps a follower path to the set of paths it
        // follows, to confirm that the follow reached the server.
        Map<String, Set<String>> followings = ReflectionHelpers.getField(ServerApp.server, "followings");
        assertTrue(followings.get("/v2/profiles/1").contains("/v2/collections/41"));

        // the creator can't unfollow
        follow.performClick();
        // A second click tries to unfollow. For the creator this only shows a toast, and the icon
        // stays in the following state.
        assertEquals("You cannot unfollow your own collection", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.main_collection_following, shadowOf(follow.getDrawable()).getCreatedFromResId());

        // edit: check both videos and delete them; the detail list reloads empty
        detail.findViewById(R.id.action_bar_edit).performClick();
        CollectionVideoDeleteActivity delete = next(detail, CollectionVideoDeleteActivity.class);
        AbsListView grid = findList(delete.findViewById(R.id.container));
        // Needs both adapter items plus a child count above 2, so the grid has laid out views
        // other than the two videos. The loop then clicks only the children that have a checkbox.
        waitFor("videos to delete", () -> count(grid) == 2 && grid.getChildCount() > 2);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            if (item.findViewById(R.id.checkbox) != null) {
                grid.performItemClick(item, grid.getPositionForView(item), 0);
            }
        }
        delete.findViewById(R.id.delete).performClick();
        // The delete screen finishes, and the detail screen's list reloads with no videos.
        waitFor("deleted", () -> delete.isFinishing() && count(videos) == 0);
    }
}
