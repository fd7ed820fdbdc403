package net.brilano.funvideo.events;

import java.io.Serializable;

/**
 * Interface for general events
 */
public interface Event extends Serializable {

    /**
     * Post this event to the default {@link Bus}
     */
    void post();
}
