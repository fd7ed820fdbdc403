package net.brilano.funvideo.music;

import net.brilano.funvideo.api.ApiRequest;
import net.brilano.funvideo.api.ApiRequests;
import net.brilano.funvideo.api.ApiResponse;
import net.brilano.funvideo.api.DelayedRequest;
import net.brilano.funvideo.api.beans.v2.AudioCategory2;
import net.brilano.funvideo.api.beans.v2.ListResponse2;

/**
 * The audio of one iTunes category, found by an iTunes search for the category's name. The search
 * answers with one whole list, so there is no next page.
 */
public class ITunesCategoryAudioLoader extends CategoryAudioLoader {

    private String term;

    public ITunesCategoryAudioLoader(AudioCategory2 category) {
        super(category);
        this.term = category.getName();
    }

    @Override
    protected DelayedRequest createLoader(String url, ApiRequest.CompletionListener listener) {
        return ApiRequests.getItunesAudioList(term, listener);
    }

    @Override
    public void onComplete(ApiRequest request, ApiResponse response) {
        if (response.isValid()) {
            ListResponse2 list = (ListResponse2) response.getBody();
            markNoMore();
            onPageLoaded(list != null ? list.getItems() : null);
        } else {
            onLoadError(response.getStatus());
        }
    }
}
