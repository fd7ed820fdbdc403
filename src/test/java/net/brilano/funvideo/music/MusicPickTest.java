/*
 * Robolectric tests of the music picker: before each test LoadingActivity runs until an anonymous
 * session exists, then MusicActivity is opened. Each test reaches a song list by a different route
 * (dubs category grid, iTunes category grid, search, or the local tab) and picks the first song.
 * pickFirst checks that the pick finishes the activity and returns the Audio2 put in the result
 * intent under "audio". addAudio seeds the device media store with rows and files for the local
 * tab.
 */
package net.brilano.funvideo.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.inputmethod.EditorInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.channels.Channels;

import net.brilano.funvideo.AppTest;
import net.brilano.funvideo.R;
import net.brilano.funvideo.api.beans.v2.Audio2;
import net.brilano.funvideo.blocking.SessionManager;
import net.brilano.funvideo.loading.activities.LoadingActivity;
import net.brilano.funvideo.music.activities.MusicActivity;
import net.brilano.funvideo.music.local.LocalMusicFragment;

import org.junit.Before;
import org.junit.Test;
import org.mp4parser.muxer.MemoryDataSourceImpl;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.tracks.AACTrackImpl;
import org.robolectric.Robolectric;

public class MusicPickTest extends AppTest {
    private MusicActivity music;

    @Before
    public void signIn() {
        Robolectric.buildActivity(LoadingActivity.class).setup();
        waitFor("session", () -> SessionManager.getInstance().getSession() != null);
        music = Robolectric.buildActivity(MusicActivity.class).setup().get();
    }

    private android.view.View page(Class<?> type) {
        // The first fragment in the activity's manager hosts the pager, and its child fragments
        // are the pages; the view of the first page of the given class is returned, or null if
        // that page is not yet created.
        for (android.support.v4.app.Fragment f : music.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        return null;
    }

    private ListView overlayList() {
        // Idling first lets the overlay opened by the preceding click attach before its list is
        // looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return (ListView) music.findViewById(R.id.category_music_container).findViewById(R.id.list_view);
    }

    private static int rows(ListView list) {
        // For example, 7 adapter entries with 1 header and 1 footer leave 5 song rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private Audio2 pickFirst(ListView songs) {
        waitFor("songs", () -> rows(songs) > 0);
        // Item positions include headers, so position getHeaderViewsCount() is the first song.
        shadowOf(songs).performItemClick(songs.getHeaderViewsCount());
        assertTrue(music.isFinishing());
        return (Audio2) shadowOf(music).getResultIntent().getSerializableExtra("audio");
    }

    @Test
    public void dubsCategoryPickReturnsTheAudio() {
        // The dubs page is showing by default, so its list is found through the pager's
        // adapter_view.
        ListView grid = (ListView) music.findViewById(R.id.view_pager).findViewById(R.id.adapter_view).findViewById(android.R.id.list);
        // The first row under the header must be inflated with its left cell before it can be
        // clicked; categories sit three to a row in left, middle and right cells.
        waitFor("dubs categories", () -> grid.getChildCount() > grid.getHeaderViewsCount()
                && grid.getChildAt(grid.getHeaderViewsCount()).findViewById(R.id.left) != null);
        // the dubs top songs sit in the header, the categories in rows of three below
        grid.getChildAt(grid.getHeaderViewsCount()).findViewById(R.id.left).performClick();
        assertEquals("Famous Line", pickFirst(overlayList()).getTitle());
    }

    @Test
    public void iTunesCategoryListsItsOwnAudio() {
        ((ViewPager) music.findViewById(R.id.view_pager)).setCurrentItem(0, false);
        // setCurrentItem with smoothScroll false switches pages at once, so page() can find the
        // iTunes fragment's view right away.
        ListView grid = (ListView) page(ITunesCategoryFragment.class).findViewById(android.R.id.list);
        waitFor("iTunes categories", () -> grid.getChildCount() > grid.getHeaderViewsCount()
                && grid.getChildAt(grid.getHeaderViewsCount()).findViewById(R.id.middle) != null);
        // Rock, the second iTunes category: its one song is by Amp Four, whose name is no category's
        grid.getChildAt(grid.getHeaderViewsCount()).findViewById(R.id.middle).performClick();
        assertEquals("Loud Garage", pickFirst(overlayList()).getTitle());
    }

    @Test
    public void searchFindsByTitleAndArtist() {
        // The right action-bar button opens the search box; idling lets it appear before the field
        // is read.
        music.findViewById(R.id.action_bar_right).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        EditText search = (EditText) music.findViewById(R.id.search_view);
        // nothing matches: the app's empty tip
        search.setText("no such song");
        // onEditorAction with IME_ACTION_SEARCH submits the query as the keyboard's search key
        // would.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View empty = music.findViewById(R.id.category_music_container).findViewById(R.id.empty_layout);
        waitFor("empty tip", () -> empty.getVisibility() == View.VISIBLE);
        // The lower-case query names the artist, and the expected result is the same song the
        // iTunes Rock test picks, so search matches artists as well as titles.
        search.setText("amp four");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("Loud Garage", pickFirst(overlayList()).getTitle());
    }

    private void addAudio(String title, String name, byte[] data, int isMusic) throws Exception {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.Media.TITLE, title);
        row.put(MediaStore.Audio.Media.DISPLAY_NAME, name);
        // The MIME type follows only the extension, so tone.wav is also marked audio/mp4; leaving
        // it out of the local tab must come from something other than this MIME type.
        row.put(MediaStore.Audio.Media.MIME_TYPE, name.endsWith(".aac") ? "audio/aac" : "audio/mp4");
        row.put(MediaStore.Audio.AudioColumns.IS_MUSIC, isMusic);
        // insert returns the new row's URI; its DATA column is then queried for the file path the
        // resolver gave it, and the bytes are written to that path.
        Uri uri = music.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
        Cursor c = music.getContentResolver().query(uri, new String[]{MediaStore.Audio.Media.DATA}, null, null, null);
        c.moveToFirst();
        File file = new File(c.getString(0));
        c.close();
        // The directory of that path may not exist yet, so it is created before writing.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    @Test
    public void localTabOffersTheDevicesAacMusic() throws Exception {
        // raw AAC frames, then the same in an MP4 file
        ByteArrayOutputStream adts = new ByteArrayOutputStream();
        // The same raw AAC frame is written 20 times to form a short ADTS stream.
        for (int i = 0; i < 20; i++) {
            adts.write(new byte[]{(byte) 0xFF, (byte) 0xF1, 0x50, (byte) 0x80, 0x01, (byte) 0xBF, (byte) 0xFC, 0, 0, 0, 0, 0, 0});
        }
        Movie movie = new Movie();
        // mp4parser reads those frames as an AAC track, and DefaultMp4Builder writes them into an
        // MP4 container, giving the .m4a bytes.
        movie.addTrack(new AACTrackImpl(new MemoryDataSourceImpl(adts.toByteArray())));
        ByteArrayOutputStream m4a = new ByteArrayOutputStream();
        new DefaultMp4Builder().build(movie).writeContainer(Channels.newChannel(m4a));
        // a ringtone (not music) and a file that is no AAC are left out
        addAudio("Ring", "ring.m4a", m4a.toByteArray(), 0);
        addAudio("Tone", "tone.wav", "RIFF\0\0\0\0WAVEfmt ".getBytes(), 1);
        addAudio("Mine", "mine.m4a", m4a.toByteArray(), 1);
        addAudio("Raw", "raw.aac", adts.toByteArray(), 1);
        ((ViewPager) music.findViewById(R.id.view_pager)).setCurrentItem(2, false);
        // Page index 2 is the local tab.
        ListView list = (ListView) page(LocalMusicFragment.class).findViewById(R.id.list_view);
        Audio2 audio = pickFirst(list);
        // The row count is read after the pick, so it is the full list: Mine and Raw, with Mine
        // first.
        assertEquals(2, rows(list));
        assertEquals("Mine", audio.getTitle());
        // The file URI comes from the path the resolver assigned in addAudio, which lies under a
        // Music directory.
        assertTrue(audio.getAudioFile().getUri().contains("/Music/mine"));
    }

    @Test
    public void theLikeDialogPlaysItsAnimation() {
        // LikeController needs a host activity, so a second MusicActivity is built for it; show
        // starts the animation on like_image.
        LikeController like = new LikeController(Robolectric.buildActivity(MusicActivity.class).setup().get());
        like.show();
        assertNotNull(like.findViewById(R.id.like_image).getAnimation());
    }
}
