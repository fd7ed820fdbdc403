/*
 * An event wrapping one token string, stored in a private field.
 */
package net.brilano.funvideo.session.event;

import net.brilano.funvideo.events.DefaultEvent;

public class TokenEvent extends DefaultEvent {
    private String token;

    public TokenEvent(String token) {
        this.token = token;
    }
}
