/*
 * Paged presenter for user profiles. Each page is fetched through ApiRequests.searchProfiles using
 * a caller-set request path. Before a page reaches the base list, appendItems removes the profile
 * of the logged-in user.
 */
package net.brilano.funvideo.message.profiles;

import java.util.List;

import net.brilano.funvideo.api.ApiRequest;
import net.brilano.funvideo.api.ApiRequests;
import net.brilano.funvideo.api.ApiUrls;
import net.brilano.funvideo.api.DelayedRequest;
import net.brilano.funvideo.api.beans.v2.UserProfile2;
import net.brilano.funvideo.base.PagedListPresenter;
import net.brilano.funvideo.blocking.SessionManager;
import net.brilano.funvideo.utils.CommonUtils;
import net.brilano.funvideo.utils.ItemFilter;

/**
 * Exclude logged in user
 */
public class UserProfileListLoader extends PagedListPresenter<UserProfile2>
{
    /**
     * Passed unchanged to searchProfiles on every page request, so a new value affects only
     * requests created after it is set.
     */
    private String requestPath;

    public void setRequestPath(String requestPath)
    {
        this.requestPath = requestPath;
    }

    /**
     * URL of the first page; createLoader receives it along with the request path.
     */
    @Override
    protected String getInitialUrl()
    {
        return ApiUrls.getInstance().getProfilesUrl();
    }

    @Override
    protected DelayedRequest createLoader(String url, ApiRequest.CompletionListener listener)
    {

        return ApiRequests.searchProfiles(requestPath, url, listener);
    }

    /**
     * Filters the page in place before handing it to the base class. A page that held only the
     * current user therefore appends zero items.
     */
    @Override
    protected void appendItems(List<UserProfile2> profiles)
    {
        // A profile is dropped when its URI matches the session's current user.
        CommonUtils.removeMatchingIterable(profiles, new ItemFilter<UserProfile2>()
        {
            @Override
            public boolean matches(UserProfile2 profile)
            {
                return SessionManager.getInstance().isCurrentUser(profile.getUri());
            }
        });

        super.appendItems(profiles);
    }
}
