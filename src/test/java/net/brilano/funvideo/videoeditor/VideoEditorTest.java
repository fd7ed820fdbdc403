/*
 * Checks under Robolectric how VideoEditorActivity handles the file named by its "videoPath"
 * extra. A text file with an .mp4 name must show the open-error toast and finish the activity. A
 * 30 s MP4 built in memory with mp4parser must be cut to its first 20 s and shown as "20S". On the
 * right action-bar button, the cut file must be passed to RecordAddTitleActivity as a LocalVideo.
 */
package net.brilano.funvideo.videoeditor;

import static com.brilano.video.medialib.MediaApiTest.track;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;

import com.brilano.video.medialib.MediaApi;

import java.io.File;
import java.io.FileOutputStream;

import net.brilano.funvideo.AppTest;
import net.brilano.funvideo.R;
import net.brilano.funvideo.local.LocalVideo;
import net.brilano.funvideo.recorder.RecordAddTitleActivity;

import org.junit.Test;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class VideoEditorTest extends AppTest {

    @Test
    public void aFileThatIsNoVideoGivesTheOpenError() throws Exception {
        // The .mp4 suffix is there so the name alone looks like a video while the bytes are plain
        // text.
        File text = File.createTempFile("notes", ".mp4");
        java.nio.file.Files.write(text.toPath(), "not a video".getBytes("UTF-8"));
        VideoEditorActivity editor = Robolectric.buildActivity(VideoEditorActivity.class,
                new Intent().putExtra("videoPath", text.getPath())).setup().get();
        assertEquals(editor.getString(R.string.open_video_file_error), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void aLongVideoIsCutToItsFirstTwentySecondsForTheTitleScreen() throws Exception {
        // a 30 s video from another app, a key frame every second
        long[] sync = new long[30];
        // MP4 sync sample numbers are 1-based, so i = 0, 1, ..., 29 gives 1, 11, ..., 291: one key
        // frame every ten samples.
        for (int i = 0; i < 30; i++) sync[i] = 1 + 10 * i;
        Movie movie = new Movie();
        movie.addTrack(track("vide", 300, 100, sync));
        // A null sync table marks the sound track, where every sample counts as a sync sample.
        movie.addTrack(track("soun", 600, 50, null));
        File video = File.createTempFile("holiday", ".mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // The try closes the stream, so the whole file is written before the activity opens
            // it.
            new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
        }
        // Robolectric's player only plays sources registered this way; 30000 is the duration and 0
        // the preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(30000, 0));
        Intent intent = new Intent().putExtra("videoPath", video.getPath());
        VideoEditorActivity editor = Robolectric.buildActivity(VideoEditorActivity.class, intent).setup().get();
        assertFalse(editor.isFinishing());
        // the first frame of the cut, as the phone's retriever would give it
        String cut = ReflectionHelpers.getField(editor, "outputVideoPath");
        // Robolectric's retriever only returns frames added for that path and time, so the frame
        // at 0 is registered for the cut file.
        ShadowMediaMetadataRetriever.addFrame(cut, 0, Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888));
        assertEquals("20S", ((android.widget.TextView) editor.findViewById(R.id.duration_text)).getText().toString());
        editor.findViewById(R.id.action_bar_right).performClick();
        // Clicking only starts the work; the test goes on once an activity start has been
        // recorded.
        waitFor("title screen", () -> shadowOf(editor).peekNextStartedActivity() != null);
        // Unlike peek, this removes the intent from the shadow's queue.
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(RecordAddTitleActivity.class.getName(), next.getComponent().getClassName());
        LocalVideo result = (LocalVideo) next.getSerializableExtra("localVideo");
        assertEquals(cut, result.getPath());
        // The file handed on is the cut itself: MediaApi reads back 20 s for it, within 0.001.
        assertEquals(20.0, new MediaApi().getMediaInfo(cut).getDuration(), 0.001);
    }
}
