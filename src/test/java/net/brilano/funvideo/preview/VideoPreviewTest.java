/*
 * A Robolectric scenario that follows one video from the home grid into VideoPreviewActivity and
 * through playing, liking, commenting, opening its tag, sharing and reporting. What the app sends
 * is checked against the in-process server's private maps, read by reflection. openByUri reopens
 * the same video the way a notification does, to show that likes and comments come back from the
 * server. The test signs in partway through, and signOut clears the token afterwards so later
 * tests start as a guest.
 */
package net.brilano.funvideo.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import com.facebook.AccessToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.brilano.funvideo.AppTest;
import net.brilano.funvideo.FunVideoApplication;
import net.brilano.funvideo.R;
import net.brilano.funvideo.ServerApp;
import net.brilano.funvideo.api.beans.v2.Tag;
import net.brilano.funvideo.api.beans.v2.Video2;
import net.brilano.funvideo.blocking.HiddenVideoManager;
import net.brilano.funvideo.blocking.SessionManager;
import net.brilano.funvideo.explore.activities.TagDetailsLoadActivity;
import net.brilano.funvideo.loading.activities.LoadingActivity;
import net.brilano.funvideo.login.activities.LoginActivity;
import net.brilano.funvideo.login.session.LoginHelper;
import net.brilano.funvideo.main.HomeFeedTest;
import net.brilano.funvideo.main.activities.MainActivity;
import net.brilano.funvideo.main.fragments.HotVideoFragment;
import net.brilano.funvideo.main.ui.PullToRefreshStaggeredView;
import net.brilano.funvideo.preview.activities.VideoPreviewActivity;
import net.brilano.funvideo.preview.activities.VideoPreviewActivityNew;
import net.brilano.funvideo.preview.ui.TagClickSpan;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

public class VideoPreviewTest extends AppTest {

    @After
    public void signOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private static String text(Activity preview, int id) {
        // Returns the view's text as a plain String.
        return ((TextView) preview.findViewById(id)).getText().toString();
    }

    private static boolean hasComment(Activity preview, String line) {
        AbsListView comments = (AbsListView) preview.findViewById(R.id.comment_list);
        for (int i = 0; i < comments.getAdapter().getCount(); i++) {
            // Items are matched with String.equals, so a line counts only if an adapter item is
            // exactly that string, with no trimming or prefix.
            if (line.equals(comments.getAdapter().getItem(i))) {
                return true;
            }
        }
        return false;
    }

    private static Activity openByUri(String uri) {
        // as NotificationFragment opens a video
        Intent intent = new Intent(FunVideoApplication.getApp(), VideoPreviewActivityNew.class);
        // The action and the VIDEO extra holding a URI string select the open-by-URI path, rather
        // than a serialized Video2.
        intent.setAction("fideo.action.view.video.uri");
        intent.putExtra("VIDEO", uri);
        return Robolectric.buildActivity(VideoPreviewActivityNew.class, intent).setup().get();
    }

    @Test
    public void previewFromTheHomeGrid() {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // LoadingActivity first starts its next activity, and that intent is used to build
        // MainActivity.
        waitFor("startup", () -> shadowOf(loading).peekNextStartedActivity() != null);
        waitFor("session", () -> SessionManager.getInstance().getSession() != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(loading).getNextStartedActivity()).setup().get();
        PullToRefreshStaggeredView hot = (PullToRefreshStaggeredView) main.findViewById(R.id.pull_to_refresh_staggered_view);
        AbsListView grid = (AbsListView) hot.getRefreshableView();
        // HomeFeedTest.settle waits on the hot fragment's loader, so the grid has its items before
        // it is scanned.
        HomeFeedTest.settle(HomeFeedTest.page(main, HotVideoFragment.class).getLoader());
        int at = 0;
        // The scan walks adapter positions until the titled video is found; the test expects it to
        // be in the first load.
        while (!"Morning #dance".equals(((Video2) grid.getAdapter().getItem(at)).getTitle())) {
            at++;
        }
        // The position doubles as the item id; no row view is needed for the click.
        grid.performItemClick(null, at, at);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPreviewActivity.class.getName(), open.getComponent().getClassName());
        Video2 video = (Video2) open.getSerializableExtra("VIDEO");
        assertEquals("Morning #dance", video.getTitle());
        Activity preview = Robolectric.buildActivity(VideoPreviewActivity.class, open).setup().get();
        ShadowVideoView player = shadowOf((VideoView) preview.findViewById(R.id.video));
        // Opening the preview sets the video's file URI on the player and starts playback.
        assertEquals(video.getVideoFile().getUri(), player.getVideoURIString());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        assertEquals("Morning #dance", text(preview, R.id.title));
        assertEquals("\u2661 2", text(preview, R.id.like));
        // playing counts a view on the server
        Map<String, Map<String, Object>> videos = ReflectionHelpers.getField(ServerApp.server, "videos");
        // The server's video map is keyed by path; playing raises the view count to 121.
        waitFor("view counted", () -> ((Number) videos.get("/v2/videos/11").get("viewCount")).intValue() == 121);

        // a guest is sent to sign in
        preview.findViewById(R.id.like).performClick();
        // A guest's like opens LoginActivity and leaves the count unchanged.
        assertEquals(LoginActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
        assertEquals("\u2661 2", text(preview, R.id.like));

        // With a Facebook access token set, loginWithFacebook signs in; the wait ends once the
        // session profile has that name.
        AccessToken.setCurrentAccessToken(new AccessToken("ana-token"));
        new LoginHelper().loginWithFacebook();
        waitFor("Ana", () -> LoginHelper.isLoggedIn() && "Ana".equals(SessionManager.getInstance().getProfile().getName()));

        // like and comment, kept by the server: the video opened again by uri shows them
        preview.findViewById(R.id.like).performClick();
        // The count updates right away, before the server confirms it.
        assertEquals("\u2665 3", text(preview, R.id.like));
        // Each comment is typed with a leading space; finding "nice one 10" shows the sent text is
        // trimmed.
        for (int i = 0; i < 11; i++) {
            ((EditText) preview.findViewById(R.id.comment_input)).setText(" nice one " + i);
            preview.findViewById(R.id.send).performClick();
        }
        assertTrue(hasComment(preview, "nice one 10"));
        Map<String, ?> comments = ReflectionHelpers.getField(ServerApp.server, "comments");
        Map<String, Set<String>> likes = ReflectionHelpers.getField(ServerApp.server, "favorites");
        // All 11 comments and the favorite must reach the server, which keys favorites by profile
        // path, before the video is reopened.
        waitFor("posted", () -> comments.size() == 11 && likes.get("/v2/profiles/1").contains("/v2/videos/11"));
        Activity again = openByUri(video.getUri());
        // both pages
        waitFor("comments from the server", () -> ((AbsListView) again.findViewById(R.id.comment_list)).getAdapter().getCount() == 11);
        // Lines loaded from the server carry the author's name and a colon before the text, unlike
        // the line added locally.
        assertTrue(hasComment(again, "Ana: nice one 10"));
        assertEquals("\u2665 3", text(again, R.id.like));
        // Unliking from the reopened screen drops the count back to 2 and removes the favorite on
        // the server.
        again.findViewById(R.id.like).performClick();
        assertEquals("\u2661 2", text(again, R.id.like));
        waitFor("unliked on the server", () -> !likes.get("/v2/profiles/1").contains("/v2/videos/11"));

        // the tag in the title opens the tag screen
        Spanned title = (Spanned) ((TextView) preview.findViewById(R.id.title)).getText();
        // The title must carry exactly one TagClickSpan, covering "#dance" and nothing else.
        TagClickSpan[] tags = title.getSpans(0, title.length(), TagClickSpan.class);
        assertEquals(1, tags.length);
        assertEquals("#dance", title.subSequence(title.getSpanStart(tags[0]), title.getSpanEnd(tags[0])).toString());
        // Clicking the span starts TagDetailsLoadActivity with a Tag whose name drops the "#".
        tags[0].onClick(preview.findViewById(R.id.title));
        Intent tagScreen = shadowOf(preview).getNextStartedActivity();
        assertEquals(TagDetailsLoadActivity.class.getName(), tagScreen.getComponent().getClassName());
        assertEquals("dance", ((Tag) tagScreen.getSerializableExtra("TAG")).getName());

        // share: the dialog's last target is the system chooser with the video's link
        preview.findViewById(R.id.share).performClick();
        GridView targets = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.share_dialog_grid);
        // The last grid position is the system chooser target.
        targets.performItemClick(null, targets.getCount() - 1, 0);
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        // The chooser wraps the send intent in EXTRA_INTENT; its text is the share title string
        // followed by the video file's URI.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(preview.getString(R.string.share_video_title) + video.getVideoFile().getUri(), send.getStringExtra(Intent.EXTRA_TEXT));

        // report: the claim reaches the server and the video is hidden here
        preview.findViewById(R.id.report).performClick();
        // The report dialog is a support AlertDialog; list item 2 is the reason the server records
        // as "violence".
        AbsListView reasons = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        reasons.performItemClick(null, 2, 2);
        // An empty result from filterHidden on a one-item list shows the reported video is now
        // hidden locally.
        assertTrue(HiddenVideoManager.getInstance().filterHidden(new ArrayList<>(List.of(video))).isEmpty());
        Map<String, Map<String, Object>> claims = ReflectionHelpers.getField(ServerApp.server, "claims");
        // Exactly one claim must reach the server.
        waitFor("claim", () -> claims.size() == 1);
        assertEquals("violence", claims.values().iterator().next().get("category"));
    }
}
