/*
 * Runs the app's real path to the record tab before each test: LoadingActivity, then
 * MainActivity's add button, then VideoMainActivity. Each test clicks a VideoMainActivity button
 * by its label, builds the started activity from the captured intent and feeds that activity's
 * result back with receiveResult. This mimics the hand-over between screens that the system would
 * do. The tests cover server music, a phone song, photos, phone videos and the ad button. The
 * helpers find views by walking the view tree. addMedia inserts MediaStore rows and creates the
 * parent folder of the path the provider assigns, so the test can then write the file.
 */
package net.brilano.musicvideo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import com.brilano.video.medialib.MediaApi;
import com.brilano.video.medialib.MediaApiTest;
import com.brilano.video.medialib.MediaInfo;

import net.brilano.funvideo.AppTest;
import net.brilano.funvideo.R;
import net.brilano.funvideo.api.beans.v2.Audio2;
import net.brilano.funvideo.blocking.SessionManager;
import net.brilano.funvideo.loading.activities.LoadingActivity;
import net.brilano.funvideo.main.activities.MainActivity;
import net.brilano.funvideo.player.SafeVideoPlayer;
import net.brilano.funvideo.recorder.NewRecordActivity;
import net.brilano.funvideo.recorder.RecorderPresenter;
import net.brilano.musicvideo.api.beans.Audio;
import net.brilano.musicvideo.api.beans.MyVideo;
import net.brilano.musicvideo.music.MusicActivity;
import net.brilano.musicvideo.funimate.trim.TrimActivity;
import net.brilano.musicvideo.photo.editvideo.EditVideoActivity;
import net.brilano.musicvideo.photo.editvideo.widgets.RecordingDialog;
import net.brilano.musicvideo.preview.PreviewActivity;
import net.brilano.musicvideo.videos.VideosActivity;
import net.brilano.musicvideo.photo.pickphoto.PhotoActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class VideoMainTest extends AppTest {
    /**
     * Set by openRecordTab before each test; click and addMedia depend on it.
     */
    private VideoMainActivity main;

    @Before
    public void openRecordTab() {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // Both must hold: LoadingActivity has started the next screen and SessionManager has a
        // session, which MainActivity then works with.
        waitFor("startup", () -> shadowOf(loading).peekNextStartedActivity() != null
                && SessionManager.getInstance().getSession() != null);
        // MainActivity is built from the exact intent LoadingActivity started, so it gets the same
        // extras.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, shadowOf(loading).getNextStartedActivity()).setup().get();
        home.findViewById(R.id.add).performClick();
        main = Robolectric.buildActivity(VideoMainActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /**
     * Relies on the layout: the second child of the content root's first child holds the buttons,
     * and each of them must be a TextView or the cast throws. Every button whose text equals the
     * string is clicked. The method returns the intent started, or null if no click started one.
     */
    private Intent click(int text) {
        ViewGroup buttons = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        buttons = (ViewGroup) buttons.getChildAt(1);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (((TextView) buttons.getChildAt(i)).getText().toString().equals(main.getString(text))) {
                buttons.getChildAt(i).performClick();
            }
        }
        // Taking the intent removes it from the shadow's queue, so a later call does not return
        // the same intent again.
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Depth-first search for the first ListView that isShown, meaning it and all its ancestors are
     * visible; lists on hidden tabs are skipped. Returns null when no such list exists.
     */
    private static ListView list(View root) {
        if (root instanceof ListView && root.isShown()) return (ListView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ListView l = list(((ViewGroup) root).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    /**
     * Depth-first; the search stops at the first matching TextView whose performClick returns
     * true, which happens only if a click listener ran. Returns false when no matching view
     * handled the click.
     */
    private static boolean clickText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root.performClick();
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (clickText(((ViewGroup) root).getChildAt(i), text)) return true;
        }
        return false;
    }

    private static void clickRow(Activity activity, String text) {
        // The check is retried until a visible list has a row starting with the text. This covers
        // lists still loading or replaced after the previous click.
        waitFor(text, () -> {
            ListView l = list(activity.getWindow().getDecorView());
            for (int i = 0; l != null && i < l.getCount(); i++) {
                // Compares by prefix, so "clip" matches a row whose text goes on after the name.
                // Each row view must be a TextView.
                if (((TextView) l.getChildAt(i)).getText().toString().startsWith(text)) {
                    // Calls the list's item-click listener for position i, as a tap would.
                    shadowOf(l).performItemClick(i);
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void pickedMusicIsDownloadedAndRecordedTo() {
        Intent pick = click(R.string.video_maker_pick_music);
        MusicActivity music = Robolectric.buildActivity(MusicActivity.class, pick).setup().get();
        // The category row is clicked first; its songs then appear in a list that the second
        // clickRow waits for.
        clickRow(music, "Movie lines");
        clickRow(music, "Famous Line");
        // MusicActivity finishes once the download is done and its result is set.
        waitFor("download", music::isFinishing);
        Intent result = shadowOf(music).getResultIntent();
        // Delivers MusicActivity's result to main as the answer to the pick intent, which then
        // starts the record screen.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, result);
        Intent record = shadowOf(main).getNextStartedActivity();
        assertEquals(NewRecordActivity.class.getName(), record.getComponent().getClassName());
        // The song reaches NewRecordActivity as a serialized Audio under the ":Audio" extra.
        Audio audio = (Audio) record.getSerializableExtra(":Audio");
        assertEquals("Famous Line", audio.getTitle());
        assertTrue(new File(audio.getDownloadPath()).length() > 0);
        // the server's song is AAC, as the recording is merged with it
        assertEquals(MediaInfo.AudioFormat.AAC, new MediaApi().getAudioInfo(audio.getDownloadPath()).getAudioFormat());
    }

    @Test
    public void aSongOfThePhoneIsRecordedToAsItIs() throws Exception {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.Media.TITLE, "Mine");
        row.put(MediaStore.Audio.Media.DISPLAY_NAME, "mine.aac");
        row.put(MediaStore.Audio.Media.MIME_TYPE, "audio/aac");
        row.put(MediaStore.Audio.AudioColumns.IS_MUSIC, 1);
        // addMedia returns the path the provider assigned to the row; the file itself is written
        // just below.
        File song = addMedia(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
        try (FileOutputStream out = new FileOutputStream(song)) {
            // The song's bytes come from MediaApiTest.adts(100), matching the audio/aac MIME type
            // of the row.
            out.write(MediaApiTest.adts(100));
        }
        Intent pick = click(R.string.video_maker_pick_music);
        MusicActivity music = Robolectric.buildActivity(MusicActivity.class, pick).setup().get();
        // Switches MusicActivity to the phone's own songs.
        clickText(music.getWindow().getDecorView(), "Local");
        clickRow(music, "Mine");
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(music).getResultIntent());
        // the record screen opens with the song's own file in its player, asking the server nothing
        NewRecordActivity record = Robolectric.buildActivity(NewRecordActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The presenter is a private field of the fragment tagged "OpenGlRecord", so reflection
        // reaches it.
        RecorderPresenter presenter = ReflectionHelpers.getField(record.getSupportFragmentManager().findFragmentByTag("OpenGlRecord"), "presenter");
        assertEquals(song.getPath(), ReflectionHelpers.<SafeVideoPlayer>getField(presenter, "audioPlayer").getPath());
        assertEquals(song.getPath(), presenter.getAudioPath());
    }

    @Test
    public void adButtonOpensTheStorePage() {
        // The ad button starts a VIEW intent at the store page, not an activity of the app.
        Intent store = click(R.string.video_maker_ad);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.prirovik.musicvideo", store.getDataString());
    }

    /**
     * Rows get RELATIVE_PATH DCIM/Camera/; the provider derives the file path from it and the
     * display name.
     */
    private File addMedia(Uri table, String name, String mime) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        row.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        row.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/Camera/");
        return addMedia(table, row);
    }

    private File addMedia(Uri table, ContentValues row) {
        // The provider assigns the file's path, read back from the DATA column. Images.Media.DATA
        // is the same "_data" column for the audio and video tables too. The query is expected to
        // return a row, since moveToFirst is not checked.
        Uri uri = main.getContentResolver().insert(table, row);
        Cursor c = main.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        c.moveToFirst();
        File file = new File(c.getString(0));
        c.close();
        // Creates the parent folder of that path, so that callers can open a FileOutputStream on
        // it.
        file.getParentFile().mkdirs();
        return file;
    }

    private void addPhoto(String name) throws Exception {
        File file = addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, name, "image/jpeg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 64 x 64 image, stored as a JPEG at quality 90, makes the file a readable
            // photo.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    public void photosMakeAVideo() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        addPhoto("one.jpg");
        addPhoto("two.jpg");
        Intent pick = click(R.string.video_maker_photos);
        PhotoActivity photos = Robolectric.buildActivity(PhotoActivity.class, pick).setup().get();
        GridView grid = (GridView) photos.findViewById(R.id.photo_list_container).findViewById(R.id.photo_list);
        // Photos load asynchronously; the grid is ready once both inserted photos are listed.
        waitFor("photos", () -> grid.getAdapter().getCount() == 2);
        shadowOf(grid).performItemClick(0);
        // Both photos are selected, in this order.
        shadowOf(grid).performItemClick(1);
        // The "next" text sits in the title bar, so the search starts there.
        clickText(photos.findViewById(R.id.title_bar), photos.getString(R.string.photo_pick_photo_next));
        Intent edit = shadowOf(photos).getNextStartedActivity();
        EditVideoActivity editor = Robolectric.buildActivity(EditVideoActivity.class, edit).setup().get();
        // the preview shows its first pair of photos (Glide)
        ImageView current = (ImageView) editor.findViewById(R.id.current_photo);
        ImageView next = (ImageView) editor.findViewById(R.id.next_photo);
        // The test goes on once both image views have a drawable.
        waitFor("photos shown", () -> current.getDrawable() != null && next.getDrawable() != null);
        RecyclerView transitions = (RecyclerView) editor.findViewById(R.id.transition_list_view);
        // Picks the second entry of the transition list before recording.
        transitions.getChildAt(1).performClick();
        clickText(editor.findViewById(R.id.title_bar), editor.getString(R.string.photo_edit_video_done));
        // The done button starts recording at once and shows a RecordingDialog.
        assertTrue(editor.isRecording());
        assertTrue(ShadowDialog.getLatestDialog() instanceof RecordingDialog);
    }

    @Test
    public void deviceVideoGoesToPreviewOrTrim() {
        // Only a MediaStore row is added for the clip; no bytes are written to its path.
        File clip = addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "clip.mp4", "video/mp4");
        // Both buttons use the same main activity; each pass takes its own started intent from the
        // queue.
        for (int text : new int[]{R.string.video_maker_pick_video, R.string.video_maker_thirty_seconds}) {
            Intent pick = click(text);
            VideosActivity videos = Robolectric.buildActivity(VideosActivity.class, pick).setup().get();
            clickRow(videos, "clip");
            shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(videos).getResultIntent());
            Intent next = shadowOf(main).getNextStartedActivity();
            // Whichever button was used, the next screen gets the clip's own path in the MyVideo
            // under "MY_VIDEO".
            String path = ((MyVideo) next.getSerializableExtra("MY_VIDEO")).getVideoFilePath();
            assertEquals(clip.getPath(), path);
            // The plain video button leads to PreviewActivity, and the thirty-seconds button leads
            // to TrimActivity.
            assertEquals(text == R.string.video_maker_pick_video ? PreviewActivity.class.getName()
                    : TrimActivity.class.getName(), next.getComponent().getClassName());
        }
    }
}
