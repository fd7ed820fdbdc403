/*
 * Works as a BaseListController that has one page. startLoading runs the media store query on an
 * AsyncTask worker, and each row's thumbnail is made or reused there. onPostExecute, on the main
 * thread, marks the list complete and then passes all items to onPageLoaded.
 */
package net.brilano.funvideo.external.video;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import net.brilano.funvideo.base.BaseListController;

/**
 * The device's videos from the media store, newest first, loaded as one page off the main thread.
 * Each item's name is the file URI of a square thumbnail of thumbSize pixels, made once into the
 * cache folder; it stays null when no frame can be read.
 */
public class ExternalVideoDataSource extends BaseListController<ExternalVideoItem> {

    private final Context context;
    private final int thumbSize;
    private AsyncTask<Void, Void, List<ExternalVideoItem>> loadTask;

    public ExternalVideoDataSource(Context context, int thumbSize) {
        // The application context, so the running task holds no reference to an activity.
        this.context = context.getApplicationContext();
        this.thumbSize = thumbSize;
    }

    @Override
    protected void startLoading() {
        super.startLoading();
        loadTask = new AsyncTask<Void, Void, List<ExternalVideoItem>>() {
            @Override
            protected List<ExternalVideoItem> doInBackground(Void... params) {
                return queryVideos();
            }

            @Override
            protected void onPostExecute(List<ExternalVideoItem> items) {
                // Called before onPageLoaded, so the list is already marked complete when its only
                // page arrives.
                markNoMore();
                onPageLoaded(items);
            }
        };
        loadTask.execute();
    }

    @Override
    public void cancelPending() {
        super.cancelPending();
        if (loadTask != null) {
            // A cancelled AsyncTask skips onPostExecute, so no page is delivered after this call.
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    private List<ExternalVideoItem> queryVideos() {
        List<ExternalVideoItem> items = new ArrayList<>();
        String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE};
        // Sorted newest first by DATE_ADDED. The projection puts the id at index 0, the path at 1
        // and the title at 2.
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
        // A null cursor gives an empty list, which still arrives as the final page.
        if (cursor == null) {
            return items;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(1);
                items.add(new ExternalVideoItem(path, thumbnailUri(cursor.getLong(0), path), cursor.getString(2)));
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    private String thumbnailUri(long id, String videoPath) {
        File dir = new File(context.getCacheDir(), "external_thumbs");
        // The name is the media id plus the size, so id 42 at thumbSize 200 gives 42_200.jpg. A
        // different thumbSize makes a new file, and an existing file is reused.
        File thumb = new File(dir, id + "_" + thumbSize + ".jpg");
        if (!thumb.exists()) {
            Bitmap frame = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
            if (frame == null) {
                return null;
            }
            // Scales and center-crops the frame to a thumbSize square. OPTIONS_RECYCLE_INPUT frees
            // the source frame.
            Bitmap bitmap = ThumbnailUtils.extractThumbnail(frame, thumbSize, thumbSize, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            dir.mkdirs();
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(thumb);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception ignored) {
                    }
                }
                // The partly written file is deleted, so the exists check cannot reuse it on the
                // next load.
                thumb.delete();
                return null;
            }
        }
        return "file://" + thumb.getAbsolutePath();
    }
}
