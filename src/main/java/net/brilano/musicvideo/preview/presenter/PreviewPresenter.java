package net.brilano.musicvideo.preview.presenter;

import com.prirovik.zenutilis.log.ErrorLogger;

import org.mp4parser.muxer.FileDataSourceImpl;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.ClippedTrack;
import org.mp4parser.muxer.tracks.MP3TrackImpl;

import java.io.File;
import java.io.FileOutputStream;

import net.brilano.musicvideo.api.beans.Audio;
import net.brilano.musicvideo.api.beans.MyVideo;
import net.brilano.musicvideo.preview.view.MergeCallback;
import net.brilano.musicvideo.utils.ThreadUtils;

/**
 * Puts the picked music under a silent recorded video, cut to the video's length.
 */
public class PreviewPresenter {

    private final MergeCallback callback;

    public PreviewPresenter(MergeCallback callback) {
        this.callback = callback;
    }

    public void showPreview(final Audio audio, final MyVideo video) {
        if (audio == null) {
            callback.onMergeFinished(true, video);
            return;
        }
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                MyVideo result = null;
                try {
                    result = merge(audio.getDownloadPath(), video);
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
                final MyVideo merged = result;
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onMergeFinished(merged != null, merged != null ? merged : video);
                    }
                });
            }
        });
    }

    private MyVideo merge(String audioPath, MyVideo video) throws Exception {
        Movie videoMovie = MovieCreator.build(video.getVideoFilePath());
        Movie movie = new Movie();
        double seconds = 0;
        for (Track track : videoMovie.getTracks()) {
            if ("vide".equals(track.getHandler())) {
                movie.addTrack(track);
                seconds = (double) track.getDuration() / track.getTrackMetaData().getTimescale();
            }
        }
        Track audio = null;
        if (audioPath.toLowerCase().endsWith(".mp3")) {
            audio = new MP3TrackImpl(new FileDataSourceImpl(audioPath));
        } else {
            for (Track track : MovieCreator.build(audioPath).getTracks()) {
                if ("soun".equals(track.getHandler())) {
                    audio = track;
                }
            }
        }
        if (audio != null) {
            movie.addTrack(clip(audio, seconds));
        }
        File output = new File(new File(video.getVideoFilePath()).getParentFile(),
                "music_" + new File(video.getVideoFilePath()).getName());
        FileOutputStream out = new FileOutputStream(output);
        try {
            new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
        } finally {
            out.close();
        }
        MyVideo merged = new MyVideo();
        merged.setVideoFilePath(output.getAbsolutePath());
        return merged;
    }

    // The samples from the start that fit in the given seconds.
    private Track clip(Track track, double seconds) {
        long limit = (long) (seconds * track.getTrackMetaData().getTimescale());
        long[] durations = track.getSampleDurations();
        long time = 0;
        int count = 0;
        while (count < durations.length && time + durations[count] <= limit) {
            time += durations[count];
            count++;
        }
        return new ClippedTrack(track, 0, count);
    }
}
