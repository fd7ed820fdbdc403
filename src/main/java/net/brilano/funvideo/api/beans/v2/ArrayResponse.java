package net.brilano.funvideo.api.beans.v2;

import net.brilano.funvideo.api.response.PageResponse;

/**
 * A page of plain values, such as URIs. The page links come from the Link header.
 */
public class ArrayResponse<T> extends TypedData2 implements PageResponse {
    private T[] items;
    private String prevPage;
    private String nextPage;

    public T[] getItems() {
        return items;
    }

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
