package net.brilano.musicvideo.events;

import java.io.Serializable;

/**
 * An interface for communication between different application components.
 */
public interface Message2 extends Serializable {

}
