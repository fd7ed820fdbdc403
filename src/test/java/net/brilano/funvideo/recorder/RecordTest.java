package net.brilano.funvideo.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.widget.EditText;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import net.brilano.funvideo.AppTest;
import net.brilano.funvideo.R;
import net.brilano.funvideo.api.ApiRequest;
import net.brilano.funvideo.api.ApiRequests;
import net.brilano.funvideo.api.ApiResponse;
import net.brilano.funvideo.api.beans.v2.ListResponse2;
import net.brilano.funvideo.api.beans.v2.Video2;
import net.brilano.funvideo.blocking.SessionManager;
import net.brilano.funvideo.loading.activities.LoadingActivity;
import net.brilano.funvideo.login.activities.LoginActivity;
import net.brilano.funvideo.login.session.LoginHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

public class RecordTest extends AppTest {

    @Before
    public void phoneWithAFrontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, info);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P,
                ShadowCamcorderProfile.createProfile(30, 2, 1000000, 30, 640, 480, 2, 96000, 3, 2, 44100, CamcorderProfile.QUALITY_480P));
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        waitFor("session", () -> SessionManager.getInstance().getSession() != null
                && shadowOf(loading).getNextStartedActivity() != null);
    }

    @After
    public void clear() {
        System.clearProperty("facebook.standin.token");
    }

    static NewRecordActivity openCamera() {
        NewRecordActivity record = Robolectric.buildActivity(NewRecordActivity.class).setup().get();
        record.onBackPressed(); // closes the music picker: free recording
        RecorderView view = (RecorderView) record.findViewById(R.id.video);
        SurfaceHolder holder = view.getHolder();
        view.surfaceCreated(holder);
        view.surfaceChanged(holder, 0, 480, 640);
        return record;
    }

    @Test
    public void freeRecordingIsTitledPostedAndListedByTheServer() throws Exception {
        NewRecordActivity record = openCamera();
        BaseRecordFragment fragment = (BaseRecordFragment) record.getSupportFragmentManager().findFragmentByTag("FreeRecord");
        // what the camera will write, and its first frame
        String path = fragment.presenter.getCacheDir();
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(new byte[]{0, 0, 0, 8, 'f', 'r', 'e', 'e'});
        }
        ShadowMediaMetadataRetriever.addFrame(path, 0, Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888));
        record.findViewById(R.id.start).performClick();
        // free recording stops itself at 20 s and goes on to the title screen
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        waitFor("title screen", () -> shadowOf(record).peekNextStartedActivity() != null);
        Intent next = shadowOf(record).getNextStartedActivity();
        assertEquals(RecordAddTitleActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(record.isFinishing());

        RecordAddTitleActivity addTitle = Robolectric.buildActivity(RecordAddTitleActivity.class, next).setup().get();
        ((EditText) addTitle.findViewById(R.id.title)).setText("My first take #fun");
        addTitle.findViewById(R.id.action_bar_post).performClick();
        // not signed in: the login screen first
        Intent login = shadowOf(addTitle).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        System.setProperty("facebook.standin.token", "ana-token");
        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        loginActivity.findViewById(R.id.facebook_button).performClick();
        waitFor("signed in", LoginHelper::isLoggedIn);
        shadowOf(addTitle).receiveResult(login, LoginActivity.RESULT_OK, null);

        final List<Video2>[] listed = new List[1];
        waitFor("listed by the server", () -> {
            ApiRequests.getVideoList(SessionManager.getInstance().getSession().getProfile().getVideos().getUri(),
                    new ApiRequest.CompletionListener() {
                        @Override
                        public void onComplete(ApiRequest request, ApiResponse response) {
                            if (response.isValid()) listed[0] = ((ListResponse2<Video2>) response.getBody()).getItems();
                        }
                    }).execute();
            return listed[0] != null && listed[0].stream().anyMatch(v -> "My first take #fun".equals(v.getTitle()));
        });
    }
}
