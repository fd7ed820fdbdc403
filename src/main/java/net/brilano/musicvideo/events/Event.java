/*
 * Marker interface. Every Event is a Serializable Message2, and nothing is added.
 */
package net.brilano.musicvideo.events;

public interface Event extends Message2 {

}
