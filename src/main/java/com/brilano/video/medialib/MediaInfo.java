package com.brilano.video.medialib;

import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.container.mp4.MovieCreator;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * What an MP4/3GP (or raw AAC) file holds: its container, the codecs of its tracks and its
 * duration in seconds.
 */
public class MediaInfo {

    public enum VideoFormat {MP4, THREEGP, UNKNOWN}

    public enum AudioFormat {AAC, AMR, UNKNOWN}

    public enum VideoCodec {H264, H265, MPEG4, H263, UNKNOWN}

    private VideoFormat videoFormat = VideoFormat.UNKNOWN;
    private AudioFormat audioFormat = AudioFormat.UNKNOWN;
    private VideoCodec videoCodec = VideoCodec.UNKNOWN;
    private double duration;
    private boolean audio;

    public VideoFormat getVideoFormat() {
        return videoFormat;
    }

    public AudioFormat getAudioFormat() {
        return audioFormat;
    }

    public VideoCodec getVideoCodec() {
        return videoCodec;
    }

    /**
     * Length of the longest track, in seconds.
     */
    public double getDuration() {
        return duration;
    }

    public boolean hasAudio() {
        return audio;
    }

    /**
     * Throws when the file is not an ISO media file.
     */
    static MediaInfo read(String path) throws IOException {
        VideoFormat videoFormat = readBrand(path).startsWith("3g") ? VideoFormat.THREEGP : VideoFormat.MP4;
        MediaInfo info = read(MovieCreator.build(path));
        info.videoFormat = videoFormat;
        return info;
    }

    /**
     * The tracks of a movie read already; its container stays UNKNOWN (e.g. raw AAC, which has
     * none).
     */
    static MediaInfo read(Movie movie) throws IOException {
        MediaInfo info = new MediaInfo();
        for (Track track : movie.getTracks()) {
            String type = track.getSampleEntries().get(0).getType();
            double seconds = (double) track.getDuration() / track.getTrackMetaData().getTimescale();
            info.duration = Math.max(info.duration, seconds);
            if ("soun".equals(track.getHandler())) {
                info.audio = true;
                info.audioFormat = "mp4a".equals(type) ? AudioFormat.AAC
                        : type.startsWith("sa") ? AudioFormat.AMR : AudioFormat.UNKNOWN;
            } else if ("vide".equals(track.getHandler())) {
                info.videoCodec = type.startsWith("avc") ? VideoCodec.H264
                        : type.startsWith("hev") || type.startsWith("hvc") ? VideoCodec.H265
                        : "mp4v".equals(type) ? VideoCodec.MPEG4
                        : "s263".equals(type) ? VideoCodec.H263 : VideoCodec.UNKNOWN;
            }
            track.close();
        }
        return info;
    }

    /**
     * The major brand of the leading ftyp box, e.g. "isom" or "3gp4".
     */
    private static String readBrand(String path) throws IOException {
        byte[] head = new byte[12];
        InputStream in = new FileInputStream(path);
        try {
            if (in.read(head) != head.length || !"ftyp".equals(new String(head, 4, 4, "ISO-8859-1"))) {
                throw new IOException("not an ISO media file: " + path);
            }
            return new String(head, 8, 4, "ISO-8859-1");
        } finally {
            in.close();
        }
    }
}
