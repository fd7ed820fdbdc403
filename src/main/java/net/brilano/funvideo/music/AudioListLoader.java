/*
 * Loads a list of audio items for a search query from the API and feeds the result into the paging
 * of BaseListController. setQuery stores the query and calls forceRefresh. startLoading sends the
 * request with this object as its completion listener, and onComplete hands back either the items
 * or the error status. cancelPending drops the request that is still in flight.
 */
package net.brilano.funvideo.music;

import net.brilano.funvideo.api.beans.v2.Audio2;
import net.brilano.funvideo.api.beans.v2.ListResponse2;
import net.brilano.funvideo.base.BaseListController;
import net.brilano.funvideo.api.ApiRequest;
import net.brilano.funvideo.api.ApiRequests;
import net.brilano.funvideo.api.ApiResponse;
import net.brilano.funvideo.api.DelayedRequest;

public class AudioListLoader extends BaseListController<Audio2> implements ApiRequest.CompletionListener {

    private String query;
    private DelayedRequest listRequest;

    public void setQuery(String query) {
        this.query = query;
        forceRefresh();
    }

    @Override
    protected void startLoading() {
        super.startLoading();

        // The query field is read when loading starts, so the request uses the value from the most
        // recent setQuery call, null included.
        listRequest = ApiRequests.getItunesAudioList(query, this);
        listRequest.execute();
    }

    @Override
    public void cancelPending() {
        super.cancelPending();

        if (listRequest != null) {
            listRequest.cancel();
            // Clearing the field means a second cancelPending call finds nothing and does not
            // cancel the same request twice.
            listRequest = null;
        }
    }

    @Override
    public void onComplete(ApiRequest request, ApiResponse response) {
        if (response.isValid()) {
            ListResponse2 list = (ListResponse2) response.getBody();
            // A missing body is passed on as null items, so the base controller decides how an
            // empty page looks.
            onPageLoaded(list != null ? list.getItems() : null);
        } else {
            onLoadError(response.getStatus());
        }
    }
}
