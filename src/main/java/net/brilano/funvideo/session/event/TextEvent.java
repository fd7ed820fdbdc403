/*
 * An event carrying one string, exposed as the final field text.
 */
package net.brilano.funvideo.session.event;

import net.brilano.funvideo.events.DefaultEvent;

public class TextEvent extends DefaultEvent{
    public final String text;

    public TextEvent(String s){
        text = s;
    }

}
