package net.brilano.funvideo.api.response;

/**
 * A response body that takes the prev and next links of the Link header.
 */
public interface PageResponse {
    void setPrevPage(String prevPage);

    void setNextPage(String nextPage);
}
