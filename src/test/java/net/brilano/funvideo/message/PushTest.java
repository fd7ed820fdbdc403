package net.brilano.funvideo.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.brilano.funvideo.AppTest;
import net.brilano.funvideo.R;
import net.brilano.funvideo.ServerApp;
import net.brilano.funvideo.api.beans.v2.CredentialType;
import net.brilano.funvideo.blocking.SessionManager;
import net.brilano.funvideo.main.activities.MainActivity;
import net.brilano.funvideo.message.services.MessageHandleService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends AppTest {

    /** Delivers a push as Parse does, then runs the service the receiver starts. */
    private static void push(String type, String action) {
        Application app = RuntimeEnvironment.getApplication();
        String server = ServerApp.server.address();
        app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("com.parse.Data", "{\"type\":\"" + type + "\",\"dateTime\":\"2026-12-16T20:00:00.000Z\","
                        + "\"actor\":{\"uri\":\"" + server + "/v2/profiles/1\",\"name\":\"Ana\"},"
                        + "\"action\":{\"type\":\"" + action + "\",\"video\":{\"uri\":\"" + server + "/v2/videos/11\",\"title\":\"Sea\"}}}"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(MessageHandleService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(MessageHandleService.class, service).create().startCommand(0, 1);
    }

    @Test
    public void aLikePushNotifiesAndOpensTheVideoFromTheList() {
        SessionManager sessions = SessionManager.getInstance();
        waitFor("anonymous session", () -> sessions.getSession() != null);
        sessions.login("ben-token", CredentialType.GOOGLE);
        waitFor("sign-in", () -> sessions.getProfile().getUri().endsWith("/v2/profiles/2"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);

        push("like", "like");
        waitFor("badge", () -> main.findViewById(R.id.message_point).getVisibility() == View.VISIBLE);
        waitFor("notification", () -> shadowOf(notifications).getAllNotifications().size() == 1);

        main.findViewById(R.id.message).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.list_view)).getRefreshableView();
        waitFor("notification list", () -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        // reading the list takes the badge and the notification away
        assertEquals(View.GONE, main.findViewById(R.id.message_point).getVisibility());
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        shadowOf(list).performItemClick(list.getHeaderViewsCount());
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals("fideo.action.view.video.uri", video.getAction());
        assertTrue(video.getStringExtra("VIDEO").endsWith("/v2/videos/11"));
    }
}
