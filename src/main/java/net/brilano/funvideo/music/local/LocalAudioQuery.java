/*
 * Lists the device's audio tracks from the MediaStore. It keeps only entries flagged as music
 * whose file MediaApi reports as AAC, and turns each into a LocalAudio with an album-art URI. It
 * returns null if any exception occurs or the query gives no rows, and an empty list if rows exist
 * but none pass the filters. The work is blocking and probes every music file, so callers run it
 * off the main thread.
 */
package net.brilano.funvideo.music.local;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.brilano.video.medialib.MediaApi;
import com.brilano.video.medialib.MediaInfo;

import java.util.ArrayList;
import java.util.List;

import net.brilano.funvideo.api.beans.v2.Audio2;
import net.brilano.funvideo.api.beans.v2.LocalAudio;

public class LocalAudioQuery {

    public List<Audio2> queryLocalAudio(Context context) {
        List<Audio2> result = null;
        Cursor cursor = null;
        try {
            String[] projection = new String[] {
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.ALBUM_ID,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.AudioColumns.IS_MUSIC
            };
            // No selection, so every external audio entry is returned, sorted by TITLE_KEY.
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    null,
                    null,
                    MediaStore.Audio.Media.TITLE_KEY);

            // The list is created only once a first row exists, so a null or empty cursor leaves
            // the result null.
            if (cursor != null && cursor.moveToFirst()) {
                result = new ArrayList<>();
                // One MediaApi instance serves every row of the scan.
                MediaApi mediaApi = new MediaApi();
                do {
                    int isMusic = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.IS_MUSIC));
                    if (isMusic(isMusic)) {
                        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                        // Each file is probed on disk; a track whose info comes back null is
                        // skipped.
                        MediaInfo audioInfo = mediaApi.getAudioInfo(path);
                        // only AAC tracks are offered
                        if (audioInfo != null && audioInfo.getAudioFormat() == MediaInfo.AudioFormat.AAC) {
                            String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                            int duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                            long albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                            String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                            Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
                            String coverUrl = ContentUris.withAppendedId(sArtworkUri, albumId).toString();

                            result.add(new LocalAudio(path, title, duration, coverUrl, artist));
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure discards the partial list and returns null; the finally block still
            // closes the cursor.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    private boolean isMusic(int isMusic) {
        // Any non-zero IS_MUSIC value counts as music.
        return isMusic != 0;
    }
}
