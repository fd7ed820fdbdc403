/*
 * Sends one pending ConversationMessage to the conversation's messages URI as a queued task and
 * tells the host whether it was sent. The request's validity is passed to finish, and the success
 * and failure hooks each report the same target message to onSendFinished with true or false.
 * Cancelling aborts the in-flight post.
 */
package net.brilano.funvideo.chat;

import net.brilano.funvideo.api.ApiRequest;
import net.brilano.funvideo.api.ApiRequests;
import net.brilano.funvideo.api.ApiResponse;
import net.brilano.funvideo.api.DelayedRequest;

public class ChatSyncTask extends QueuedTask {

    private ChatConversation host;
    private DelayedRequest request;
    private ConversationMessage target;

    public ChatSyncTask(ChatConversation host, ConversationMessage message) {
        this.host = host;
        target = message;
    }

    @Override
    protected boolean shouldKeep() {
        return false;
    }

    @Override
    protected void execute() {
        request = ApiRequests.postMessage(
                host.getConversation().getMessages().getUri(),
                target.getPostMessage(),
                new ApiRequest.CompletionListener() {
                    @Override
                    public void onComplete(ApiRequest request, ApiResponse response) {
                        // Response validity alone decides success; the body is not read.
                        finish(response.isValid());
                    }
                });
        request.execute();
    }

    @Override
    protected void onSucceeded() {
        super.onSucceeded();
        host.onSendFinished(target, true);
    }

    @Override
    protected void onFailed() {
        super.onFailed();
        host.onSendFinished(target, false);
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        if (request != null) {
            request.cancel();
            request = null;
        }
    }
}
