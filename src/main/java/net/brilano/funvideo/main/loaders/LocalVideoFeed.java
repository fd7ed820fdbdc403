/*
 * Lists videos found in a local folder instead of loading them from the network. startLoading()
 * starts a ScanThread that runs scanFolder off the main thread and posts the result back as the
 * single, final page; cancelPending() flags that thread and forgets it. A video is found through
 * the thumbnail image beside it, plus optional JSON audio metadata.
 */
package net.brilano.funvideo.main.loaders;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.brilano.funvideo.api.beans.v2.Audio2;
import net.brilano.funvideo.base.BaseListController;
import net.brilano.funvideo.local.LocalVideo;
import net.brilano.funvideo.utils.CommonUtils;
import net.brilano.funvideo.utils.GsonProvider;
import net.brilano.funvideo.utils.ThreadHelper;

public class LocalVideoFeed extends BaseListController<LocalVideo> {
    private String folder;
    private ScanThread scanThread;

    @Override
    public void cancelPending() {
        super.cancelPending();
        if (scanThread != null) {
            scanThread.cancel();
            scanThread = null;
        }
    }

    @Override
    protected void startLoading() {
        super.startLoading();
        scanThread = new ScanThread();
        scanThread.start();
    }

    class ScanThread extends Thread {
        /**
         * Volatile so that a cancel() made from the main thread is seen by the scan thread.
         */
        private volatile boolean cancelled;

        @Override
        public void run() {
            try {
                final List<LocalVideo> videos = scanFolder(folder);

                // Checked here and again inside the posted Runnable, since cancel() may come after
                // the post but before the main thread runs it.
                if (!cancelled) {
                    ThreadHelper.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            if (!cancelled) {
                                // Marked before delivery so that this one scan is treated as the
                                // last page.
                                markNoMore();
                                onPageLoaded(videos);
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void cancel() {
            cancelled = true;
        }
    }

    /**
     * Returns an empty list when the path is missing, is not a directory or cannot be listed; the
     * order follows File.listFiles, which is not sorted.
     */
    public static List<LocalVideo> scanFolder(String path) {
        List<LocalVideo> videos = new ArrayList<>();
        File folder = new File(path);
        if (folder.exists() && folder.isDirectory()) {
            File[] files = folder.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        String filename = file.getName();
                        // The suffix check is case sensitive, and both suffixes are four
                        // characters long; for photo.jpg the name is photo, so the files sought
                        // are photo-1.mp4 and photo.audio.
                        if (filename.endsWith(".jpg") || filename.endsWith(".png")) {
                            String name = filename.substring(0, filename.length() - 4);
                            File video = videoFile(folder, name);
                            File audio = audioFile(folder, name);
                            if (video.exists()) {
                                LocalVideo localVideo = new LocalVideo(video.getAbsolutePath(),
                                        file.getAbsolutePath());
                                localVideo.setDate(new Date(video.lastModified()));
                                // A missing or unreadable audio file, or JSON that Gson cannot
                                // parse, leaves the audio unset; the video is still added.
                                try {
                                    byte[] audioBytes = CommonUtils.readBytes(audio);
                                    Audio2 audioInfo = GsonProvider.getGson().fromJson(new String(audioBytes), Audio2.class);
                                    localVideo.setAudio(audioInfo);
                                } catch (Exception ignore) {
                                }
                                videos.add(localVideo);
                            }
                        }
                    }
                }
            }
        }
        return videos;
    }

    private static File videoFile(File folder, String name) {
        return new File(folder, name + "-1.mp4");
    }

    private static File audioFile(File folder, String name) {
        return new File(folder, name + ".audio");
    }
}
