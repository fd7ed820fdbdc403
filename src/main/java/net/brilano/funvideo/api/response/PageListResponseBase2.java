package net.brilano.funvideo.api.response;

import net.brilano.funvideo.api.beans.v2.ListResponse2;

/**
 * A page of items. The page links come from the Link header.
 */
public class PageListResponseBase2<T> extends ListResponse2<T> implements PageResponse {
    private String prevPage;
    private String nextPage;

    public String getNextPage() {
        return nextPage;
    }

    @Override
    public void setNextPage(String nextPage) {
        this.nextPage = nextPage;
    }

    @Override
    public void setPrevPage(String prevPage) {
        this.prevPage = prevPage;
    }
}
