/*
 * Base loader for paged tag lists: subclasses choose the order and page size through two hooks,
 * and the first-page URL is built from them.
 */
package net.brilano.funvideo.explore.tags;

import net.brilano.funvideo.api.ApiRequest;
import net.brilano.funvideo.api.ApiRequests;
import net.brilano.funvideo.api.ApiUrls;
import net.brilano.funvideo.api.DelayedRequest;
import net.brilano.funvideo.api.beans.v2.Tag;
import net.brilano.funvideo.base.PagedListPresenter;

public class TagLoader extends PagedListPresenter<Tag> {

    @Override
    protected String getInitialUrl() {
        // With the defaults this gives the tags URL plus ?order=top; TopTagLoader's count of 5
        // turns it into ?order=top&count=5.
        StringBuffer buffer = new StringBuffer();

        buffer.append(ApiUrls.getInstance().getTagsUrl());
        buffer.append("?order=");
        buffer.append(getOrder());
        int count = getCount();
        // A count of zero or less leaves the page size to the server
        if (count > 0) {
            buffer.append("&count=");
            buffer.append(count);
        }

        return buffer.toString();
    }

    @Override
    protected DelayedRequest createLoader(String url, ApiRequest.CompletionListener listener) {
        // The tag page request reports back to this presenter itself.
        return ApiRequests.getTagPage(url, this);
    }

    /**
     * Hook for the order value; defaults to top.
     */
    protected String getOrder() {
        return "top";
    }

    /**
     * Hook for page size; the default 0 omits the count parameter.
     */
    protected int getCount() {
        return 0;
    }
}
