package net.brilano.musicvideo.photo.pickphoto.callbacks;

import java.util.List;

import net.brilano.musicvideo.photo.pickphoto.beans.Photo;

public interface PhotoLoadCallback {

    /**
     * Called on the main thread with every photo found.
     */
    void onPhotosLoaded(List<Photo> photoList);
}
