/*
 * Supplies a paged list of audio categories: the URL given to the constructor is returned as the
 * initial URL, and every page URL is turned into a request by ApiRequests.getAudioCategories, with
 * the listener passed through unchanged.
 */
package net.brilano.funvideo.music;

import net.brilano.funvideo.api.ApiRequests;
import net.brilano.funvideo.api.DelayedRequest;
import net.brilano.funvideo.api.beans.v2.AudioCategory2;
import net.brilano.funvideo.api.ApiRequest.CompletionListener;
import net.brilano.funvideo.base.PagedListPresenter;

public class AudioCategoryLoader extends PagedListPresenter<AudioCategory2> {

	public AudioCategoryLoader(String uri) {
		this.uri = uri;
	}

	private String uri;

	@Override
	protected String getInitialUrl() {
		return uri;
	}

	@Override
	protected DelayedRequest createLoader(String url, CompletionListener listener) {
		return ApiRequests.getAudioCategories(url, listener);
	}
}
