package net.brilano.musicvideo.photo.pickphoto;

import java.util.List;

import net.brilano.musicvideo.events.DefaultEvent;
import net.brilano.musicvideo.photo.pickphoto.beans.Photo;

/**
 * Photos whose checked state changed, so the categories can mark them.
 */
public class PhotosUpdatedEvent extends DefaultEvent {

    private final List<Photo> photos;

    public PhotosUpdatedEvent(List<Photo> photos) {
        this.photos = photos;
    }

    public List<Photo> getPhotos() {
        return photos;
    }
}
