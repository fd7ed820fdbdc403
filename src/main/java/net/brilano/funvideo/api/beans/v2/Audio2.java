/*
 * A server audio track: title, artist, duration, preview image, a reference to its audio file, and
 * a download URL and waveform that are read from responses but never set here.
 */
package net.brilano.funvideo.api.beans.v2;

public class Audio2 extends TypedData2 {
    private String title;
    private String artist;
    private int duration;
    private String preview;
    /**
     * A typed reference, a type and a URI, to the file resource rather than the file data itself.
     */
    private TypedData2 audioFile;
    private String downloadUrl;
    private String waveform;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public TypedData2 getAudioFile() {
        return audioFile;
    }

    public void setAudioFile(TypedData2 audioFile) {
        this.audioFile = audioFile;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getWaveform() {
        return waveform;
    }
}
