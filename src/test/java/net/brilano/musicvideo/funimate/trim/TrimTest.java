/*
 * Checks that a phone video opened in TrimActivity reaches EffectActivity as separate frames and
 * sound. The test builds a 4 s MP4 with mp4parser and registers 12 retriever frames for it. After
 * "next", it reads the state that TrimActivity left in the EffectManager singleton: the frame
 * count, the duration and the length of the extracted sound file.
 */
package net.brilano.musicvideo.funimate.trim;

import static com.brilano.video.medialib.MediaApiTest.track;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.TextView;

import com.brilano.video.medialib.MediaApi;

import java.io.File;
import java.io.FileOutputStream;

import net.brilano.funvideo.AppTest;
import net.brilano.funvideo.R;
import net.brilano.musicvideo.api.beans.MyVideo;
import net.brilano.musicvideo.effect.EffectActivity;
import net.brilano.musicvideo.effect.data.EffectManager;

import org.junit.Test;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

public class TrimTest extends AppTest {

    @Test
    public void aPickedVideoGoesToTheEffectsAsFramesAndItsOwnSound() throws Exception {
        // a 4 s video with sound, and the frames the phone's retriever gives at 3 a second
        Movie movie = new Movie();
        // Sync samples 1, 11, 21 and 31 give four key frames, ten samples apart.
        movie.addTrack(track("vide", 40, 100, new long[]{1, 11, 21, 31}));
        movie.addTrack(track("soun", 80, 50, null));
        File video = File.createTempFile("walk", ".mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
        }
        for (int i = 0; i < 12; i++) {
            // i / 3 seconds in microseconds, cut to a long: i = 1 gives 333333 and i = 11 gives
            // 3666666, so 12 frames cover 0 to just under 4 s.
            ShadowMediaMetadataRetriever.addFrame(video.getPath(), (long) ((double) i / 3 * 1000000),
                    Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MyVideo picked = new MyVideo();
        picked.setVideoFilePath(video.getPath());
        // as VideoMainActivity opens it for a video picked on the phone
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrimActivity.class).putExtra("MY_VIDEO", picked);
        TrimActivity trim = Robolectric.buildActivity(TrimActivity.class, intent).setup().get();
        // The label shows the whole 4 s of the picked file, so nothing is cut before "next".
        assertEquals("TOTAL: 4S", ((TextView) trim.findViewById(R.id.durationText)).getText().toString());

        trim.findViewById(R.id.next).performClick();
        // The work after the click runs on; the test goes on once an activity start is recorded.
        waitFor("effects", () -> shadowOf(trim).peekNextStartedActivity() != null);
        assertEquals(EffectActivity.class.getName(), shadowOf(trim).getNextStartedActivity().getComponent().getClassName());
        // EffectManager is a singleton, so what the trim produced is read here after TrimActivity
        // is done with it.
        EffectManager effects = EffectManager.getInstance();
        // Exactly one frame is kept for each of the 12 registered in the retriever.
        assertEquals(12, effects.getFrames().size());
        // 4000 is the 4 s video in thousandths of a second.
        assertEquals(4000, effects.getDuration());
        // the video's own sound, cut to the same 4 s
        MediaApi api = new MediaApi();
        // The sound file is read back with MediaApi; 0.001 is the allowed error on 4.0.
        assertEquals(4.0, api.getAudioInfo(effects.getAudio().getDownloadPath()).getDuration(), 0.001);
    }
}
