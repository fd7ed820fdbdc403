/*
 * Event naming a photo that should join the picked set, with its category. SelectedPhotosFragment
 * handles it by storing a checked copy and posting the change.
 */
package net.brilano.musicvideo.photo.pickphoto;

import net.brilano.musicvideo.events.DefaultEvent;
import net.brilano.musicvideo.photo.pickphoto.beans.Photo;

public class PhotoSelectEvent extends DefaultEvent {

    private final Photo photo;
    private final String category;

    public PhotoSelectEvent(Photo photo, String category) {
        this.photo = photo;
        this.category = category;
    }

    public Photo getPhoto() {
        return photo;
    }

    public String getCategory() {
        return category;
    }
}
