/*
 * Starts the start-up preloads in one call: the default ad request, a refresh of the follow data
 * and a fetch of popularize items, in that order.
 */
package net.brilano.funvideo.loading.startup;

import net.brilano.funvideo.relationship.FollowManager;
import net.brilano.funvideo.store.AdCache;
import net.brilano.funvideo.store.PopularizeManager;

public class StartupPreloader {
	public static void preloadAll() {
		AdCache.getInstance().requestDefaultAd();
		FollowManager.getInstance().refresh();
		PopularizeManager.getInstance().fetchPopularizes();
	}
}
