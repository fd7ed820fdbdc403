/*
 * Fetches a chat conversation's messages as a queued task and hands them to the owning
 * ChatConversation. execute picks an incremental fetch after the host's last loaded message when
 * there is one, or a full fetch of the conversation's messages otherwise. A valid response's items
 * are stored, then finish reports the outcome, and on success the stored list is appended to the
 * host. Cancelling aborts any in-flight request.
 */
package net.brilano.funvideo.chat;

import java.util.List;

import net.brilano.funvideo.api.beans.v2.ChatMessage;
import net.brilano.funvideo.api.response.PageListResponseBase2;
import net.brilano.funvideo.api.ApiRequest;
import net.brilano.funvideo.api.ApiRequests;
import net.brilano.funvideo.api.ApiResponse;
import net.brilano.funvideo.api.DelayedRequest;

public class ChatMessagesTask extends QueuedTask {

    private final ChatConversation host;
    private DelayedRequest request;
    private List<ChatMessage> messages;

    public ChatMessagesTask(ChatConversation host) {
        this.host = host;
    }

    @Override
    protected boolean shouldKeep() {
        return false;
    }

    @Override
    protected void execute() {

        ApiRequest.CompletionListener listener = new ApiRequest.CompletionListener() {
            @Override
            public void onComplete(ApiRequest request, ApiResponse response) {
                if (response.isValid()) {
                    PageListResponseBase2 result = (PageListResponseBase2) response.getBody();
                    // Stored before finish is called so the list is already set when the success
                    // path appends it; on an invalid response it keeps its earlier value.
                    messages = result.getItems();
                }
                finish(response.isValid());
            }
        };

        ChatMessage lastMessage = host.getLastLoadedMessage();
        if (lastMessage != null) {
            request = ApiRequests.getChatMessagesSince(
                    lastMessage.getUri(), host.getConversation().getMessages().getUri(), listener);
            request.execute();
        } else {
            request = ApiRequests.getChatMessages(
                    host.getConversation().getMessages().getUri(), listener);
            request.execute();
        }
    }

    @Override
    protected void onSucceeded() {
        super.onSucceeded();
        host.appendMessages(messages);
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        if (request != null) {
            // Cleared after cancelling so a later cancellation does not cancel the same request
            // again.
            request.cancel();
            request = null;
        }
    }
}
