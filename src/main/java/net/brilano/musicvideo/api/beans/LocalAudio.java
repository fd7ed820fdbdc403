package net.brilano.musicvideo.api.beans;

/**
 * The video maker's name for the funvideo LocalAudio: a file on the device, already downloaded, at
 * its own path.
 */
public class LocalAudio extends net.brilano.funvideo.api.beans.v2.LocalAudio {

    public LocalAudio(String path, String title, int duration, String coverUrl, String artist) {
        super(path, title, duration, coverUrl, artist);
    }
}
