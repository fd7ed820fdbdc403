/*
 * Builds an audio-only MP4 from the video's sound tracks, each clipped to the time window with
 * MediaApi.clip and written with MediaApi.write.
 */
package com.brilano.video.medialib;

import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.container.mp4.MovieCreator;

import java.io.IOException;

/**
 * Cuts the sound of an MP4 video into an audio-only MP4 file.
 */
public class Mp4Convertor {

    public void convert(String videoPath, String audioPath, double startSeconds, double durationSeconds) throws IOException {
        Movie out = new Movie();
        Movie source = MovieCreator.build(videoPath);
        try {
            for (Track track : source.getTracks()) {
                if ("soun".equals(track.getHandler())) {
                    out.addTrack(MediaApi.clip(track, startSeconds, durationSeconds));
                }
            }
            // Throwing here, before write opens audioPath, leaves no output file when the video
            // has no sound.
            if (out.getTracks().isEmpty()) {
                throw new IOException("no audio track in " + videoPath);
            }
            MediaApi.write(out, audioPath);
        } finally {
            // Runs even when clipping or writing throws, and also closes the video tracks that
            // were never added to out.
            for (Track track : source.getTracks()) {
                track.close();
            }
        }
    }
}
