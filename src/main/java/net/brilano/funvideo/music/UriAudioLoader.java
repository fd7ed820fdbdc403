/*
 * Pages through audio items from a URL fixed at construction. Like the category and favorites
 * loaders, it builds each page request with ApiRequests.getAudioPages, differing only in where the
 * first URL comes from.
 */
package net.brilano.funvideo.music;

import net.brilano.funvideo.api.ApiRequests;
import net.brilano.funvideo.api.DelayedRequest;
import net.brilano.funvideo.api.beans.v2.Audio2;
import net.brilano.funvideo.api.ApiRequest.CompletionListener;
import net.brilano.funvideo.base.PagedListPresenter;

public class UriAudioLoader extends PagedListPresenter<Audio2> {
    public UriAudioLoader(String uri) {
        this.uri = uri;
    }

    private String uri;

    @Override
    protected String getInitialUrl() {
        return uri;
    }

    @Override
    protected DelayedRequest createLoader(String url, CompletionListener listener) {
        return ApiRequests.getAudioPages(url, listener);
    }
}
