/*
 * Base presenter for paged video lists. It registers on the event Bus when built and unregisters
 * in destroy(); its handlers remove deleted or hidden videos, insert ad placeholders and promoted
 * entries, or just redraw. Every appended page is first filtered for hidden videos and for URIs
 * already seen. It is then either passed to the parent or, when a subclass enables ads or
 * promotions, added silently, decorated and redrawn once. forceRefresh() forgets the seen URIs so
 * a reload is not filtered out.
 */
package net.brilano.funvideo.main.loaders;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import net.brilano.funvideo.api.beans.v2.FakeVideo2;
import net.brilano.funvideo.api.beans.v2.Popularize;
import net.brilano.funvideo.api.beans.v2.PopularizeVideo2;
import net.brilano.funvideo.api.beans.v2.Video2;
import net.brilano.funvideo.base.PagedListPresenter;
import net.brilano.funvideo.events.Bus;
import net.brilano.funvideo.blocking.HiddenVideoManager;
import net.brilano.funvideo.session.event.EmptyEvent;
import net.brilano.funvideo.session.event.IntValueEvent;
import net.brilano.funvideo.session.event.VideoDeletedEvent;
import net.brilano.funvideo.session.event.VideoHiddenEvent;
import net.brilano.funvideo.session.event.VideoSavedEvent;
import net.brilano.funvideo.session.event.VideoSelectedEvent;
import net.brilano.funvideo.store.AdCache;
import net.brilano.funvideo.store.PopularizeManager;
import net.brilano.funvideo.utils.ObservableList;

public abstract class VideoFeed extends PagedListPresenter<Video2> {
    private HashSet<String> seenUris = new HashSet<>();
    /**
     * Set after the first successful insertion of promoted entries and not cleared anywhere in
     * this class, so those entries are added once per feed.
     */
    private boolean popularized = false;

    protected VideoFeed() {
        Bus.registerListener(this);
    }

    public void onEventMainThread(VideoDeletedEvent event) {
        if (event.response.isSuccess())
            removeVideo(event.value);
    }

    public void onEventMainThread(VideoHiddenEvent event) {
        if (event.getUri() != null) {
            Video2 v = new Video2();
            v.setUri(event.getUri());
            removeVideo(v);
        }
    }

    protected void removeVideo(Video2 target) {
        List<Video2> list = getItems();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            Video2 v = list.get(i);
            // Matches by URI and removes only the first match.
            if (target.getUri().equals(v.getUri())) {
                list.remove(i);
                break;
            }
        }

        // When the list ends up empty, the empty live list is reported through onPageLoaded.
        if (list.isEmpty()) {
            onPageLoaded(getItems());
        }
    }

    public void onEventMainThread(IntValueEvent event) {
        if (isLoadingMore()) {
            insertFakeAds(getItems());
            onChanged();
        }
    }

    public void onEventMainThread(EmptyEvent event) {
        onChanged();
    }

    public void onEventMainThread(VideoSavedEvent event) {
        onChanged();
    }

    public void onEventMainThread(VideoSelectedEvent event) {
        onChanged();
    }

    public void onEventMainThread(PopularizeManager.PopularizeEvents events) {
        if (hasPopularize()) {
            if (insertPopularize(getItems()))
                onChanged();
        }
    }

    public boolean isLoadingMore() {
        return false;
    }

    public boolean hasPopularize() {
        return false;
    }

    public boolean allowDuplicates() {
        return true;
    }

    @Override
    protected void appendItems(List<Video2> items) {
        items = HiddenVideoManager.getInstance().filterHidden(items);

        Iterator<Video2> iterator = items.iterator();
        while (iterator.hasNext()) {
            Video2 i = iterator.next();
            // Every URI is recorded here, whether it is kept or not; a repeat is removed only
            // while allowDuplicates() returns true, which is the default.
            if (!seenUris.add(i.getUri())) {
                if (allowDuplicates()) {
                    iterator.remove();
                }
            }
        }
        if (isLoadingMore() || hasPopularize()) {
            ObservableList<Video2> list = getItems();
            // Added silently so that ads and promotions go in before the single onChanged() below.
            list.addAllSilently(items);
            if (isLoadingMore()) {
                insertFakeAds(list);
            }
            if (hasPopularize()) {
                insertPopularize(list);
            }
            onChanged();
        } else {
            super.appendItems(items);
        }
    }

    private void insertFakeAds(ObservableList<Video2> list) {
        // Worked case: 20 items with no ad in 7..13 give slot 7; if AdCache has an ad for 7, one
        // is inserted there, the next search sees it at 7 and recurses to 22, which is past the
        // end of the 21 items, and the search returns -1, ending the loop.
        int pos = findAdSlot(list, 7, 15, "facebookNativeAd");
        // The loop also stops at the first slot for which AdCache has no ad.
        while (pos > 0 && AdCache.getInstance().getAd(pos) != null) {
            FakeVideo2 item = new FakeVideo2("facebookNativeAd");
            list.addSilently(pos, item);
            pos = findAdSlot(list, 7, 15, "facebookNativeAd");
        }
    }

    // returns the first position at or after start that has no ad of the given type within half a step, or -1
    private int findAdSlot(ObservableList<Video2> list, int start, int step, String type) {
        if (start <= list.size() - 1) {
            for (int i = start; i < list.size(); i++) {
                // With step 15 the window runs from start to start+6, since 15/2 is 7.
                if (i >= start + step / 2) break;
                if (list.get(i).getType().equals(type)) {
                    start = findAdSlot(list, i + step, step, type);
                    break;
                }
            }
        } else {
            start = -1;
        }
        return start;
    }

    private synchronized boolean insertPopularize(ObservableList<Video2> list) {
        if (list != null && !popularized) {
            List<Popularize> featured = PopularizeManager.getInstance().getPopularizesByType("vnd.fideo.popularize/main");
            if (featured != null && featured.size() > 0) {
                popularized = true;
                String type = "vnd.fideo.popularize/main";
                for (Popularize item : featured) {
                    PopularizeVideo2 video2 = new PopularizeVideo2(type);
                    video2.setPopularize(item);
                    // Entries go in one by one, so a later position counts the earlier insertions;
                    // a position at or past the end appends the entry instead.
                    int pos = item.getLayout().getPosition();
                    if (list.size() > pos) {
                        list.addSilently(pos, video2);
                    } else {
                        list.add(video2);
                    }
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean refresh() {
        boolean started = super.refresh();
        if (started && isLoadingMore()) {
            // Asks the ad cache for an ad at the current item count once loading has started.
            AdCache.getInstance().requestAdAt(getItemCount());
        }
        return started;
    }

    @Override
    public void destroy() {
        super.destroy();
        Bus.unregisterListener(this);
    }

    @Override
    public void forceRefresh() {
        // Cleared before refreshing so reloaded videos are not dropped as already seen.
        seenUris.clear();
        super.forceRefresh();
    }
}
