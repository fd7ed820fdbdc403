package net.brilano.funvideo.storage2;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.SystemClock;

import com.j256.ormlite.a.m;
import com.j256.ormlite.f.k;
import com.j256.ormlite.f.p;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.brilano.funvideo.FunVideoApplication;
import net.brilano.funvideo.chat.ConversationBoxLastMessageRecord;
import net.brilano.funvideo.database.DatabaseHelper;
import net.brilano.funvideo.events.Bus;
import net.brilano.funvideo.local.LocalVideo;
import net.brilano.funvideo.message.beans.MessageRecord;
import net.brilano.funvideo.utils.ThreadHelper;

/**
 * Database access for the app. getInstance goes through AppDatabaseManager, which creates one
 * instance and calls init.
 */
public class DatabaseManager {

    private DatabaseHelper helper;
    private List<DbTask> listeners;
    private Runnable flushRunnable;
    private static int counter = 0;

    private m<LocalVideo.LocalVideoRecord, String> videoDao;
    private m<MessageRecord, String> messageDao;
    private m<ConversationBoxLastMessageRecord, String> conversationDao;

    public static DatabaseManager getInstance() {
        return AppDatabaseManager.openDatabase(FunVideoApplication.getApp());
    }

    public static String createUniqueKey(String prefix) {
        // Key is prefix, wall-clock millis, elapsed millis and the incremented counter, joined as
        // text. The counter keeps two calls in the same millisecond apart: "v", 1000, 20 and
        // counter 3 give "v1000203".
        return prefix + String.valueOf(System.currentTimeMillis()) + String.valueOf(SystemClock.elapsedRealtime()) + ++counter;
    }

    protected DatabaseManager() {
    }

    /**
     * Update video record
     */
    public boolean updateVideo(LocalVideo video) {
        boolean result = true;
        try {
            p<LocalVideo.LocalVideoRecord, String> builder = videoDao.c();
            builder.e().a("id", video.getId());
            builder.a("path", video.getPath());
            builder.a("title", video.getTitle());
            builder.a("thumbnail", video.getThumbnail());
            // Success only when exactly one row changed; no matching id gives false.
            if (builder.b() != 1) {
                result = false;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * check if a video with the same id exists
     */
    public boolean hasVideoById(LocalVideo video) {
        boolean result = false;
        k<LocalVideo.LocalVideoRecord, String> queryBuilder = videoDao.b();
        try {
            queryBuilder.e().a("id", video.getId());
            if (queryBuilder.c() != null) {
                result = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * check if a video with the same path exists
     */
    public boolean hasVideoByPath(String path) {
        boolean result = false;
        k<LocalVideo.LocalVideoRecord, String> queryBuilder = videoDao.b();
        try {
            queryBuilder.e().a("path", path);
            if (queryBuilder.c() != null) {
                result = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Insert a video
     */
    public boolean insertVideo(LocalVideo video) {
        LocalVideo.LocalVideoRecord r = new LocalVideo.LocalVideoRecord(video);
        // True only when exactly one row is created.
        return videoDao.b(r) == 1;
    }

    public boolean hasVideo(LocalVideo video) {
        boolean result = false;
        try {
            com.j256.ormlite.f.d_2<LocalVideo.LocalVideoRecord, String> cb = getVideoDao().d();
            cb.e().a("id", video.getId());
            // Counts matching rows rather than fetching one as hasVideoById does.
            if (cb.b() > 0) {
                result = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Save a video
     */
    public boolean saveVideo(LocalVideo video) {
        // Updates when a record with this id exists, otherwise inserts.
        if (hasVideoById(video)) {
            return updateVideo(video);
        } else {
            return insertVideo(video);
        }
    }

    protected void init() {
        helper = DatabaseHelper.getInstance();
        // Registers on the bus so posted DbTask events reach onEventBackgroundThread on a
        // background thread.
        Bus.registerListener(this);
        listeners = new ArrayList<>();
        flushRunnable = new Runnable() {
            @Override
            public void run() {
                flushPending();
            }
        };
        videoDao = helper.b(LocalVideo.LocalVideoRecord.class);
        messageDao = helper.b(MessageRecord.class);
        conversationDao = helper.b(ConversationBoxLastMessageRecord.class);
    }

    public m<MessageRecord, String> getMessageDao() {
        return messageDao;
    }

    public m<LocalVideo.LocalVideoRecord, String> getVideoDao() {
        return videoDao;
    }

    public m<ConversationBoxLastMessageRecord, String> getConversationDao() {
        return conversationDao;
    }

    /**
     * Each task pushes the flush back by another second, so a steady stream of tasks keeps
     * delaying the batch.
     */
    public void onEventBackgroundThread(final DbTask task) {
        ThreadHelper.getInstance();
        Handler h = ThreadHelper.getMainHandler();
        // collect tasks and run them together one second after the last one arrives
        h.removeCallbacks(flushRunnable);
        h.postDelayed(flushRunnable, 1000);
        // The list is changed only on the main thread, where flushRunnable also runs, so adding
        // and flushing never overlap.
        ThreadHelper.postToMain(new Runnable() {
            @Override
            public void run() {
                listeners.add(task);
            }
        });
    }

    private void flushPending() {
        if (listeners.size() == 0)
            return;

        // Copied and cleared so tasks arriving while the batch runs go into the next batch.
        final ArrayList<DbTask> pending = new ArrayList<>(listeners);
        listeners.clear();
        ThreadHelper.postToBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    SQLiteDatabase db = helper.getWritableDatabase();
                    db.beginTransaction();
                    try {
                        for (DbTask t : pending) {
                            t.execute(DatabaseManager.this);
                        }
                        // Reached only if no task throws; one throwing task rolls back the whole
                        // batch, skips the tasks after it and is only printed.
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }
}
