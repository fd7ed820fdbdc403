/*
 * Runs a media-store query on a ThreadUtils background thread and hands the list to the callback
 * on the main thread. The started flag links the caller and both threads: start sets it, stop
 * clears it, and a result is delivered only if the flag is still set when the main-thread step
 * runs. After stop, start runs a fresh query.
 */
package net.brilano.musicvideo.photo.pickphoto.loaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import net.brilano.musicvideo.photo.pickphoto.beans.Photo;
import net.brilano.musicvideo.photo.pickphoto.callbacks.PhotoLoadCallback;
import net.brilano.musicvideo.utils.ThreadUtils;

/**
 * Reads the device's photos from the media store, newest first, each with its album as category.
 * One load per start; a second start before stop does nothing.
 */
public class PhotoLoader {

    private final Context context;
    private final PhotoLoadCallback callback;
    private boolean started;

    public PhotoLoader(Context context, PhotoLoadCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                final List<Photo> photos = query();
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the main thread, so a stop that comes while the query
                        // runs keeps the callback from firing and the result is dropped.
                        if (started) {
                            callback.onPhotosLoaded(photos);
                        }
                    }
                });
            }
        });
    }

    public synchronized void stop() {
        started = false;
    }

    private List<Photo> query() {
        List<Photo> photos = new ArrayList<>();
        // DATA holds the file path and BUCKET_DISPLAY_NAME holds the album name. This order fixes
        // indexes 0 and 1 read below.
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // ContentResolver.query can return null; that case yields an empty list.
        if (cursor == null) {
            return photos;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows without a path are skipped, so the list can be shorter than the cursor. The
                // album name can still be null.
                if (path != null) {
                    photos.add(new Photo(path, cursor.getString(1)));
                }
            }
        } finally {
            // Closed in finally, so the cursor is released even if reading a row throws.
            cursor.close();
        }
        return photos;
    }
}
