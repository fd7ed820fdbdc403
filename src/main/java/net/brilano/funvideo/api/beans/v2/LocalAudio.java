package net.brilano.funvideo.api.beans.v2;

/**
 * Audio of a file on the device; its audio file is the path.
 */
public class LocalAudio extends Audio2 {

    public LocalAudio(String path, String title, int duration, String coverUrl, String artist) {
        TypedData2 audioFile = new TypedData2();
        audioFile.setType("type.local");
        audioFile.setUri(path);
        setAudioFile(audioFile);
        setTitle(title);
        setDuration(duration);
        setPreview(coverUrl);
        setArtist(artist);
    }
}
