/*
 * Pages user profiles ranked hot over the last seven days, using the shared paged list presenter.
 */
package net.brilano.funvideo.explore.tags;

import net.brilano.funvideo.api.ApiRequest;
import net.brilano.funvideo.api.ApiRequests;
import net.brilano.funvideo.api.ApiUrls;
import net.brilano.funvideo.api.DelayedRequest;
import net.brilano.funvideo.api.beans.v2.UserProfile2;
import net.brilano.funvideo.base.PagedListPresenter;

public class HotUsersLoader extends PagedListPresenter<UserProfile2> {

    @Override
    protected String getInitialUrl() {
        // Result: the profiles URL followed by ?order=hot&days=7; no count parameter is sent.
        StringBuffer buffer = new StringBuffer();
        buffer.append(ApiUrls.getInstance().getProfilesUrl());
        buffer.append("?order=");
        buffer.append("hot");
        buffer.append("&days=");
        buffer.append(7);
        return buffer.toString();
    }

    @Override
    protected DelayedRequest createLoader(String url, ApiRequest.CompletionListener listener) {
        // The profiles request reports back to this presenter itself.
        return ApiRequests.getUserProfiles(url, this);
    }
}
