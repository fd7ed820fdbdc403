/*
 * Keeps hidden video URIs in an in-memory set that is mirrored to a string-set preference.
 * loadHidden merges the stored URIs into the set, hideVideo adds one and writes the whole set
 * back, and filterHidden removes matching videos. Until loadHidden runs, only URIs hidden in this
 * process are filtered.
 */
package net.brilano.funvideo.blocking;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.brilano.funvideo.FunVideoApplication;
import net.brilano.funvideo.api.beans.v2.Video2;
import net.brilano.funvideo.preference.AppPreferences;
import net.brilano.funvideo.session.event.VideoHiddenEvent;

/**
 * Stores hidden video uris in a preference set.
 */
public class HiddenVideoManager {
    private static HiddenVideoManager instance;
    org.androidannotations.api.sharedpreferences.StringSetPrefField store = new AppPreferences(FunVideoApplication.getAppContext()).videoFilterList();
    private HashSet<String> hiddenUris = new HashSet<String>();

    public static synchronized HiddenVideoManager getInstance() {
        if (instance == null) {
            instance = new HiddenVideoManager();
        }
        return instance;
    }

    /**
     * Works in place through the iterator and returns the same list, so the caller's list must
     * allow removal.
     */
    public List<Video2> filterHidden(List<Video2> videos) {
        Iterator<Video2> it = videos.iterator();
        while(it.hasNext()) {
            if (hiddenUris.contains(it.next().getUri())) {
                it.remove();
            }
        }
        return videos;
    }

    public boolean hideVideo(String videoUri) {
        // A duplicate URI makes add return false, so nothing is posted or saved.
        if (hiddenUris.add(videoUri)) {
            new VideoHiddenEvent(videoUri).post();
            saveHidden();
            return true;
        }
        return false;
    }

    public void loadHidden() {
        Set<String> uris = store.get();
        if (uris != null) {
            hiddenUris.addAll(uris);
        }
    }

    private void saveHidden() {
        store.put(hiddenUris);
    }
}
