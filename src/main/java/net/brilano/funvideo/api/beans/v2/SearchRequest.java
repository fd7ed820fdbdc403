/*
 * Request body that names the type of resource to search for.
 */
package net.brilano.funvideo.api.beans.v2;

public class SearchRequest {
    private String type;

    public SearchRequest(String type) {
        this.type = type;
    }
}
