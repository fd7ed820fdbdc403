/*
 * Lists the audio items of one category page by page. The first page's URL comes from the
 * category's getUri, and every page URL, first or later, becomes a request through
 * ApiRequests.getAudioPages.
 */
package net.brilano.funvideo.music;

import net.brilano.funvideo.api.ApiRequests;
import net.brilano.funvideo.api.DelayedRequest;
import net.brilano.funvideo.api.beans.v2.Audio2;
import net.brilano.funvideo.api.beans.v2.AudioCategory2;
import net.brilano.funvideo.api.ApiRequest.CompletionListener;
import net.brilano.funvideo.base.PagedListPresenter;

public class CategoryAudioLoader extends PagedListPresenter<Audio2> {

    private AudioCategory2 category;

    public CategoryAudioLoader(AudioCategory2 category) {
        this.category = category;
    }

    @Override
    protected DelayedRequest createLoader(String url, CompletionListener listener) {
        return ApiRequests.getAudioPages(url, listener);
    }

    @Override
    protected String getInitialUrl() {
        // The category is read on each call rather than at construction, so a null category passes
        // the constructor and throws a NullPointerException only here.
        return category.getUri();
    }
}
