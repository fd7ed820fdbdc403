/*
 * Event holding a LocalVideo that is also a DbTask. execute hands the video to
 * DatabaseManager.saveVideo and returns that call's boolean result.
 */
package net.brilano.funvideo.local;

import net.brilano.funvideo.storage2.DatabaseManager;
import net.brilano.funvideo.storage2.DbTask;
import net.brilano.funvideo.events.DefaultEvent;

public class LocalVideoDeleteEvent extends DefaultEvent implements DbTask {
	public final LocalVideo video;

	public LocalVideoDeleteEvent(LocalVideo video) {
		this.video = video;
	}

	@Override public boolean execute(DatabaseManager databaseManager) {
		return databaseManager.saveVideo(video);
	}
}
