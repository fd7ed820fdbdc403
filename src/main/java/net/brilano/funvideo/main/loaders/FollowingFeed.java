/*
 * Video feed whose pages come from ApiRequests.getFollowingVideos, starting at a list key set from
 * outside. Before items reach VideoFeed's own appending, a set of URIs seen so far in this feed
 * flags every repeat. That set is emptied on reset and whenever items are cleared, so a fresh load
 * is not treated as repeats.
 */
package net.brilano.funvideo.main.loaders;

import java.util.HashSet;
import java.util.List;

import net.brilano.funvideo.ProcessUtils;
import net.brilano.funvideo.api.ApiRequest;
import net.brilano.funvideo.api.ApiRequests;
import net.brilano.funvideo.api.DelayedRequest;
import net.brilano.funvideo.api.beans.v2.Video2;
import net.brilano.funvideo.utils.CommonUtils;
import net.brilano.funvideo.utils.ItemFilter;

public class FollowingFeed extends VideoFeed {
    /**
     * Duplicate skips are logged only when ProcessUtils.isReleaseBuild() is false.
     */
    private static final boolean DEBUG = !ProcessUtils.isReleaseBuild();
    private HashSet<String> followingSeenUris = new HashSet<>();
    /**
     * Until setListKey is called, getInitialUrl() returns null.
     */
    private String listKey;

    @Override
    protected String getInitialUrl() {
        return listKey;
    }

    public void setListKey(String listKey) {
        this.listKey = listKey;
    }

    @Override
    protected void appendItems(List<Video2> items) {
        CommonUtils.removeMatchingIterable(items, new ItemFilter<Video2>() {
            @Override
            public boolean matches(Video2 videoBean) {
                // HashSet.add returns false for a URI already present, so the first copy passes
                // and later copies, across pages too, are flagged.
                boolean skip = !followingSeenUris.add(videoBean.getUri());
                if (DEBUG && skip)
                    System.out.println("FollowingVideos: already contain-> " + videoBean.getTitle());
                return skip;
            }
        });
        super.appendItems(items);
    }

    @Override
    protected void onReset() {
        super.onReset();
        followingSeenUris.clear();
    }

    @Override
    protected void clearItems() {
        super.clearItems();
        followingSeenUris.clear();
    }

    @Override
    protected DelayedRequest createLoader(String url, ApiRequest.CompletionListener listener) {
        return ApiRequests.getFollowingVideos(url, listener);
    }
}
