/*
 * Obtains the server conversation between the session user and the other user in two requests: a
 * create call whose response carries a location, then a fetch of that location. The fetched
 * Conversation goes to the ChatConversation in onSucceeded, which the queue calls only after
 * finish(true). Because the task is kept on failure, it stays at the head of its queue, blocks the
 * conversation's later tasks, and is started again on the next startNext.
 */
package net.brilano.funvideo.chat;

import net.brilano.funvideo.api.ApiRequest;
import net.brilano.funvideo.api.ApiRequests;
import net.brilano.funvideo.api.ApiResponse;
import net.brilano.funvideo.api.DelayedRequest;
import net.brilano.funvideo.api.beans.v2.Conversation;
import net.brilano.funvideo.api.beans.v2.ConversationCreation;
import net.brilano.funvideo.api.response.LocationResponse;
import net.brilano.funvideo.blocking.SessionManager;

public class ConversationCreateTask extends QueuedTask {
	private final ChatConversation box;
	private DelayedRequest request;
	private Conversation conversation;
	private DelayedRequest locationRequest;
	
	public ConversationCreateTask(ChatConversation box) {
		this.box = box;
	}
	
	@Override
	protected boolean shouldKeep() {
		return true;
	}

	@Override
	protected void execute() {
		// The participants are exactly two: the session profile and the other user.
		String[] users = new String[2];
		users[0] = SessionManager.getInstance().getSession().getProfile().getUri();
		users[1] = box.getOtherUserUri();
		ConversationCreation creation = new ConversationCreation();
		creation.setParticipants(users);
		
		request = ApiRequests.createConversation(creation, new ApiRequest.CompletionListener() {
			
			@Override
			public void onComplete(ApiRequest request, ApiResponse response) {
				// Both request fields are cleared as each response arrives, so onCancelled only
				// cancels a request still in flight.
				ConversationCreateTask.this.request = null;
				locationRequest = null;
				if ( response.isValid() ) {
					final String location = ((LocationResponse) response.getBody()).getLocation();
					locationRequest = ApiRequests.getConversation(location, new ApiRequest.CompletionListener() {
						
						@Override
						public void onComplete(ApiRequest request, ApiResponse response) {
							ConversationCreateTask.this.request = null;
							locationRequest = null;
							if ( response.isValid() ) {
								conversation = (Conversation) response.getBody();
							}
							// The conversation is set only on a valid response, and onSucceeded
							// runs only in that case.
							finish(response.isValid());
						}
					});
					locationRequest.execute();
				} else {
					finish(false);
				}
			}
		});
		
		request.execute();
	}
	
	@Override
	protected void onSucceeded() {
		super.onSucceeded();
		box.onConversationLoaded(conversation);
	}
	
	@Override
	public void onCancelled() {
		super.onCancelled();
		if ( null != request ) {
			request.cancel();
			request = null;
		}
		if ( null != locationRequest ) {
			locationRequest.cancel();
			locationRequest = null;
		}
	}
}
