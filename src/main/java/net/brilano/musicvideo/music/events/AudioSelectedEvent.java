package net.brilano.musicvideo.music.events;

import net.brilano.musicvideo.api.beans.Audio;
import net.brilano.musicvideo.events.DefaultEvent;

/**
 * An audio was picked; it is on the device at its download path.
 */
public class AudioSelectedEvent extends DefaultEvent {

    private final Audio audio;

    public AudioSelectedEvent(Audio audio) {
        this.audio = audio;
    }

    public Audio getAudio() {
        return audio;
    }
}
