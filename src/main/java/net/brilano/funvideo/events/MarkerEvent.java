package net.brilano.funvideo.events;

/**
 * Event that serves as a type marker.
 */
public interface MarkerEvent extends Event {
}
