/*
 * A subclass of DefaultEvent that adds no fields or behaviour.
 */
package net.brilano.funvideo.music;

import net.brilano.funvideo.events.DefaultEvent;

public class MusicEvent extends DefaultEvent {

}
