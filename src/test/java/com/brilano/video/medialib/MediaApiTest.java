/*
 * Tests MediaApi's media info, splitting and merging on small MP4 files written into a temporary
 * folder. track builds in-memory tracks in which each sample is one byte holding its own index.
 * After a file is written and parsed back with MovieCreator, firstSample shows which sample a cut
 * began at, and the sample count shows how long the cut is. mp4 writes tracks through
 * MediaApi.write itself, and trackOf picks a track back out by handler. The merge test records the
 * callbacks the API reports.
 */
package com.brilano.video.medialib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mp4parser.boxes.sampleentry.AudioSampleEntry;
import org.mp4parser.boxes.sampleentry.SampleEntry;
import org.mp4parser.boxes.sampleentry.VisualSampleEntry;
import org.mp4parser.muxer.AbstractTrack;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Sample;
import org.mp4parser.muxer.SampleImpl;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.TrackMetaData;
import org.mp4parser.muxer.container.mp4.MovieCreator;

/**
 * Small MP4 files made here: an H.264 video track of 100 ms samples with a key frame every second,
 * and an AAC track of 50 ms samples; each sample holds its own index.
 */
public class MediaApiTest {

    /**
     * JUnit creates the folder before each test and deletes it afterwards, so files do not carry
     * over from one test to the next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Timescale 1000 makes durations milliseconds: 20 video samples of 100 give 2 s, and 40 audio
     * samples of 50 give 2 s too. sync lists key frames by 1-based sample number, and null marks
     * every sample as a key frame, as in MP4.
     */
    public static Track track(final String handler, int count, final long duration, final long[] sync) {
        final SampleEntry entry = handler.equals("vide") ? new VisualSampleEntry("avc1") : new AudioSampleEntry("mp4a");
        final List<Sample> samples = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Each sample's byte is its index cast to byte, which reads back as the index only up
            // to 127; the tracks here have at most 100 samples.
            samples.add(new SampleImpl(ByteBuffer.wrap(new byte[]{(byte) i}), entry));
        }
        final long[] durations = new long[count];
        Arrays.fill(durations, duration);
        final TrackMetaData meta = new TrackMetaData();
        meta.setTimescale(1000);
        return new AbstractTrack(handler) {
            public List<SampleEntry> getSampleEntries() { return Collections.singletonList(entry); }
            public long[] getSampleDurations() { return durations; }
            public TrackMetaData getTrackMetaData() { return meta; }
            public String getHandler() { return handler; }
            public List<Sample> getSamples() { return samples; }
            public long[] getSyncSamples() { return sync; }
            public void close() { }
        };
    }

    /** Raw AAC as the app stores songs: silent 44.1 kHz mono ADTS frames of 1024 samples. */
    public static byte[] adts(int frames) {
        // Writes the same 11-byte frame back to back; per the doc comment each frame is 1024
        // samples at 44.1 kHz, so 100 frames last 100 × 1024 / 44100 ≈ 2.32 s.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < frames; i++) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xF1, 0x50, 0x40, 0x01, 0x7F, (byte) 0xFC, 0, 0, 0, 7}, 0, 11);
        }
        return out.toByteArray();
    }

    String mp4(String name, Track... tracks) throws Exception {
        Movie movie = new Movie();
        for (Track t : tracks) movie.addTrack(t);
        String path = new File(folder.getRoot(), name).getPath();
        MediaApi.write(movie, path);
        return path;
    }

    public static Track trackOf(String path, String handler) throws Exception {
        // Returns the first track with the given handler, or null if the file has none.
        for (Track t : MovieCreator.build(path).getTracks()) {
            if (t.getHandler().equals(handler)) return t;
        }
        return null;
    }

    static int firstSample(Track t) {
        // Reads byte 0 of the first sample, which is the index that track gave it.
        return t.getSamples().get(0).asByteBuffer().get(0);
    }

    @Test
    public void infoOfVideoAudioAndOtherFiles() throws Exception {
        MediaApi api = new MediaApi();
        // Two seconds of video with key frames at samples 1 and 11, i.e. at 0 s and 1 s, plus two
        // seconds of audio.
        String clip = mp4("clip.mp4", track("vide", 20, 100, new long[]{1, 11}), track("soun", 40, 50, null));
        MediaInfo info = api.getMediaInfo(clip);
        assertEquals(MediaInfo.VideoFormat.MP4, info.getVideoFormat());
        assertEquals(MediaInfo.VideoCodec.H264, info.getVideoCodec());
        assertEquals(MediaInfo.AudioFormat.AAC, info.getAudioFormat());
        // Both tracks last 2 s (20 × 100 ms and 40 × 50 ms), so the expected duration is 2.0.
        assertEquals(2.0, info.getDuration(), 0.001);
        assertTrue(info.hasAudio());

        String silent = mp4("silent.mp4", track("vide", 20, 100, new long[]{1, 11}));
        assertFalse(api.getMediaInfo(silent).hasAudio());
        assertNull(api.getAudioInfo(silent));
        // The file has an .mp4 name but plain text content, and getMediaInfo is expected to return
        // null for it.
        File text = folder.newFile("notes.mp4");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not a video at all".getBytes());
        }
        assertNull(api.getMediaInfo(text.getPath()));
    }

    @Test
    public void splitStartsAtTheKeyFrameBefore() throws Exception {
        String clip = mp4("clip.mp4", track("vide", 20, 100, new long[]{1, 11}), track("soun", 40, 50, null));
        String part = new File(folder.getRoot(), "part.mp4").getPath();
        // Asks for 0.5 s starting at 1.25 s; 0 is the success result.
        assertEquals(0, new MediaApi().splitVideo(clip, part, 1.25, 0.5));
        Track video = trackOf(part, "vide");
        // from the key frame at 1 s (sample 10) for half a second
        assertEquals(10, firstSample(video));
        // Five 100 ms samples make up 0.5 s from the key frame, i.e. samples 10 to 14.
        assertEquals(5, video.getSamples().size());
        Track audio = trackOf(part, "soun");
        // Audio starts at the same time as the video: 1.0 s / 50 ms is sample 20, and 0.5 s / 50
        // ms is 10 samples.
        assertEquals(20, firstSample(audio));
        assertEquals(10, audio.getSamples().size());

        // A missing source gives -1 instead of an exception.
        assertEquals(-1, new MediaApi().splitVideo(folder.getRoot() + "/missing.mp4", part, 0, 1));
    }

    @Test
    public void mergeCutsTheMusicToTheVideo() throws Exception {
        final List<String> calls = new ArrayList<>();
        // The adapter's callbacks append to calls in order, so the test can check that each merge
        // reports exactly one outcome and which one.
        MediaApi api = new MediaApi(new net.brilano.funvideo.recorder.MediaCallbackAdapter() {
            public void mergeSuccess() { calls.add("success"); }
            public void mergeError() { calls.add("error"); }
            public void crash(Exception e) { }
        });
        String take = mp4("take.mp4", track("vide", 20, 100, new long[]{1, 11}), track("soun", 40, 50, null));
        // The music runs 100 × 50 ms = 5 s, longer than the 2 s take.
        String music = mp4("music.mp4", track("soun", 100, 50, null));
        String out = new File(folder.getRoot(), "out.mp4").getPath();
        api.merge(take, music, out);
        assertEquals(Arrays.asList("success"), calls);
        MediaInfo info = api.getMediaInfo(out);
        assertEquals(2.0, info.getDuration(), 0.001);
        // The sound is cut to the video's length: 2 s / 50 ms = 40 samples.
        assertEquals(40, trackOf(out, "soun").getSamples().size());
        // Only one audio track is left in the output, not both the take's and the music's.
        assertEquals(1, MovieCreator.build(out).getTracks().stream().filter(t -> t.getHandler().equals("soun")).count());

        // a song in raw AAC, as downloaded (.aac): 100 frames, 2.3 s
        File song = folder.newFile("song.aac");
        try (FileOutputStream raw = new FileOutputStream(song)) {
            raw.write(adts(100));
        }
        String withSong = new File(folder.getRoot(), "with-song.mp4").getPath();
        api.merge(take, song.getPath(), withSong);
        // The tolerance is one AAC frame, 1024 / 44100 ≈ 23 ms, because raw frames can be cut only
        // at frame edges: 2 s falls between the end of frame 86 (≈1.997 s) and frame 87 (≈2.020
        // s).
        assertEquals(2.0, api.getMediaInfo(withSong).getDuration(), 1024 / 44100.0);
        // The output holds the video track first, then one sound track.
        assertEquals(Arrays.asList("vide", "soun"), MovieCreator.build(withSong).getTracks().stream().map(Track::getHandler).collect(Collectors.toList()));

        api.merge(folder.getRoot() + "/missing.mp4", music, out);
        // A missing take reports mergeError after the two earlier successes, rather than throwing.
        assertEquals(Arrays.asList("success", "success", "error"), calls);
    }
}
