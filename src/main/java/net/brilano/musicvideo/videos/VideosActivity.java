/*
 * Queries the device's video paths in onCreate, then lists each video's file name. The paths and
 * names lists are filled in the same order, so a clicked position indexes both. Callers open it
 * with start and read VIDEO_PATH in their activity result. Back leaves the default canceled result
 * with no data.
 */
package net.brilano.musicvideo.videos;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.brilano.funvideo.R;
import net.brilano.funvideo.base.BaseAppCompatActivity;

/**
 * Lists the device's videos, newest first; the picked one goes back under "VIDEO_PATH" with
 * RESULT_OK.
 */
public class VideosActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<String> paths = queryVideos();
        List<String> names = new ArrayList<>();
        for (String path : paths) {
            // Only the file name is shown, so two videos with the same name in different folders
            // look alike.
            names.add(new File(path).getName());
        }
        setContentView(R.layout.activity_videos_musicvideo);
        ListView listView = (ListView) findViewById(R.id.list_view);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(Activity.RESULT_OK, new Intent().putExtra("VIDEO_PATH", paths.get(position)));
                finish();
            }
        });
    }

    private List<String> queryVideos() {
        List<String> paths = new ArrayList<>();
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA}, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Rows without a path are skipped, which keeps paths and names the same length.
                if (cursor.getString(0) != null) {
                    paths.add(cursor.getString(0));
                }
            }
            // ContentResolver.query can return null; that case yields an empty list.
            cursor.close();
        }
        return paths;
    }

    public static void start(Activity activity, int requestCode) {
        // requestCode comes back in the caller's onActivityResult so it can tell this result apart
        // from others.
        activity.startActivityForResult(new Intent(activity, VideosActivity.class), requestCode);
    }
}
