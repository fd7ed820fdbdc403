package net.brilano.musicvideo.events;

/**
 * Default implementation of an Event object.
 */
public class DefaultEvent extends PostingEvent implements  Event {


}
