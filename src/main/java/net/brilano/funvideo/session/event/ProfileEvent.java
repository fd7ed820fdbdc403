/*
 * An event announcing a finished profile fetch. The profile may be null, and hasProfile reports
 * whether one was received.
 */
package net.brilano.funvideo.session.event;

import net.brilano.funvideo.api.beans.v2.UserProfile2;
import net.brilano.funvideo.events.DefaultEvent;

public class ProfileEvent extends DefaultEvent {
    private UserProfile2 profile;

    public ProfileEvent(UserProfile2 profile) {
        this.profile = profile;
    }

    public boolean hasProfile(){
        return profile != null;
    }
}
