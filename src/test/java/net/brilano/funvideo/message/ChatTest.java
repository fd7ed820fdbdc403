/*
 * Runs chat flows under Robolectric between server accounts known by their profile URIs. The flows
 * cover starting a conversation from the message tab, reading and answering it after a change of
 * account, loading an older page by scrolling to the top, searching users, and retrying a failed
 * send. Sign-ins go straight through the SessionManager singleton, while chats are driven through
 * real ChatActivity screens. The ConversationManager singleton holds the conversations the tests
 * inspect, and DatabaseManager is read to confirm what was stored.
 */
package net.brilano.funvideo.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import net.brilano.funvideo.AppTest;
import net.brilano.funvideo.R;
import net.brilano.funvideo.ServerApp;
import net.brilano.funvideo.api.beans.v2.UserProfile2;
import net.brilano.funvideo.api.beans.v2.CredentialType;
import net.brilano.funvideo.blocking.SessionManager;
import net.brilano.funvideo.chat.ChatConversation;
import net.brilano.funvideo.chat.ConversationManager;
import net.brilano.funvideo.chat.MessageState;
import net.brilano.funvideo.loading.activities.LoadingActivity;
import net.brilano.funvideo.main.activities.MainActivity;
import net.brilano.funvideo.storage2.DatabaseManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ChatTest extends AppTest {

    /**
     * Waits for the anonymous session, logs in with the token and credential type, and returns
     * once the profile URI ends with the given path. The path is how the test knows the server
     * matched the token to that account.
     */
    private static void signIn(String token, CredentialType type, String profile) {
        SessionManager sessions = SessionManager.getInstance();
        waitFor("anonymous session", () -> sessions.getSession() != null);
        sessions.login(token, type);
        waitFor("sign-in", () -> sessions.getProfile().getUri().endsWith(profile));
    }

    /**
     * Types text into the message field, then clicks the child at index 1 of the field's parent,
     * which is found by position rather than by id. The caller checks the outcome of the send.
     */
    private static void send(ChatActivity chat, String text) {
        EditText input = (EditText) chat.findViewById(R.id.message);
        input.setText(text);
        ((ViewGroup) input.getParent()).getChildAt(1).performClick();
    }

    @Test
    public void newChatFromTheMessageTabThenTheReply() {
        // Ben writes to Ana, whom he follows
        signIn("ben-token", CredentialType.GOOGLE, "/v2/profiles/2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.message).performClick();
        // Runs the main looper's pending work after switching to the message tab, before the
        // create button is looked up and clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.create).performClick();
        Intent following = shadowOf(main).getNextStartedActivity();
        FollowingUserListActivity list = Robolectric.buildActivity(FollowingUserListActivity.class, following).setup().get();
        ListView people = (ListView) list.findViewById(R.id.following_user_List);
        waitFor("followings", () -> people.getAdapter().getCount() > 1);
        shadowOf(people).performItemClick(0);
        Intent open = shadowOf(list).getNextStartedActivity();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        assertEquals("Ana", String.valueOf(chat.getTitle()));
        // The new chat is conversation 0. Its server conversation appears later, so the send waits
        // until getConversation is non-null.
        ChatConversation conversation = ConversationManager.getInstance().getConversation(0);
        waitFor("conversation", () -> conversation.getConversation() != null);
        send(chat, "hello Ana");
        // A sent message ends in MessageState.Sent and is the only message in the list.
        waitFor("sent", () -> conversation.getLatestMessage().getState() == MessageState.Sent
                && conversation.getMessages().size() == 1);
        assertEquals("hello Ana", conversation.getLastLoadedMessage().getContent().getText());

        // Ana opens the app signed out, then signs in: the conversation is listed with Ben's message, unread
        SessionManager.getInstance().logout();
        waitFor("anonymous session", () -> SessionManager.getInstance().getSession() != null);
        // Starting from LoadingActivity acts as a fresh launch: the intent it starts for the main
        // screen is used to build the second MainActivity.
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        waitFor("main screen", () -> shadowOf(loading).peekNextStartedActivity() != null);
        MainActivity anasMain = Robolectric.buildActivity(MainActivity.class, shadowOf(loading).getNextStartedActivity()).setup().get();
        waitForRequests();
        signIn("ana-token", CredentialType.FACEBOOK, "/v2/profiles/1");
        waitFor("conversation list", () -> ConversationManager.getInstance().getCount() == 1
                && ConversationManager.getInstance().getConversation(0).getMessageCount() == 1);
        ChatConversation anas = ConversationManager.getInstance().getConversation(0);
        assertTrue(anas.getOtherUserUri().endsWith("/v2/profiles/2"));
        // hasPendingSave is true while the received message is unread, and opening the chat clears
        // it, as checked below.
        assertTrue(anas.hasPendingSave());
        assertEquals(MessageState.Received, anas.getLatestMessage().getState());
        anasMain.findViewById(R.id.message).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = (ListView) anasMain.findViewById(R.id.conversation_list);
        // The list is measured and laid out by hand at 480 by 800 so that it creates child views.
        // Child 0 holds the banner, and child 1 is the conversation.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        assertEquals("hello Ana", ((TextView) rows.getChildAt(1).findViewById(R.id.content)).getText().toString());
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.tip).getVisibility());
        // the message banner of the server's popularize entries opens the partner's store page
        View banner = rows.getChildAt(0).findViewById(R.id.banner);
        waitFor("banner", () -> banner.getVisibility() == View.VISIBLE);
        banner.performClick();
        assertTrue(shadowOf(anasMain).getNextStartedActivity().getDataString().contains("com.example.partner"));
        // Clicking child 1 opens ChatActivity with the intent the main screen started, and the
        // conversation is marked read.
        shadowOf(rows).performItemClick(1);
        ChatActivity reply = Robolectric.buildActivity(ChatActivity.class, shadowOf(anasMain).getNextStartedActivity()).setup().get();
        // opening the chat marks it read: the last message is kept in the database
        assertFalse(anas.hasPendingSave());
        // the database writes gather for a second of the app's clock
        waitFor("read mark saved", () -> {
            // Each check moves the clock 300 ms, so a write gathered for one second lands by the
            // fourth check, at 1200 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return DatabaseManager.getInstance().getConversationDao().queryForId(anas.getOtherUserUri()) != null;
        });
        // The stored conversation row is keyed by the other user's URI, and its message is the one
        // just read.
        assertEquals("hello Ana", DatabaseManager.getInstance().getConversationDao()
                .queryForId(anas.getOtherUserUri()).message().getContent().getText());
        send(reply, "hi Ben");
        // The reply becomes the second message of the same conversation.
        waitFor("reply sent", () -> anas.getMessages().size() == 2);
        assertEquals(MessageState.Sent, anas.getLatestMessage().getState());
    }

    @Test
    public void olderMessagesLoadWhenTheChatIsScrolledToTheTop() {
        signIn("ana-token", CredentialType.FACEBOOK, "/v2/profiles/1");
        // The chat opens straight from an intent carrying the other account's profile as the
        // DUCK_PROFILE extra. Only its URI is set, built from the server address.
        UserProfile2 ben = new UserProfile2();
        ben.setUri(ServerApp.server.address() + "v2/profiles/2");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("DUCK_PROFILE", ben);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        ChatConversation sent = ConversationManager.getInstance().getConversation(0);
        waitFor("conversation", () -> sent.getConversation() != null);
        // The 21 notes are sent one at a time, and each is waited for before the next, so they
        // reach the server in order.
        for (int i = 1; i <= 21; i++) {
            int count = i;
            send(chat, "note " + i);
            waitFor("sent", () -> sent.getMessages().size() == count);
        }

        // signed in again, the chat starts from the latest page
        SessionManager.getInstance().logout();
        signIn("ana-token", CredentialType.FACEBOOK, "/v2/profiles/1");
        waitFor("conversation list", () -> ConversationManager.getInstance().getCount() == 1
                && ConversationManager.getInstance().getConversation(0).getMessageCount() > 0);
        ChatConversation again = ConversationManager.getInstance().getConversation(0);
        // After the new sign-in only the latest page loads: 20 of the 21 notes, from note 2 to
        // note 21, which leaves one note for the scroll to fetch.
        assertEquals(20, again.getMessageCount());
        assertEquals("note 2", again.getMessage(0).getChatMessage().getContent().getText());
        chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        ListView list = (ListView) chat.findViewById(R.id.message_list);
        // Selecting position 0 puts the list at its top. After 100 ms of looper time the list's
        // scroll listener is called by hand with SCROLL_STATE_IDLE, which loads the older page.
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The older page adds the one remaining note at index 0, and note 21 stays the latest.
        waitFor("older messages", () -> again.getMessageCount() == 21);
        assertEquals("note 1", again.getMessage(0).getChatMessage().getContent().getText());
        assertEquals("note 21", again.getLatestMessage().getChatMessage().getContent().getText());
    }

    @Test
    public void searchLeavesOneselfOutAndAFailedSendShowsItsResend() {
        signIn("ben-token", CredentialType.GOOGLE, "/v2/profiles/2");
        SearchUserListActivity search = Robolectric.buildActivity(SearchUserListActivity.class).setup().get();
        EditText term = (EditText) search.findViewById(R.id.search_input);
        term.setText("e");
        // Sending IME_ACTION_SEARCH to the field starts the search, as pressing search on the
        // keyboard would.
        term.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = (ListView) search.findViewById(R.id.search_user_list);
        // Ben and Chloe match: Ben is the one searching
        waitFor("results", () -> found.getAdapter().getCount() > 0);
        assertEquals(1, found.getAdapter().getCount());
        shadowOf(found).performItemClick(0);
        Intent chloe = shadowOf(search).getNextStartedActivity();
        // The clicked result's intent carries the chosen profile as its DUCK_PROFILE extra, the
        // same extra ChatActivity is opened with.
        assertEquals("Chloe", ((UserProfile2) chloe.getSerializableExtra("DUCK_PROFILE")).getName());

        // a user the server does not know: the conversation can't be made, the message fails
        UserProfile2 nobody = new UserProfile2();
        // Profile 999 matches no account on the server, so the conversation is never made and the
        // send ends in Failed.
        nobody.setUri(ServerApp.server.address() + "v2/profiles/999");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent(search, ChatActivity.class)
                .putExtra("DUCK_PROFILE", nobody)).setup().get();
        ChatConversation conversation = ConversationManager.getInstance().getConversation(0);
        send(chat, "anyone?");
        waitFor("failed", () -> conversation.getLatestMessage().getState() == MessageState.Failed);
        ListView list = (ListView) chat.findViewById(R.id.message_list);
        // 100 ms of looper time lets the list lay out its rows. The child at index 1 holds the
        // failed message and its warning view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View warning = list.getChildAt(1).findViewById(R.id.warning);
        assertEquals(View.VISIBLE, warning.getVisibility());
        warning.performClick();
        // Clicking the warning sets the message back to Waiting at once. The retry then fails the
        // same way, and the count stays at 1, so the resend adds no second copy.
        assertEquals(MessageState.Waiting, conversation.getLatestMessage().getState());
        waitFor("failed again", () -> conversation.getLatestMessage().getState() == MessageState.Failed);
        assertEquals(1, conversation.getMessageCount());
    }
}
