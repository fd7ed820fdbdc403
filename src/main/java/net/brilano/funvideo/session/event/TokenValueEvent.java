/*
 * An event that holds one token string, set when it is constructed.
 */
package net.brilano.funvideo.session.event;

import net.brilano.funvideo.events.DefaultEvent;

public class TokenValueEvent extends DefaultEvent{
    private String token;

    public TokenValueEvent(String token) {
        this.token = token;
    }
}
