/*
 * Acts as an application-wide access point. Its static getters find the single AppEventBusImpl
 * instance and hand out that instance's caches and a collection relation manager that is created
 * on first use. Its instance methods pass video deletion on to a posted session event and pass
 * uploads on to the UploadQueue singleton. getInstance checks that it runs in the main process
 * before every lookup.
 */
package net.brilano.funvideo.blocking;

import net.brilano.funvideo.FunVideoApplication;
import net.brilano.funvideo.ProcessUtils;
import net.brilano.funvideo.api.beans.v2.UploadVideo;
import net.brilano.funvideo.api.beans.v2.Video2;
import net.brilano.funvideo.collection.CollectionRelationManager;

public class AppEventBus {
	private CacheHolder caches = new CacheHolder();

	public AppEventBus() {
	}

	/**
	 * Every static getter below goes through here, so all of them share the main-process check and
	 * the same instance.
	 */
	public static AppEventBus getInstance() {
		ProcessUtils.assertMainProcess();
		return AppEventBusImpl.getInstance(FunVideoApplication.getAppContext());
	}

	public static CacheHolder getCaches() {
		return getInstance().caches;
	}

	public static ListCache getListCache() {
		return getCaches().getListCache();
	}

	public static ItemCache getItemCache() {
		return getCaches().getItemCache();
	}

	private CollectionRelationManager collectionRelations;
	public static CollectionRelationManager getCollectionRelationManager() {
		AppEventBus factory = getInstance();
		// The manager is created on the first request and kept on the instance after that.
		if (factory.collectionRelations == null) {
			factory.collectionRelations = new CollectionRelationManager();
		}

		return factory.collectionRelations;
	}

	public void deleteVideo(Video2 video) {
		SessionManager.DeleteVideoEvent event = new SessionManager.DeleteVideoEvent(video);
		event.post();
	}

	public void enqueueUpload(String thumbnail, String videoFile, UploadVideo video, String collectionUri) {
		UploadQueue queue = UploadQueue.getInstance();
		queue.enqueue(thumbnail, videoFile, video, collectionUri);
	}

	private String uploadCollectionUri;
	public String getUploadCollectionUri() {
		return uploadCollectionUri;
	}

	public void setUploadCollectionUri(String uploadCollectionUri) {
		this.uploadCollectionUri = uploadCollectionUri;
	}
}
