/*
 * Gives the process a single ORMLite helper for one SQLite database at schema version 3,
 * configured from a raw table-config resource. A new database gets all three tables at once in
 * onCreate. An older database is moved forward step by step through DatabaseMigration.
 */
package net.brilano.funvideo.database;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import net.brilano.funvideo.FunVideoApplication;
import net.brilano.funvideo.R;
import net.brilano.funvideo.chat.ConversationBoxLastMessageRecord;
import net.brilano.funvideo.local.LocalVideo;
import net.brilano.funvideo.message.beans.MessageRecord;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	private static DatabaseHelper instance;
	private static int referenceCount = 0;

	protected DatabaseHelper(String databaseName) {
		// The version here must equal the highest DatabaseMigration version, so that migrate has a
		// step for every version up to it.
		super(FunVideoApplication.getAppContext(), databaseName, null, 3,
				R.raw.ormlite_config);
	}

	/**
	 * Synchronized so that concurrent first calls cannot create two helpers; every call also
	 * increments referenceCount.
	 */
	public static synchronized DatabaseHelper getInstance() {
		if (instance == null) {
			instance = new DatabaseHelper("ZenFideo.db");
		}
		referenceCount++;
		return instance;
	}

	// Creates all tables
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, MessageRecord.class);
			TableUtils.createTable(connectionSource, LocalVideo.LocalVideoRecord.class);
			TableUtils.createTable(connectionSource, ConversationBoxLastMessageRecord.class);
		} catch (SQLException e) {
			// A failure only prints the stack trace; any table after the failing one in this block
			// is not created.
			e.printStackTrace();
		}
	}

	// Upgrades the schema one migration at a time
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion,
			int newVersion) {
		DatabaseMigration.migrate(db, connectionSource, oldVersion, newVersion);
	}
}
