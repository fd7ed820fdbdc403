/*
 * Pages through comments for the list presenter base. The first page URL is whatever setCommentId
 * stored, so getInitialUrl returns null until that is called. Each page is requested by passing
 * its URL to ApiRequests.getComments.
 */
package net.brilano.funvideo.preview.upload;

import net.brilano.funvideo.api.ApiRequest;
import net.brilano.funvideo.api.ApiRequests;
import net.brilano.funvideo.api.DelayedRequest;
import net.brilano.funvideo.api.beans.v2.Comment2;
import net.brilano.funvideo.base.PagedListPresenter;

public class CommentLoader extends PagedListPresenter<Comment2> {

    private String commentId;

    public void setCommentId(String id) {
        this.commentId = id;
    }

    @Override
    protected String getInitialUrl() {
        return commentId;
    }

    @Override
    protected DelayedRequest createLoader(String next, ApiRequest.CompletionListener listener) {
        return ApiRequests.getComments(next, listener);
    }

}
