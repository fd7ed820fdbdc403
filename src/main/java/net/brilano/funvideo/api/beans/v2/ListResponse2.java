/*
 * A list entity whose items are decoded as elements of type T.
 */
package net.brilano.funvideo.api.beans.v2;

import java.util.List;

public class ListResponse2<T> extends TypedData2 {
    private List<T> items;

    public List<T> getItems() {
        return items;
    }
}
