/*
 * List controller for local videos. startLoading runs one AsyncTask that pages through every
 * database record with LocalVideoPager and drops and deletes entries whose video file is gone.
 * Back on the main thread it delivers the whole list as a single page and marks that no more pages
 * follow. It then rebuilds missing thumbnails one at a time on a single-thread executor made in
 * onReset, calling onChanged as each one finishes. cancelPending cancels the load task and shuts
 * that executor down.
 */
package net.brilano.funvideo.local;

import android.os.AsyncTask;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.brilano.funvideo.base.BaseListController;
import net.brilano.funvideo.storage2.DatabaseManager;
import net.brilano.funvideo.utils.CommonUtils;

public class LocalVideoLoader extends BaseListController<LocalVideo> {
	private LocalVideoPager pager;
	private ExecutorService executor;
	private AsyncTask<LocalVideoPager, Integer, List<LocalVideo>> loadTask;

	public LocalVideoLoader() {
		pager = new LocalVideoPager();
	}

	@Override protected void onReset() {
		super.onReset();
		// The executor is kept across resets and is only made again after cancelPending has set it
		// to null.
		if (executor == null)
			executor = Executors.newSingleThreadExecutor();
		// The pager offset goes back to 0, so the next load starts from the newest record.
		pager.reset();
	}

	@Override public void cancelPending() {
		super.cancelPending();

		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		if (executor != null) {
			// After shutdown, jobs already queued still run, but with the field set to null their
			// onGenerated skips onChanged.
			executor.shutdown();
			executor = null;
		}
	}

	@Override protected void startLoading() {
		super.startLoading();

		loadTask = new AsyncTask<LocalVideoPager, Integer, List<LocalVideo>>() {
			@Override protected List<LocalVideo> doInBackground(LocalVideoPager... localVideoPagers) {
				return loadVideos(localVideoPagers);
			}

			@Override protected void onPostExecute(List<LocalVideo> localVideos) {
				onVideosLoaded(localVideos);
			}

			protected List<LocalVideo> loadVideos(LocalVideoPager... localVideoPagers) {
				List<LocalVideo> videos = new ArrayList<>();
				LocalVideoPager pager = localVideoPagers[0];
				try {
					// Paging stops at the first empty page. For example, 45 rows give pages of 20,
					// 20 and 5, and then an empty page.
					while (true) {
						List<LocalVideo> pagedVideos = pager.loadNextPage();
						if (pagedVideos.size() == 0)
							break;
						else
							videos.addAll(pagedVideos);
					}
				} catch (SQLException e) {
					// An SQL error stops the paging, but the videos read so far are still checked
					// and returned.
					e.printStackTrace();
				}

				// remove not exist ones
				try {
					Iterator<LocalVideo> iterator = videos.iterator();
					while (iterator.hasNext()) {
						LocalVideo localVideo = iterator.next();
						// A row whose video file is gone is dropped from the result. Its thumbnail
						// and its database row are deleted.
						if (!new File(localVideo.getPath()).exists()) {
							iterator.remove();
							new File(localVideo.getThumbnail()).delete();
							DatabaseManager.getInstance().deleteVideo(localVideo);
						}
					}
				} catch (Exception ignore) {
					ignore.printStackTrace();
				}

				return videos;
			}

			protected void onVideosLoaded(List<LocalVideo> localVideos) {
				super.onPostExecute(localVideos);
				if (localVideos != null) {
					// All videos arrive in one batch, so the list is marked as having no more
					// pages before the page is delivered.
					markNoMore();
					onPageLoaded(localVideos);
					// Thumbnails are checked only after the list is delivered, and each missing
					// one is queued as its own job.
					restoreMissingThumbnails(localVideos);
				}
			}
		};

		loadTask.execute(pager);
	}

	private void restoreMissingThumbnails(List<LocalVideo> localVideos) {
		for (LocalVideo localVideo : localVideos) {
			if (!new File(localVideo.getThumbnail()).exists())
				restoreThumbnail(localVideo);
		}
	}

	private void restoreThumbnail(LocalVideo localVideo) {
		new AsyncTask<String, Integer, String>() {
			@Override protected String doInBackground(String... strings) {
				return generate(strings);
			}

			@Override protected void onPostExecute(String s) {
				onGenerated(s);
			}

			protected String generate(String... strings) {
				// strings holds the video path and then the thumbnail path, in the order they are
				// passed to executeOnExecutor below.
				String path = strings[0], thumbnailPath = strings[1];
				CommonUtils.generateThumbnail(path, thumbnailPath);
				// The thumbnail path is returned whatever generateThumbnail did, and onGenerated
				// then uses it to decide whether to call onChanged.
				return thumbnailPath;
			}

			protected void onGenerated(String thumbnailPath) {
				super.onPostExecute(thumbnailPath);
				// A null executor means cancelPending has run, so a finished job no longer
				// notifies the controller.
				if (thumbnailPath != null && executor != null)
					onChanged();
			}
		}.executeOnExecutor(executor, localVideo.getPath(), localVideo.getThumbnail());
	}
}
