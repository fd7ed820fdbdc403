/*
 * An event with no members of its own, told apart only by its class.
 */
package net.brilano.musicvideo.photo.editvideo.events;

import net.brilano.musicvideo.events.DefaultEvent;

public class PhotoEditEvent extends DefaultEvent {

}
