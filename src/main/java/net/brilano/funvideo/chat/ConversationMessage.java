/*
 * Wraps a ChatMessage for display together with a delivery state and, for outgoing messages, the
 * PostMessage to send; new wrappers start Idle.
 */
package net.brilano.funvideo.chat;

import net.brilano.funvideo.api.beans.v2.ChatMessage;
import net.brilano.funvideo.api.beans.v2.PostMessage;

public class ConversationMessage {
	private PostMessage postMessage;
	private ChatMessage chatMessage;
	private MessageState state;

	public ConversationMessage(ChatMessage message) {
		this.chatMessage = message;
		state = MessageState.Idle;
	}
	
	public void markWaiting() {
		state = MessageState.Waiting;
	}

	public void setState(MessageState state) {
		this.state = state;
	}
	
	public MessageState getState() {
		return state;
	}

	public ChatMessage getChatMessage() {
		return chatMessage;
	}

	public PostMessage getPostMessage() {
		return postMessage;
	}

	public void setPostMessage(PostMessage postMessage) {
		this.postMessage = postMessage;
	}

	/**
	 * Anything not Received counts as pending, including the session user's own Sent messages, so
	 * isNewerThanLastMessage ignores one's own messages.
	 */
	public boolean isPending() {
		return state != MessageState.Received;
	}
}
