/*
 * Wraps the app's ORMLite helper with DAOs for local video, message and conversation records, and
 * offers simple video queries plus an insert-or-update. It also listens on the shared bus for
 * DbTask events. Tasks are gathered on the main thread and, once no new task has arrived for a
 * second, run together in one SQLite transaction on a background thread. The single instance comes
 * from AppDatabaseManager, and init must run before any DAO or task is used.
 */
package net.brilano.funvideo.storage2;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.SystemClock;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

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

public class DatabaseManager {

    private DatabaseHelper helper;
    private List<DbTask> pendingTasks;
    private Runnable flushRunnable;
    /**
     * This counter is static, so all instances share it, and each key increments it. Two keys made
     * in the same millisecond therefore still differ in their last part.
     */
    private static int counter = 0;

    private RuntimeExceptionDao<LocalVideo.LocalVideoRecord, String> videoDao;
    private RuntimeExceptionDao<MessageRecord, String> messageDao;
    private RuntimeExceptionDao<ConversationBoxLastMessageRecord, String> conversationDao;

    public static DatabaseManager getInstance() {
        return AppDatabaseManager.openDatabase(FunVideoApplication.getApp());
    }

    public static String createUniqueKey(String prefix) {
        // Parts are joined with no separator. For example, prefix v, wall clock 1000, uptime 50
        // and a first call give v1000501.
        return prefix + String.valueOf(System.currentTimeMillis()) + String.valueOf(SystemClock.elapsedRealtime()) + ++counter;
    }

    protected DatabaseManager() {
    }

    /**
     * Update video record
     */
    public boolean updateVideo(LocalVideo video) {
        // Returns true only when exactly one row changed; no row with that id, or an SQL error,
        // gives false. Only path, title and thumbnail are written.
        boolean result = true;
        try {
            UpdateBuilder<LocalVideo.LocalVideoRecord, String> builder = videoDao.updateBuilder();
            builder.where().eq("id", video.getId());
            builder.updateColumnValue("path", video.getPath());
            builder.updateColumnValue("title", video.getTitle());
            builder.updateColumnValue("thumbnail", video.getThumbnail());
            if (builder.update() != 1) {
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
        QueryBuilder<LocalVideo.LocalVideoRecord, String> queryBuilder = videoDao.queryBuilder();
        try {
            queryBuilder.where().eq("id", video.getId());
            // Any matching row counts. An SQL error is printed and treated as not found.
            if (queryBuilder.queryForFirst() != null) {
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
        QueryBuilder<LocalVideo.LocalVideoRecord, String> queryBuilder = videoDao.queryBuilder();
        try {
            queryBuilder.where().eq("path", path);
            if (queryBuilder.queryForFirst() != null) {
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
        // RuntimeExceptionDao.create rethrows SQL errors as runtime exceptions instead of
        // returning false.
        return videoDao.create(r) == 1;
    }

    public boolean deleteVideo(LocalVideo video) {
        boolean result = false;
        try {
            com.j256.ormlite.stmt.DeleteBuilder<LocalVideo.LocalVideoRecord, String> cb = getVideoDao().deleteBuilder();
            cb.where().eq("id", video.getId());
            // Deletes the matching rows; true when any row was deleted.
            if (cb.delete() > 0) {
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
        // Runs two separate statements outside any transaction: a lookup by id, then either an
        // update or an insert.
        if (hasVideoById(video)) {
            return updateVideo(video);
        } else {
            return insertVideo(video);
        }
    }

    protected void init() {
        // The helper is fetched first because every DAO below is created from it.
        helper = DatabaseHelper.getInstance();
        // Registering on the bus is what routes posted DbTask events to onEventBackgroundThread.
        Bus.registerListener(this);
        pendingTasks = new ArrayList<>();
        flushRunnable = new Runnable() {
            @Override
            public void run() {
                flushPending();
            }
        };
        videoDao = helper.getRuntimeExceptionDao(LocalVideo.LocalVideoRecord.class);
        messageDao = helper.getRuntimeExceptionDao(MessageRecord.class);
        conversationDao = helper.getRuntimeExceptionDao(ConversationBoxLastMessageRecord.class);
    }

    public RuntimeExceptionDao<MessageRecord, String> getMessageDao() {
        return messageDao;
    }

    public RuntimeExceptionDao<LocalVideo.LocalVideoRecord, String> getVideoDao() {
        return videoDao;
    }

    public RuntimeExceptionDao<ConversationBoxLastMessageRecord, String> getConversationDao() {
        return conversationDao;
    }

    /**
     * EventBus calls this on a background thread for each posted DbTask, so the pending list is
     * touched only through main-thread posts.
     */
    public void onEventBackgroundThread(final DbTask task) {
        Handler h = ThreadHelper.getMainHandler();
        // collect tasks and run them together one second after the last one arrives
        h.removeCallbacks(flushRunnable);
        h.postDelayed(flushRunnable, 1000);
        // The add is posted at once and the flush a second later, both on the main handler, so the
        // task is already in the list when that flush runs.
        ThreadHelper.postToMain(new Runnable() {
            @Override
            public void run() {
                pendingTasks.add(task);
            }
        });
    }

    /**
     * Runs on the main thread from the handler. Copying the list and then clearing it lets new
     * tasks collect while this batch runs.
     */
    private void flushPending() {
        if (pendingTasks.size() == 0)
            return;

        final ArrayList<DbTask> pending = new ArrayList<>(pendingTasks);
        pendingTasks.clear();
        ThreadHelper.postToBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    SQLiteDatabase db = helper.getWritableDatabase();
                    // All tasks share one transaction. If any task throws, the transaction is not
                    // marked successful and endTransaction rolls back the whole batch. The
                    // booleans that tasks return do not affect the commit.
                    db.beginTransaction();
                    try {
                        for (DbTask t : pending) {
                            t.execute(DatabaseManager.this);
                        }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                } catch (Exception ex) {
                    // Failures are only printed, and the tasks of a failed batch are not run
                    // again.
                    ex.printStackTrace();
                }
            }
        });
    }
}
