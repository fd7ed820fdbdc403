package net.brilano.musicvideo.photo.pickphoto;

import java.util.List;

import net.brilano.musicvideo.events.DefaultEvent;
import net.brilano.musicvideo.photo.pickphoto.beans.Photo;

/**
 * The photos of the selected category, for the grid.
 */
public class PhotosLoadedEvent extends DefaultEvent {

    private final List<Photo> photos;

    public PhotosLoadedEvent(List<Photo> photos) {
        this.photos = photos;
    }

    public List<Photo> getPhotos() {
        return photos;
    }
}
