/*
 * Creates one ListCache and one ItemCache at construction and hands out those same two objects on
 * every get call.
 */
package net.brilano.funvideo.blocking;

public class CacheHolder {
    private ListCache listCache;
    private ItemCache itemCache;

    public CacheHolder() {
        listCache = new ListCache();
        itemCache = new ItemCache();
    }

    public ListCache getListCache() {
        return listCache;
    }

    public ItemCache getItemCache() {
        return itemCache;
    }
}
