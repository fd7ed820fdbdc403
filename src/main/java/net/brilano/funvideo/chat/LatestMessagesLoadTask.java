/*
 * Fetches the first page of the conversation's messages and prepends it to the ChatConversation.
 * It reads the messages URI from the conversation when it starts, so it must run after a
 * Conversation is set, which the constructor's queue order provides.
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

public class LatestMessagesLoadTask extends QueuedTask {

	private final ChatConversation conversation;
	private DelayedRequest request;
	private List<ChatMessage> messages;

	public LatestMessagesLoadTask(ChatConversation conversation) {
		this.conversation = conversation;
	}

	@Override
	protected boolean shouldKeep() {
		return true;
	}

	@Override
	protected void execute() {
		request = ApiRequests.getChatMessages(conversation.getConversation().getMessages().getUri(),
				new ApiRequest.CompletionListener() {

					@Override
					public void onComplete(ApiRequest request, ApiResponse response) {
						if (response.isValid()) {
							PageListResponseBase2 page = (PageListResponseBase2) response.getBody();
							// Null items from a valid page become an empty list in onSucceeded,
							// which prependMessages then ignores.
							messages = page.getItems();
						}
						finish(response.isValid());
					}
				});

		request.execute();
	}

	@Override
	protected void onSucceeded() {
		super.onSucceeded();
		conversation.prependMessages(null == messages ? new ArrayList<ChatMessage>() : messages);
	}

	@Override
	public void onCancelled() {
		super.onCancelled();
		if (null != request) {
			request.cancel();
			request = null;
		}
	}
}
