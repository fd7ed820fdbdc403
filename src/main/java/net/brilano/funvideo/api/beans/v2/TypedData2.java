package net.brilano.funvideo.api.beans.v2;

import java.io.Serializable;

/**
 * Base of the v2 entities: a typed reference to a server resource, with the resource's item count
 * where it is a list.
 */
public class TypedData2 implements Serializable {
    private String type;
    private String uri;
    private int totalCount;

    /**
     * Copies only the type and the URI, so a reference to data is sent, not the data itself.
     */
    public static TypedData2 cloneFrom(TypedData2 data) {
        TypedData2 copy = new TypedData2();
        copy.setType(data.getType());
        copy.setUri(data.getUri());
        return copy;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
