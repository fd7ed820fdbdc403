/*
 * Pages through audio items starting from the favorites URL that the ApiUrls singleton supplies.
 * Each page URL is turned into a request by ApiRequests.getAudioPages, the same request used by
 * the category and URI loaders.
 */
package net.brilano.funvideo.music;

import net.brilano.funvideo.api.ApiRequests;
import net.brilano.funvideo.api.ApiUrls;
import net.brilano.funvideo.api.DelayedRequest;
import net.brilano.funvideo.api.beans.v2.Audio2;
import net.brilano.funvideo.api.ApiRequest.CompletionListener;
import net.brilano.funvideo.base.PagedListPresenter;

public class DefaultAudioLoader extends PagedListPresenter<Audio2> {
    @Override
    protected DelayedRequest createLoader(String url, CompletionListener listener) {
        return ApiRequests.getAudioPages(url, listener);
    }

    @Override
    protected String getInitialUrl() {
        return ApiUrls.getInstance().getFavoritesUrl();
    }
}
