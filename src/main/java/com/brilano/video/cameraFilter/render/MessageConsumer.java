/*
 * A single callback through which an implementer handles an Android Message.
 */
package com.brilano.video.cameraFilter.render;

import android.os.Message;

public interface MessageConsumer {

    void consumeMessage(Message msg);
}
