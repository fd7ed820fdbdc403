/*
 * Robolectric tests that carry a push message from the app's broadcast receiver through
 * MessageHandleService to the message badge, a system notification, and the screen a tap on it
 * opens. deliver broadcasts the push and returns the service the receiver started. push then runs
 * that service inline. tap replays the notification's content intent through VideoService and
 * returns the activity that follows. Each test first calls signInAsBen, which checks that a push
 * sent while signed out starts nothing, then signs in as profile 2 and opens MainActivity, whose
 * badge the tests then watch.
 */
package net.brilano.funvideo.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicBoolean;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.brilano.funvideo.AppTest;
import net.brilano.funvideo.R;
import net.brilano.funvideo.ServerApp;
import net.brilano.funvideo.api.beans.v2.CredentialType;
import net.brilano.funvideo.api.beans.v2.UserProfile2;
import net.brilano.funvideo.blocking.SessionManager;
import net.brilano.funvideo.chat.ConversationManager;
import net.brilano.funvideo.main.activities.MainActivity;
import net.brilano.funvideo.message.services.MessageHandleService;
import net.brilano.funvideo.service.VideoService;
import net.brilano.funvideo.utils.ThreadHelper;
import net.brilano.funvideo.utils.ui.FideoSwitch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends AppTest {

    /** Delivers a push from Ana as Parse does; returns the service the receiver starts. */
    private static Intent deliver(String type, String action) {
        // The JSON names the server's profile 1 as the actor and video 11 as the action's video.
        // The server address is joined to "v2/..." with no separator, so the later endsWith checks
        // on "/v2/videos/11" and "/v2/profiles/1" hold only if the address ends in a slash.
        Application app = RuntimeEnvironment.getApplication();
        String server = ServerApp.server.address();
        // setPackage keeps the broadcast to this app's own receivers.
        app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("com.parse.Data", "{\"type\":\"" + type + "\",\"dateTime\":\"2026-12-16T20:00:00.000Z\","
                        + "\"actor\":{\"uri\":\"" + server + "v2/profiles/1\",\"name\":\"Ana\"},"
                        + "\"action\":{\"type\":\"" + action + "\",\"message\":{\"payload\":\"\",\"iv\":\"\"},"
                        + "\"video\":{\"uri\":\"" + server + "v2/videos/11\",\"title\":\"Sea\"}}}"));
        // The receiver runs on the main looper, so it is idled before the started service is read;
        // when the receiver starts nothing, null comes back, which signInAsBen checks.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    private static void push(String type, String action) {
        Intent service = deliver(type, action);
        // The receiver only hands the push off, so the test checks which service it targets and
        // then builds and starts that service with the same intent, making the handling run
        // synchronously here.
        assertEquals(MessageHandleService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(MessageHandleService.class, service).create().startCommand(0, 1);
    }

    /** Taps the one notification shown: its intent goes through VideoService. */
    private static Intent tap(NotificationManager notifications) {
        // Exactly one notification must be showing before the tap, and none after it, so routing
        // the tap through VideoService also clears the notification.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        // The PendingIntent is unwrapped to its saved Intent and given to VideoService, the
        // component the tap goes through; the activity it launches is then read off the
        // application.
        Robolectric.buildService(VideoService.class, shadowOf(shown.contentIntent).getSavedIntent()).create().startCommand(0, 1);
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static MainActivity signInAsBen() {
        SessionManager sessions = SessionManager.getInstance();
        // The anonymous session is awaited first, so the null result below comes from being signed
        // out rather than from startup still running.
        waitFor("anonymous session", () -> sessions.getSession() != null);
        // signed out, pushes are ignored
        assertNull(deliver("like", "like"));
        // The wait below ends only once the profile is profile 2, the push's recipient, which
        // differs from profile 1, the push's actor.
        sessions.login("ben-token", CredentialType.GOOGLE);
        waitFor("sign-in", () -> sessions.getProfile().getUri().endsWith("/v2/profiles/2"));
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void aLikePushNotifiesAndOpensTheVideoFromTheList() {
        MainActivity main = signInAsBen();
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // the notifications were seen once and left for the home tab
        main.findViewById(R.id.message).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.home).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Both the badge on the home tab and a single notification are expected from one like
        // push.
        push("like", "like");
        waitFor("badge", () -> main.findViewById(R.id.message_point).getVisibility() == View.VISIBLE);
        waitFor("notification", () -> shadowOf(notifications).getAllNotifications().size() == 1);
        // the push is stored off the main thread, and both stay until the list is opened
        AtomicBoolean stored = new AtomicBoolean();
        // A marker task is posted to the background helper and awaited, then the main looper is
        // idled, so the badge is checked again only after that background work and the UI updates
        // it posts have had their turn.
        ThreadHelper.postToBackground(() -> stored.set(true));
        waitFor("stored", stored::get);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.message_point).getVisibility());

        // the notification opens the main screen on the notification list
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, tap(notifications)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The pull-to-refresh wrapper holds the real ListView; the list counts as loaded once its
        // adapter has more entries than headers and footers.
        ListView list = ((PullToRefreshListView) opened.findViewById(R.id.list_view)).getRefreshableView();
        waitFor("notification list", () -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        // reading the list takes the badge away
        assertEquals(View.GONE, main.findViewById(R.id.message_point).getVisibility());
        // Position getHeaderViewsCount() is the first data row, here the like notification.
        shadowOf(list).performItemClick(list.getHeaderViewsCount());
        Intent video = shadowOf(opened).getNextStartedActivity();
        // This action and the VIDEO extra are what VideoPreviewTest.openByUri builds for
        // VideoPreviewActivityNew, and the URI is the one deliver put in the push.
        assertEquals("fideo.action.view.video.uri", video.getAction());
        assertTrue(video.getStringExtra("VIDEO").endsWith("/v2/videos/11"));
    }

    @Test
    public void aChatPushOpensTheConversationAndThePreferencesSilenceIt() {
        MainActivity main = signInAsBen();
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        push("chat", "new_message");
        // The conversation must also be loaded, not just counted, before its other user is checked
        // against the push's actor, profile 1.
        waitFor("conversation", () -> ConversationManager.getInstance().getCount() == 1
                && ConversationManager.getInstance().getConversation(0).getConversation() != null);
        assertTrue(ConversationManager.getInstance().getConversation(0).getOtherUserUri().endsWith("/v2/profiles/1"));
        Intent chat = tap(notifications);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // Tapping a chat notification opens ChatActivity with the actor's profile under
        // DUCK_PROFILE.
        assertEquals("Ana", ((UserProfile2) chat.getSerializableExtra("DUCK_PROFILE")).getName());

        // The chat notification was tapped, yet the badge stays until the message tab is opened.
        main.findViewById(R.id.message).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, main.findViewById(R.id.message_point).getVisibility());
        main.findViewById(R.id.settings).performClick();
        // The settings activity is built from the intent that the settings button started.
        MessagePreferenceActivity_ settings = Robolectric.buildActivity(MessagePreferenceActivity_.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // each switch has a plain label, none a notification's format
        for (int row : new int[]{R.id.comment_setting, R.id.reply_setting, R.id.like_setting}) {
            // Each row's first child is its label; a "%" would show an unformatted notification
            // string used as a label.
            assertFalse(((TextView) ((ViewGroup) settings.findViewById(row)).getChildAt(0)).getText().toString().contains("%"));
        }
        FideoSwitch conversations = (FideoSwitch) settings.findViewById(R.id.conversation_switch);
        assertTrue(conversations.isChecked());
        // Clicking the row, not the switch itself, toggles the switch and writes the preference
        // that PreferenceSet reads back.
        settings.findViewById(R.id.conversation_setting).performClick();
        assertFalse(conversations.isChecked());
        assertFalse(new PreferenceSet(settings).conversationEnabled().get());

        // With conversations switched off, a new chat push still raises the badge but shows no
        // notification.
        push("chat", "new_message");
        waitFor("badge", () -> main.findViewById(R.id.message_point).getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }
}
