/*
 * Concrete event with no data; post() sends it to the shared bus.
 */
package net.brilano.funvideo.events;

public class DefaultEvent extends BaseEvent implements MarkerEvent {
}
