/*
 * Bus event posted on every last-activity update; the manager re-sorts its conversation list when
 * it arrives.
 */
package net.brilano.funvideo.chat;

import net.brilano.funvideo.events.DefaultEvent;

public class LastActivityEvent extends DefaultEvent {

	public final ChatConversation conversation;
	
	public LastActivityEvent(ChatConversation conversation) {
		this.conversation = conversation;
	}
}
