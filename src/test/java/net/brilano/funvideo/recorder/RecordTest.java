/*
 * Robolectric tests of recording and uploading. Before each test a front camera and a 480p profile
 * are registered, startup is awaited and the queue of started activities is emptied. Tests cover
 * the countdown, too-short takes, pausing with a song, and a finished take's path through the
 * title screen, sign-in and upload to the server's list. They also cover re-uploading from the
 * local videos screen, retrying a failed upload from its notification, and uploads after a refused
 * one. started drains started activities until one of a given class appears; waitForListed polls
 * the signed-in profile's video list until a title shows up.
 */
package net.brilano.funvideo.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import com.brilano.video.medialib.MediaApiTest;

import net.brilano.funvideo.AppTest;
import net.brilano.funvideo.R;
import net.brilano.funvideo.StartTest;
import net.brilano.funvideo.api.ApiRequest;
import net.brilano.funvideo.api.ApiRequests;
import net.brilano.funvideo.api.ApiResponse;
import net.brilano.funvideo.api.beans.v2.ListResponse2;
import net.brilano.funvideo.api.beans.v2.LocalAudio;
import net.brilano.funvideo.api.beans.v2.TypedData2;
import net.brilano.funvideo.api.beans.v2.UploadVideo;
import net.brilano.funvideo.api.beans.v2.Video2;
import net.brilano.funvideo.blocking.AppEventBus;
import net.brilano.funvideo.blocking.SessionManager;
import net.brilano.funvideo.FunVideoApplication;
import com.facebook.AccessToken;
import net.brilano.funvideo.login.activities.LoginActivity;
import net.brilano.funvideo.login.session.LoginHelper;
import net.brilano.funvideo.player.SafeVideoPlayer;
import net.brilano.funvideo.preview.activities.LocalVideoPreviewActivity;
import net.brilano.funvideo.preview.activities.LocalVideosActivity;
import net.brilano.funvideo.service.VideoService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class RecordTest extends AppTest {

    @Before
    public void phoneWithAFrontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera id 0 is a front camera, with a 480p camcorder profile for it, so the recorder can
        // open a camera and choose a size.
        ShadowCamera.addCameraInfo(0, info);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P,
                ShadowCamcorderProfile.createProfile(30, 2, 1000000, 30, 640, 480, 2, 96000, 3, 2, 44100, CamcorderProfile.QUALITY_480P));
        AccessToken.setCurrentAccessToken(null);
        // Startup may start activities of its own; they are cleared after it finishes so started()
        // sees only what each test starts.
        waitFor("startup", () -> !FunVideoApplication.getInstance().getStartupChecker().isRunning());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    @After
    public void clear() {
        // Both the system property and the token are cleared so a sign-in does not carry into the
        // next test.
        System.clearProperty("facebook.standin.token");
        AccessToken.setCurrentAccessToken(null);
    }

    static NewRecordActivity openCamera() {
        NewRecordActivity record = Robolectric.buildActivity(NewRecordActivity.class).setup().get();
        record.onBackPressed(); // closes the music picker: free recording
        RecorderView view = (RecorderView) record.findViewById(R.id.video);
        SurfaceHolder holder = view.getHolder();
        // The surface callbacks are called directly with a 480x640 size, as when a real surface
        // appears, so the camera preview gets set up.
        view.surfaceCreated(holder);
        view.surfaceChanged(holder, 0, 480, 640);
        return record;
    }

    @Test
    public void aTakeStoppedBeforeThreeSecondsIsTooShort() {
        NewRecordActivity record = openCamera();
        View start = record.findViewById(R.id.start);
        View stop = record.findViewById(R.id.stop);
        start.performClick();
        // a message at a time: the countdown's frames move the clock on, up to the take's start
        for (int i = 0; i < 5000 && start.getVisibility() == View.VISIBLE; i++) {
            // One message at a time, capped at 5000, until the start button hides; the cap ends
            // the loop even if it never does.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(View.VISIBLE, stop.getVisibility());
        // Stopping before three seconds only shows a toast.
        stop.performClick();
        assertEquals(record.getString(R.string.record_too_short), ShadowToast.getTextOfLatestToast());
        // the take goes on
        assertEquals(View.VISIBLE, stop.getVisibility());
    }

    @Test
    public void pausingATakeWithASongPausesTheSongAndTheBar() throws Exception {
        File song = new File(RuntimeEnvironment.getApplication().getCacheDir(), "song.aac");
        try (FileOutputStream out = new FileOutputStream(song)) {
            // MediaApiTest.adts(200) supplies the song's bytes, and the player is told the file
            // lasts 4600 ms, matching the LocalAudio duration.
            out.write(MediaApiTest.adts(200));
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(4600, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewRecordActivity.class)
                .putExtra(":Audio", new LocalAudio(song.getPath(), "Song", 4600, null, null));
        NewRecordActivity record = Robolectric.buildActivity(NewRecordActivity.class, intent).setup().get();
        // The presenter of the "OpenGlRecord" fragment owns the song player, which is read from
        // its private audioPlayer field.
        RecorderPresenter presenter = ((BaseRecordFragment) record.getSupportFragmentManager().findFragmentByTag("OpenGlRecord")).presenter;
        SafeVideoPlayer player = ReflectionHelpers.getField(presenter, "audioPlayer");
        View start = record.findViewById(R.id.start);
        start.performClick();
        // through the countdown to the take: the song plays and the bar fills
        for (int i = 0; i < 5000 && !player.isPlaying(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(player.isPlaying());
        record.findViewById(R.id.pause).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The bar is read after pausing and again after 500 ms more; equal values with a delta of
        // 0 mean it stopped exactly.
        float bar = bar(presenter);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(player.isPlaying());
        assertEquals(bar, bar(presenter), 0f);
        // resumed: both go on
        start.performClick();
        // After resuming, 50 messages are enough for the song to play again and the bar to move
        // past its paused value.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(player.isPlaying());
        assertTrue(bar(presenter) > bar);
        // the recorder reports the take stopped (code 9): the merge has nothing to join and says so
        ((OpenGLRecordFragment) record.getSupportFragmentManager().findFragmentByTag("OpenGlRecord")).handler.sendEmptyMessage(9);
        String failed = record.getString(R.string.record_video_save_failed);
        waitFor("merge failed", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static float bar(RecorderPresenter presenter) {
        // Reads the progress view's private "progress" field by reflection.
        return ReflectionHelpers.<Float>getField(presenter.getProgressView(), "progress");
    }

    @Test
    public void freeRecordingIsTitledPostedAndListedByTheServer() throws Exception {
        NewRecordActivity record = openCamera();
        BaseRecordFragment fragment = (BaseRecordFragment) record.getSupportFragmentManager().findFragmentByTag("FreeRecord");
        // what the camera will write, and its first frame
        String path = fragment.presenter.getCacheDir();
        // The file at the presenter's getCacheDir() path is the take's output; writing it and
        // registering a 48x64 first frame lets the thumbnail be made.
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(new byte[]{0, 0, 0, 8, 'f', 'r', 'e', 'e'});
        }
        ShadowMediaMetadataRetriever.addFrame(path, 0, Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888));
        record.findViewById(R.id.start).performClick();
        // The clock is run only after the fragment's private cameraPrepared flag is set; otherwise
        // the 20 s limit would not be counting.
        waitFor("camera prepared", () -> ReflectionHelpers.<Boolean>getField(fragment, "cameraPrepared"));
        // free recording stops itself at 20 s and goes on to the title screen
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        // The 21 s idle goes past the 20 s limit, so the title screen starts and the record screen
        // finishes.
        Intent next = started(RecordAddTitleActivity.class);
        assertTrue(record.isFinishing());

        RecordAddTitleActivity addTitle = Robolectric.buildActivity(RecordAddTitleActivity.class, next).setup().get();
        ((EditText) addTitle.findViewById(R.id.title)).setText("My first take #fun");
        // Posting while signed out starts LoginActivity first.
        addTitle.findViewById(R.id.action_bar_post).performClick();
        // not signed in: the login screen first
        Intent login = started(LoginActivity.class);
        // The system property is set to a token before the Facebook button is clicked.
        System.setProperty("facebook.standin.token", "ana-token");
        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        loginActivity.findViewById(R.id.facebook_button).performClick();
        // the anonymous session counts as logged in once Facebook is: wait for Ana's own
        waitFor("signed in", () -> LoginHelper.isLoggedIn()
                && SessionManager.getInstance().getProfile().getUri().endsWith("/v2/profiles/1"));
        // The login result is given back to the title screen so the post it was waiting on goes
        // ahead.
        shadowOf(addTitle).receiveResult(login, LoginActivity.RESULT_OK, null);

        waitForListed("My first take #fun");

        // the take is kept on the phone: the local videos list, and its upload from there
        LocalVideosActivity local = Robolectric.buildActivity(LocalVideosActivity.class).setup().get();
        GridView grid = (GridView) local.findViewById(R.id.video_grid_view);
        waitFor("local videos", () -> grid.getAdapter().getCount() == 1);
        // The only item in the local grid is the take just posted; it opens
        // LocalVideoPreviewActivity.
        shadowOf(grid).performItemClick(0);
        LocalVideoPreviewActivity preview = Robolectric.buildActivity(LocalVideoPreviewActivity.class,
                started(LocalVideoPreviewActivity.class)).setup().get();
        preview.findViewById(R.id.upload).performClick();
        Intent again = started(LocalVideoAddTitleActivity.class);
        LocalVideoAddTitleActivity addAgain = Robolectric.buildActivity(LocalVideoAddTitleActivity.class, again).setup().get();
        ((EditText) addAgain.findViewById(R.id.title)).setText("Once more");
        addAgain.findViewById(R.id.action_bar_post).performClick();
        waitForListed("Once more");

        // an upload that fails is sent again from its notification
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "take.mp4");
        UploadVideo upload = new UploadVideo();
        upload.setTitle("Second try");
        // the video file is not there yet: the upload fails
        AppEventBus.getInstance().enqueueUpload(video.getPath() + ".jpg", video.getPath(), upload, null);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // retries picks out the notification whose content intent starts a service, which is the
        // retry; other notifications may be showing.
        waitFor("error notification", () -> shadowOf(manager).getAllNotifications().stream().anyMatch(RecordTest::retries));
        Notification error = shadowOf(manager).getAllNotifications().stream().filter(RecordTest::retries).findFirst().get();
        // The file and its first frame are made only now, so the retry finds them.
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[]{0, 0, 0, 8, 'f', 'r', 'e', 'e'});
        }
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 0, Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888));
        Intent retry = shadowOf(error.contentIntent).getSavedIntent();
        // The retry runs through VideoService with the notification's saved intent, as a tap
        // would.
        Robolectric.buildService(VideoService.class, retry).create().startCommand(0, 1);
        // the thumbnail is made for the upload, and the video's size is read from it
        Object size = waitForListed("Second try").getSize();
        // 48x64 is the registered frame's size, so the listed size comes from the thumbnail made
        // for this upload.
        assertEquals(48, (int) ReflectionHelpers.getField(size, "width"));
        assertEquals(64, (int) ReflectionHelpers.getField(size, "height"));
    }

    @Test
    public void aTakeWithoutAThumbnailStillGoesOnAndIsKept() throws Exception {
        // Signed in beforehand, so posting goes straight on to saving with no login step.
        StartTest.signIn("ana-token");
        NewRecordActivity record = openCamera();
        BaseRecordFragment fragment = (BaseRecordFragment) record.getSupportFragmentManager().findFragmentByTag("FreeRecord");
        try (FileOutputStream out = new FileOutputStream(fragment.presenter.getCacheDir())) {
            out.write(new byte[]{0, 0, 0, 8, 'f', 'r', 'e', 'e'});
        }
        // no first frame: the thumbnail cannot be made
        record.findViewById(R.id.start).performClick();
        waitFor("camera prepared", () -> ReflectionHelpers.<Boolean>getField(fragment, "cameraPrepared"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        RecordAddTitleActivity addTitle = Robolectric.buildActivity(RecordAddTitleActivity.class,
                started(RecordAddTitleActivity.class)).setup().get();
        addTitle.findViewById(R.id.action_bar_post).performClick();
        // No frame was registered, yet the post still finishes and the take still appears in the
        // local list.
        waitFor("saved", addTitle::isFinishing);
        LocalVideosActivity local = Robolectric.buildActivity(LocalVideosActivity.class).setup().get();
        GridView grid = (GridView) local.findViewById(R.id.video_grid_view);
        waitFor("local videos", () -> grid.getAdapter().getCount() == 1);
    }

    @Test
    public void anUploadAfterAForbiddenOneStillStarts() throws Exception {
        StartTest.signIn("ana-token");
        // This is the live profile's videos link, so changing its URI sends the next upload to
        // profile 2's videos. replace changes nothing unless the URI holds "/profiles/1/".
        TypedData2 videos = SessionManager.getInstance().getProfile().getVideos();
        String own = videos.getUri();
        // Ben's videos are not Ana's to upload to: the server answers 403
        videos.setUri(own.replace("/profiles/1/", "/profiles/2/"));
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "take.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[]{0, 0, 0, 8, 'f', 'r', 'e', 'e'});
        }
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 0, Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888));
        UploadVideo refused = new UploadVideo();
        refused.setTitle("Refused");
        AppEventBus.getInstance().enqueueUpload(video.getPath() + ".jpg", video.getPath(), refused, null);
        String forbidden = RuntimeEnvironment.getApplication().getString(R.string.forbidden_error_note);
        waitFor("refused", () -> forbidden.equals(ShadowToast.getTextOfLatestToast()));
        // The URI is put back before the second upload, so it goes to the profile's own list.
        videos.setUri(own);
        UploadVideo next = new UploadVideo();
        next.setTitle("After the refusal");
        AppEventBus.getInstance().enqueueUpload(video.getPath() + ".jpg", video.getPath(), next, null);
        // The second upload still being listed shows that the refused one did not stop later
        // uploads.
        waitForListed("After the refusal");
    }

    static boolean retries(Notification n) {
        // Only notifications with a content intent that targets a service count.
        return n.contentIntent != null && shadowOf(n.contentIntent).isServiceIntent();
    }

    /** The next activity of that class the app starts. */
    static Intent started(Class<?> type) {
        // A one-slot array lets the lambda keep its find between polls.
        Intent[] found = new Intent[1];
        waitFor(type.getSimpleName(), () -> {
            // Each started activity is taken off the queue; ones of other classes are dropped and
            // won't be seen by later calls.
            for (Intent i; found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (type.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    static Video2 waitForListed(String title) {
        // A one-slot array lets the callback store the list; the generic array creation is
        // unchecked.
        final List<Video2>[] listed = new List[1];
        waitFor("listed by the server: " + title, () -> {
            // Each poll sends a fresh list request for the session profile's videos; a valid
            // response replaces the stored list.
            ApiRequests.getVideoList(SessionManager.getInstance().getSession().getProfile().getVideos().getUri(),
                    new ApiRequest.CompletionListener() {
                        @Override
                        public void onComplete(ApiRequest request, ApiResponse response) {
                            if (response.isValid()) listed[0] = ((ListResponse2<Video2>) response.getBody()).getItems();
                        }
                    }).execute();
            // The wait ends only once a response containing the title has arrived.
            return listed[0] != null && listed[0].stream().anyMatch(v -> title.equals(v.getTitle()));
        });
        // Returns the matching Video2 from the last stored list, so its fields, such as size, are
        // the server's.
        return listed[0].stream().filter(v -> title.equals(v.getTitle())).findFirst().get();
    }
}
