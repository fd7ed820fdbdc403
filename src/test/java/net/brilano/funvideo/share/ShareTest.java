/*
 * Checks the sharing of a locally stored video. One test walks from the local-videos grid to the
 * preview and then into the share screen, checking which targets appear for the installed packages
 * and what intent each target starts. The other test checks the mapping from package to handler.
 * Installed apps are faked through Robolectric's package manager, and the share screen is rebuilt
 * whenever they change. The Facebook target is exercised first as a guest and then after sign-in,
 * with a system property selecting the failing outcome.
 */
package net.brilano.funvideo.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import com.facebook.AccessToken;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import net.brilano.funvideo.AppTest;
import net.brilano.funvideo.R;
import net.brilano.funvideo.blocking.SessionManager;
import net.brilano.funvideo.local.LocalVideo;
import net.brilano.funvideo.login.activities.LoginActivity;
import net.brilano.funvideo.login.session.LoginHelper;
import net.brilano.funvideo.preview.activities.LocalVideoPreviewActivity;
import net.brilano.funvideo.preview.activities.LocalVideosActivity;
import net.brilano.funvideo.recorder.LocalVideoAddTitleActivity;
import net.brilano.funvideo.share.activities.ShareActivity;
import net.brilano.funvideo.share.handler.DefaultShareHandler;
import net.brilano.funvideo.share.handler.FacebookShareHandler;
import net.brilano.funvideo.share.handler.GooglePlusShareHandler;
import net.brilano.funvideo.share.handler.MessengerShareHandler;
import net.brilano.funvideo.share.handler.ShareHandlerResolver;
import net.brilano.funvideo.share.handler.TwitterShareHandler;
import net.brilano.funvideo.share.handler.WhatsAppShareHandler;
import net.brilano.funvideo.storage2.DatabaseManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class ShareTest extends AppTest {

    @After
    public void signOut() {
        AccessToken.setCurrentAccessToken(null);
        // Clearing the property as well keeps a failing share from carrying over into later tests.
        System.clearProperty("facebook.standin.share");
    }

    /**
     * Builds each grid item through the adapter with no recycled view and reads its name text,
     * giving the labels in adapter order.
     */
    private static List<String> labels(GridView grid) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            labels.add(((TextView) item.findViewById(R.id.name)).getText().toString());
        }
        return labels;
    }

    private static Intent pick(Activity activity, GridView grid, String label) {
        // Clicks the position of the given label and returns the intent that the click started, or
        // null when it started none.
        grid.performItemClick(null, labels(grid).indexOf(label), 0);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Registers a bare PackageInfo for each name, which is enough for the package manager to
     * report the app as installed.
     */
    private static void install(String... packages) {
        for (String name : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }

    @Test
    public void sharesALocalVideoFromItsPreview() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File video = new File(dir, "mine.mp4");
        // Empty files are enough, because only their paths are checked.
        new FileOutputStream(video).close();
        File thumbnail = new File(dir, "mine.jpg");
        new FileOutputStream(thumbnail).close();
        LocalVideo mine = new LocalVideo(video.getPath(), thumbnail.getPath());
        mine.setTitle("Mine");
        // Stored in the database so that the local-videos screen lists it.
        DatabaseManager.getInstance().insertVideo(mine);

        Activity videos = Robolectric.buildActivity(LocalVideosActivity.class).setup().get();
        AbsListView grid = (AbsListView) videos.findViewById(R.id.video_grid_view);
        // The grid fills asynchronously, so the test waits for the single stored video.
        waitFor("local videos", () -> grid.getAdapter().getCount() == 1);
        grid.performItemClick(null, 0, 0);
        Intent open = shadowOf(videos).getNextStartedActivity();
        Activity preview = Robolectric.buildActivity(LocalVideoPreviewActivity.class, open).setup().get();
        assertEquals("Mine", ((TextView) preview.findViewById(R.id.title)).getText().toString());
        assertEquals("file://" + video.getPath(), shadowOf((VideoView) preview.findViewById(R.id.video)).getVideoURIString());
        preview.findViewById(R.id.share).performClick();
        Intent shareIntent = shadowOf(preview).getNextStartedActivity();
        // The share intent is kept and used below to build the share screen; it carries the
        // thumbnail path, not the video's.
        assertEquals(thumbnail.getPath(), shareIntent.getStringExtra("IMAGE_PATH"));
        assertEquals(ShareActivity.class.getName(), shareIntent.getComponent().getClassName());

        preview.findViewById(R.id.upload).performClick();
        Intent upload = shadowOf(preview).getNextStartedActivity();
        assertEquals(LocalVideoAddTitleActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals(video.getPath(), ((LocalVideo) upload.getSerializableExtra("localVideo")).getPath());
        // Uploading hands the video to the title screen and finishes the preview.
        assertTrue(preview.isFinishing());

        // only the Facebook and system targets without the other apps; Twitter is never offered
        Activity share = Robolectric.buildActivity(ShareActivity.class, shareIntent).setup().get();
        GridView targets = (GridView) share.findViewById(R.id.share_grid);
        assertEquals(List.of("Facebook", "More"), labels(targets));
        install("com.whatsapp", "com.facebook.orca", "com.google.android.apps.plus", "com.twitter.android");
        // Rebuilt after installing, because the first screen's targets were fixed when it was set
        // up; even with four packages installed, one of them still gets no item.
        share = Robolectric.buildActivity(ShareActivity.class, shareIntent).setup().get();
        targets = (GridView) share.findViewById(R.id.share_grid);
        assertEquals(List.of("Messenger", "Facebook", "WhatsApp", "Google+", "More"), labels(targets));

        Uri file = Uri.parse("file://" + video.getPath());
        Intent whatsApp = pick(share, targets, "WhatsApp");
        assertEquals(Intent.ACTION_SEND, whatsApp.getAction());
        assertEquals("com.whatsapp", whatsApp.getPackage());
        assertEquals("video/*", whatsApp.getType());
        // The sent stream is the video file's URI, even though the share screen was opened with
        // the thumbnail path.
        assertEquals(file, whatsApp.getParcelableExtra(Intent.EXTRA_STREAM));
        // The most recent entry under the "Answers" log tag must carry the event name given for
        // this target.
        assertTrue(ShadowLog.getLogsForTag("Answers").get(ShadowLog.getLogsForTag("Answers").size() - 1).msg.contains("WHTAS_APP"));
        assertEquals("com.facebook.orca", pick(share, targets, "Messenger").getPackage());
        assertEquals("com.google.android.apps.plus", pick(share, targets, "Google+").getPackage());
        Intent chooser = pick(share, targets, "More");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent others = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser wraps a send intent with no package set, so any app that takes the stream
        // can be chosen.
        assertNull(others.getPackage());
        assertEquals(file, others.getParcelableExtra(Intent.EXTRA_STREAM));

        // Facebook: a guest signs in first; then the stand-in answers the app's callback
        assertEquals(LoginActivity.class.getName(), pick(share, targets, "Facebook").getComponent().getClassName());
        AccessToken.setCurrentAccessToken(new AccessToken("ana-token"));
        new LoginHelper().loginWithFacebook();
        waitFor("Ana", () -> LoginHelper.isLoggedIn() && SessionManager.getInstance().getProfile().getName() != null);
        // Once the user is signed in, the Facebook target starts no activity and reports success
        // with a toast.
        assertNull(pick(share, targets, "Facebook"));
        assertEquals(share.getString(R.string.share_successfully), ShadowToast.getTextOfLatestToast());
        // With this property set to "error", the same pick is expected to end in the failure
        // toast.
        System.setProperty("facebook.standin.share", "error");
        pick(share, targets, "Facebook");
        assertEquals(share.getString(R.string.share_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resolverChoosesTheHandlerByPackage() {
        // Each known package name resolves to its own handler class, including the one the share
        // grid never shows; any other string falls back to the default handler.
        assertEquals(FacebookShareHandler.class, ShareHandlerResolver.forPackage("com.facebook.katana").getClass());
        assertEquals(MessengerShareHandler.class, ShareHandlerResolver.forPackage("com.facebook.orca").getClass());
        assertEquals(WhatsAppShareHandler.class, ShareHandlerResolver.forPackage("com.whatsapp").getClass());
        assertEquals(TwitterShareHandler.class, ShareHandlerResolver.forPackage("com.twitter.android").getClass());
        assertEquals(GooglePlusShareHandler.class, ShareHandlerResolver.forPackage("com.google.android.apps.plus").getClass());
        assertEquals(DefaultShareHandler.class, ShareHandlerResolver.forPackage("OTHERS_PACKAGE_NAME").getClass());
    }
}
