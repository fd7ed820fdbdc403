package com.brilano.video.medialib;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import org.mp4parser.muxer.FileDataSourceImpl;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.TrackMetaData;
import org.mp4parser.muxer.WrappingTrack;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.AACTrackImpl;
import org.mp4parser.muxer.tracks.ClippedTrack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;

/**
 * Media work on MP4 files (and songs in raw AAC): info, thumbnails, frames, split, merge and
 * speed-up. Results of merge, getVideoThumb and changeSpeed go to the callback given to the
 * constructor, on the calling thread.
 */
public class MediaApi {

    public interface MediaOperationCallback {
        void mergeSuccess();

        void mergeError();

        void getVideoThumbSuccess(String fileName);

        void getVideoThumbError();

        void transcodeSuccess();

        void transcodeError();

        void crash(Exception e);
    }

    public interface ExtractFrameCallback {
        void onExtractedFrame(Bitmap bitmap, int index, int count, int fps);
    }

    private final MediaOperationCallback callback;
    private volatile boolean terminated;

    public MediaApi() {
        this(null);
    }

    public MediaApi(MediaOperationCallback callback) {
        this.callback = callback;
    }

    /**
     * Null when the file can't be read as MP4/3GP.
     */
    public MediaInfo getMediaInfo(String path) {
        try {
            return MediaInfo.read(path);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Null when the file can't be read as a song (see readSong) or has no audio track.
     */
    public MediaInfo getAudioInfo(String path) {
        try {
            MediaInfo info = isAdts(path) ? MediaInfo.read(readSong(path)) : MediaInfo.read(path);
            return info.hasAudio() ? info : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A song as the app stores it: raw AAC in ADTS frames (.aac) as a movie of its one track, else
     * an MP4/M4A file.
     */
    static Movie readSong(String path) throws IOException {
        if (!isAdts(path)) {
            return MovieCreator.build(path);
        }
        return new Movie(Collections.<Track>singletonList(new AACTrackImpl(new FileDataSourceImpl(path))));
    }

    /**
     * Whether the file starts with an ADTS header: the 12-bit sync word 0xFFF, then the version
     * bit and layer 00 (MP3 frames share the sync word but not the layer).
     */
    private static boolean isAdts(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            return in.read() == 0xFF && (in.read() & 0xF6) == 0xF0;
        } finally {
            in.close();
        }
    }

    /**
     * Writes the first frame of the video as a JPEG to thumbPath.
     */
    public void getVideoThumb(String videoPath, String thumbPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        boolean ok = false;
        try {
            retriever.setDataSource(videoPath);
            Bitmap bitmap = retriever.getFrameAtTime(0);
            if (bitmap != null) {
                FileOutputStream out = new FileOutputStream(thumbPath);
                try {
                    ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } finally {
                    out.close();
                }
            }
        } catch (Exception e) {
            ok = false;
        } finally {
            release(retriever);
        }
        if (callback != null) {
            if (ok) {
                callback.getVideoThumbSuccess(thumbPath);
            } else {
                callback.getVideoThumbError();
            }
        }
    }

    /**
     * Hands one frame every stepSeconds to frameCallback, until the end or a call to terminate().
     * fps is the video's frame rate, 0 when unknown. Each frame is also saved as a JPEG in the
     * temp directory and its path given to getVideoThumbSuccess.
     */
    public void extractFrames(String path, double stepSeconds, ExtractFrameCallback frameCallback) {
        terminated = false;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            long durationMs = parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            long frameCount = parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT));
            int fps = durationMs > 0 ? (int) Math.round(frameCount * 1000.0 / durationMs) : 0;
            int count = (int) Math.ceil(durationMs / 1000.0 / stepSeconds);
            for (int i = 0; i < count && !terminated; i++) {
                Bitmap bitmap = retriever.getFrameAtTime((long) (i * stepSeconds * 1000000),
                        MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                frameCallback.onExtractedFrame(bitmap, i, count, fps);
                if (bitmap != null && callback != null) {
                    File file = new File(System.getProperty("java.io.tmpdir"), new File(path).getName() + "_" + i + ".jpg");
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    } finally {
                        out.close();
                    }
                    callback.getVideoThumbSuccess(file.getPath());
                }
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.crash(e);
            }
        } finally {
            release(retriever);
        }
    }

    /**
     * Copies durationSeconds from startSeconds into outputPath, starting at the key frame at or
     * before startSeconds. Returns 0 on success, -1 on failure.
     */
    public int splitVideo(String inputPath, String outputPath, double startSeconds, double durationSeconds) {
        try {
            Movie movie = MovieCreator.build(inputPath);
            for (Track track : movie.getTracks()) {
                if ("vide".equals(track.getHandler())) {
                    startSeconds = syncTimeBefore(track, startSeconds);
                }
            }
            Movie out = new Movie();
            for (Track track : movie.getTracks()) {
                out.addTrack(clip(track, startSeconds, durationSeconds));
            }
            write(out, outputPath);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Puts the video tracks of videoPath together with the audio of audioPath, cut to the video's
     * length, into outputPath. Without audioPath the video's own tracks are copied.
     */
    public void merge(String videoPath, String audioPath, String outputPath) {
        try {
            Movie video = MovieCreator.build(videoPath);
            Movie out = new Movie();
            double seconds = 0;
            for (Track track : video.getTracks()) {
                if (audioPath == null || "vide".equals(track.getHandler())) {
                    out.addTrack(track);
                    seconds = Math.max(seconds, (double) track.getDuration() / track.getTrackMetaData().getTimescale());
                }
            }
            if (audioPath != null) {
                for (Track track : readSong(audioPath).getTracks()) {
                    if ("soun".equals(track.getHandler())) {
                        out.addTrack(clip(track, 0, seconds));
                    }
                }
            }
            write(out, outputPath);
            if (callback != null) {
                callback.mergeSuccess();
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.crash(e);
                callback.mergeError();
            }
        }
    }

    /**
     * Writes inputPath to outputPath played speed times faster (every track's clock runs faster).
     * Returns 0 on success, -1 on failure.
     */
    public int changeSpeed(String inputPath, String outputPath, final float speed) {
        terminated = false;
        try {
            Movie out = new Movie();
            for (Track track : MovieCreator.build(inputPath).getTracks()) {
                final TrackMetaData metaData = (TrackMetaData) track.getTrackMetaData().clone();
                metaData.setTimescale(Math.round(metaData.getTimescale() * (double) speed));
                out.addTrack(new WrappingTrack(track) {
                    @Override
                    public TrackMetaData getTrackMetaData() {
                        return metaData;
                    }
                });
            }
            if (terminated) {
                throw new IOException("transcode terminated");
            }
            write(out, outputPath);
            if (callback != null) {
                callback.transcodeSuccess();
            }
            return 0;
        } catch (Exception e) {
            if (callback != null) {
                callback.transcodeError();
            }
            return -1;
        }
    }

    /**
     * Stops a running frame extraction or speed-up before its next step.
     */
    public void terminate() {
        terminated = true;
    }

    static Track clip(Track track, double startSeconds, double durationSeconds) {
        return new ClippedTrack(track, sampleAt(track, startSeconds), sampleAt(track, startSeconds + durationSeconds));
    }

    static void write(Movie movie, String outputPath) throws IOException {
        try {
            FileOutputStream out = new FileOutputStream(outputPath);
            try {
                new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
            } finally {
                out.close();
            }
        } finally {
            for (Track track : movie.getTracks()) {
                track.close();
            }
        }
    }

    /**
     * Index of the first sample starting at or after seconds.
     */
    private static long sampleAt(Track track, double seconds) {
        long[] durations = track.getSampleDurations();
        double timescale = track.getTrackMetaData().getTimescale();
        double time = 0;
        for (int i = 0; i < durations.length; i++) {
            if (time >= seconds) {
                return i;
            }
            time += durations[i] / timescale;
        }
        return durations.length;
    }

    /**
     * Start time of the last sync sample starting at or before seconds.
     */
    private static double syncTimeBefore(Track track, double seconds) {
        long[] sync = track.getSyncSamples();
        if (sync == null || sync.length == 0) {
            return seconds;
        }
        long[] durations = track.getSampleDurations();
        double timescale = track.getTrackMetaData().getTimescale();
        double time = 0;
        double result = 0;
        int s = 0;
        for (int i = 0; i < durations.length && time <= seconds; i++) {
            if (s < sync.length && sync[s] == i + 1) {
                result = time;
                s++;
            }
            time += durations[i] / timescale;
        }
        return result;
    }

    private static long parseLong(String value) {
        return value == null ? 0 : Long.parseLong(value);
    }

    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
            // already released
        }
    }
}
