/*
 * Tests the screen that lists the device's videos and hands the chosen one to the editor. A stub
 * provider registered under the MediaStore authority answers the activity's query with two rows,
 * and only the first row's path exists on disk. The test checks the listing, the toast for the
 * missing file and the intent that starts the editor.
 */
package net.brilano.funvideo.external.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;

import net.brilano.funvideo.AppTest;
import net.brilano.funvideo.R;
import net.brilano.funvideo.videoeditor.VideoEditorActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ExternalVideoActivityTest extends AppTest {

    /** The media store as the activity queries it: two videos, newest first, one already deleted. */
    public static class Media extends ContentProvider {
        /**
         * The path of a real file, set by the test before the provider is registered. The second
         * row appends ".gone" to it, so that row's file never exists.
         */
        static String kept;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The columns follow the caller's projection, so each row's values have to match the
            // activity's column order: id, path, title. The rows are newest first, with ids 2 and
            // 1.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{2L, kept, "beach"});
            cursor.addRow(new Object[]{1L, kept + ".gone", "party"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void listsTheDeviceVideosAndOpensOneInTheEditor() throws Exception {
        // Creates an empty file, so the first row's path exists when the activity checks it.
        File video = new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "beach.mp4");
        video.createNewFile();
        Media.kept = video.getPath();
        // Makes the stub provider answer every query that goes to the media store authority.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);

        ExternalVideoActivity activity = Robolectric.buildActivity(ExternalVideoActivity.class).setup().get();
        AdapterView<?> grid = activity.findViewById(R.id.grid_view);
        // Both rows are listed, even though one file is missing, and the empty layout stays
        // hidden.
        waitFor("videos listed", () -> activity.adapter.getCount() == 2 && grid.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.empty_layout).getVisibility());

        // Position 1 is the row with the missing file. Clicking it shows a toast and starts
        // nothing.
        grid.performItemClick(null, 1, 1);
        assertEquals(activity.getString(R.string.external_videos_not_exists), ShadowToast.getTextOfLatestToast());
        // Position 0 starts the editor with the existing file's path as the videoPath extra.
        grid.performItemClick(null, 0, 0);
        android.content.Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoEditorActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(video.getPath(), next.getStringExtra("videoPath"));
        // Sets up the editor with that intent to show it can start from the handed-over path.
        Robolectric.buildActivity(VideoEditorActivity.class, next).setup();
    }
}
