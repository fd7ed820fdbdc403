package net.brilano.funvideo.api.beans.v2;

import net.brilano.musicvideo.api.beans.Audio;

/**
 * Audio of a file on the device; its audio file and its download path are the path.
 */
public class LocalAudio extends Audio {

    public LocalAudio(String path, String title, int duration, String coverUrl, String artist) {
        TypedData2 audioFile = new TypedData2();
        audioFile.setType("type.local");
        audioFile.setUri(path);
        setAudioFile(audioFile);
        setDownloadPath(path);
        setTitle(title);
        setDuration(duration);
        setPreview(coverUrl);
        setArtist(artist);
    }
}
