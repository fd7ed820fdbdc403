package net.brilano.musicvideo.api.beans;

/**
 * Audio of a file on the device: it is already downloaded, at its own path.
 */
public class LocalAudio extends Audio {

    public LocalAudio(String path, String title, int duration, String coverUrl, String artist) {
        TypedData audioFile = new TypedData();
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
