/*
 * Event that carries one LocalVideo to listeners. LocalVideo.remove posts it with the removed
 * video.
 */
package net.brilano.funvideo.local;

import net.brilano.funvideo.events.DefaultEvent;

public class LocalVideoAddedEvent extends DefaultEvent {
	public final LocalVideo video;

	public LocalVideoAddedEvent(LocalVideo video) {
		this.video = video;
	}
}
