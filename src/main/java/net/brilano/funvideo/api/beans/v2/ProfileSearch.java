/*
 * Request body that carries the term for a profile search.
 */
package net.brilano.funvideo.api.beans.v2;

public class ProfileSearch {
    private String term;

    public ProfileSearch(String term) {
        this.term = term;
    }
}
