package net.brilano.musicvideo.api.beans;

import net.brilano.funvideo.api.beans.v2.Audio2;

/**
 * Audio2 as the video maker uses it, with the path of the file once it is on the device.
 */
public class Audio extends Audio2 {
    private String downloadPath;

    public String getDownloadPath() {
        return downloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }
}
