/*
 * Reads local-video rows a page at a time through the ORMLite DAO and keeps the next offset
 * between calls. reset goes back to the first page.
 */
package net.brilano.funvideo.local;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.brilano.funvideo.storage2.DatabaseManager;

public class LocalVideoPager {
	private long offset;

	public void reset() {
		offset = 0;
	}

	public List<LocalVideo> loadNextPage() throws SQLException {
		List<LocalVideo> videos = new ArrayList<>();

		// newest first, 20 records per page
		List<LocalVideo.LocalVideoRecord> records = DatabaseManager.getInstance().getVideoDao().queryBuilder()
				.orderBy(LocalVideo.LocalVideoRecord.COL_DATE, false).offset(Long.valueOf(offset)).limit(Long.valueOf(20L)).query();
		// The offset grows by 20 even when fewer rows come back. For example, after rows 0 to 19
		// the next call starts at 20.
		offset += 20;
		for (LocalVideo.LocalVideoRecord record : records) {
			LocalVideo localVideo = record.createLocalVideo();
			if (localVideo != null)
				videos.add(localVideo);
		}
		return videos;
	}
}
