package net.brilano.musicvideo.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import net.brilano.funvideo.local.LocalVideo;
import net.brilano.musicvideo.MediaStorage;
import net.brilano.musicvideo.api.beans.MyVideo;

public class VideoUtils {

    /**
     * Tells the media scanner about a new video file.
     */
    public static void refreshMedia(Context context, String path) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
    }

    /**
     * The add-title screen's video: the file and its thumbnail, made where missing.
     */
    public static LocalVideo toRecordInfo(MyVideo video) {
        String thumbnail = video.getThumbnail();
        if (thumbnail == null || !new File(thumbnail).exists()) {
            MediaStorage.generateThumbnail(video.getVideoFilePath(), video.getVideoFilePath());
            thumbnail = MediaStorage.getThumbPath(video.getVideoFilePath());
        }
        return new LocalVideo(video.getVideoFilePath(), thumbnail);
    }
}
