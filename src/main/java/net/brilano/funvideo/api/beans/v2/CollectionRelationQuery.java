package net.brilano.funvideo.api.beans.v2;

/**
 * Collection URIs asked about, answered with those the user follows.
 */
public class CollectionRelationQuery {
    private String[] collections;

    public String[] getCollections() {
        return collections;
    }

    public void setCollections(String[] collections) {
        this.collections = collections;
    }
}
