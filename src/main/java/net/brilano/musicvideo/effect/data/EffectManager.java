/*
 * One shared holder, reached through getInstance, that one screen fills through the setters and
 * another reads through the getters. Nothing is cleared between uses: each set replaces the
 * earlier value, and unset fields stay 0 or null.
 */
package net.brilano.musicvideo.effect.data;

import com.prirovik.videorecorder.bitmaprecorder.data.frames.Frame;

import java.util.List;

import net.brilano.musicvideo.api.beans.Audio;

/**
 * What the trim screen hands to the effect screen: the extracted frames, the video's size and
 * length, and the audio.
 */
public class EffectManager {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static final EffectManager instance = new EffectManager();

    private int videoWidth;
    private int videoHeight;
    private long duration;
    /**
     * Keeps the caller's list object itself, so later changes to that list show through getFrames.
     */
    private List<Frame> frames;
    private Audio audio;

    public static EffectManager getInstance() {
        return instance;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public List<Frame> getFrames() {
        return frames;
    }

    public void setFrames(List<Frame> frames) {
        this.frames = frames;
    }

    public Audio getAudio() {
        return audio;
    }

    public void setAudio(Audio audio) {
        this.audio = audio;
    }
}
