/*
 * Fetches the page of messages before the oldest loaded one and passes it to onMessagesLoaded,
 * which puts new items at the front. Unlike the other loaders it is dropped on failure, reporting
 * onMessagesLoaded(null, false) so that MessagesReloadEvent still goes out.
 */
package net.brilano.funvideo.chat;

import java.util.ArrayList;
import java.util.List;

import net.brilano.funvideo.api.ApiRequest;
import net.brilano.funvideo.api.ApiRequests;
import net.brilano.funvideo.api.ApiResponse;
import net.brilano.funvideo.api.DelayedRequest;
import net.brilano.funvideo.api.beans.v2.ChatMessage;
import net.brilano.funvideo.api.response.PageListResponseBase2;

public class OlderMessagesLoadTask extends QueuedTask {

	private final ChatConversation conversation;
	private DelayedRequest request;
	private List<ChatMessage> olderMessages;

	public OlderMessagesLoadTask(ChatConversation conversation) {
		this.conversation = conversation;
	}

	@Override
	protected boolean shouldKeep() {
		return false;
	}

	@Override
	protected void execute() {
		List<ConversationMessage> existing = conversation.getMessages();
		// With nothing loaded there is no anchor message, so it succeeds at once with an empty
		// list, which still posts MessagesReloadEvent.
		if (existing.size() == 0) {
			olderMessages = emptyList();
			finish(true);
			return;
		}

		// The oldest loaded message's URI is the anchor, and the conversation must already be set.
		request = ApiRequests.getChatMessagesBefore(existing.get(0).getChatMessage().getUri(),
				conversation.getConversation().getMessages().getUri(),
				new ApiRequest.CompletionListener() {

					@Override
					public void onComplete(ApiRequest request, ApiResponse response) {
						if (response.isValid()) {
							PageListResponseBase2 page = (PageListResponseBase2) response.getBody();
							olderMessages = page.getItems();
						}
						finish(response.isValid());
					}
				});

		request.execute();
	}

	private ArrayList<ChatMessage> emptyList() {
		return new ArrayList<ChatMessage>();
	}

	@Override
	protected void onSucceeded() {
		super.onSucceeded();
		conversation.onMessagesLoaded(olderMessages, true);
	}

	@Override
	protected void onFailed() {
		super.onFailed();
		conversation.onMessagesLoaded(null, false);
	}

	@Override
	public void onCancelled() {
		super.onCancelled();
		if ( null != request ) {
			request.cancel();
			request = null;
		}
	}
}
