/*
 * Pages through a list of user profiles. The constructor's id serves as the first page URL, and
 * each page, first or next, is fetched by handing its URL to ApiRequests.getUserProfileList with
 * the presenter's listener.
 */
package net.brilano.funvideo.preview.upload;

import net.brilano.funvideo.api.ApiRequest;
import net.brilano.funvideo.api.ApiRequests;
import net.brilano.funvideo.api.DelayedRequest;
import net.brilano.funvideo.api.beans.v2.UserProfile2;
import net.brilano.funvideo.base.PagedListPresenter;

public class UserProfileLoader extends PagedListPresenter<UserProfile2> {

    private String profileId;

    public UserProfileLoader(String profileId) {
        this.profileId = profileId;
    }

    @Override
    protected String getInitialUrl() {
        return profileId;
    }

    @Override
    protected DelayedRequest createLoader(String next, ApiRequest.CompletionListener listener) {
        return ApiRequests.getUserProfileList(next, listener);
    }

}
