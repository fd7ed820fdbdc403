/*
 * Holds ordered schema steps, one constant per target version. migrate calls applyNextMigration
 * repeatedly until the target version is reached. applyNextMigration picks the first constant, in
 * declaration order, whose needsMigration accepts the current version, runs it and returns that
 * constant's version.
 */
package net.brilano.funvideo.database;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import net.brilano.funvideo.chat.ConversationBoxLastMessageRecord;
import net.brilano.funvideo.local.LocalVideo;

public enum DatabaseMigration {
	MigrationLegacy(1) {
		@Override
		protected boolean needsMigration(int oldVersion) {
			// Accepts any version below 1 and makes no changes, so version 0 advances to 1.
			return oldVersion < 1;
		}
		
		@Override
		protected void applyMigration(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion) {
		}
	},
	Migration2(2) {
		@Override
		protected boolean needsMigration(int oldVersion) {
			// Each override uses "less than" instead of the default equality test, so the first
			// match in declaration order is the lowest version above the current one; from version
			// 1, Migration2 matches and yields 2.
			return oldVersion < 2;
		}
		
		@Override
		protected void applyMigration(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion) {
			try {
				TableUtils.createTable(connectionSource, LocalVideo.LocalVideoRecord.class);
			} catch (SQLException e) {
				// A failed table creation is only printed; the reported version still advances.
				e.printStackTrace();
			}
		}
	},
	Migration3(3) {
		@Override
		protected boolean needsMigration(int oldVersion) {
			return oldVersion < 3;
		}

		@Override
		protected void applyMigration(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion) {
			try {
				TableUtils.createTable(connectionSource, ConversationBoxLastMessageRecord.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	};
	
	protected final int version;
	DatabaseMigration(int version) {
		this.version = version;
	}
	
	// Applies the first migration matching the given version and returns the version reached
	public static int applyNextMigration(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion) {
		DatabaseMigration migration = null;
		for (int i = 0; i < values().length; i++) {
			DatabaseMigration candidate = values()[i];
			if (candidate.needsMigration(oldVersion)) {
				migration = candidate;
				break;
			}
		}
		int versionAfterMigration = oldVersion;
		if (migration != null) {
			migration.applyMigration(db, connectionSource, oldVersion);
			versionAfterMigration = migration.version;
		}
		return versionAfterMigration;
	}
	
	public static void migrate(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) { 
		int currentVersion = oldVersion;
		// newVersion must not exceed 3, the highest constant version, because above that no
		// constant matches and the version stops advancing.
		while (currentVersion < newVersion) {
			currentVersion = DatabaseMigration.applyNextMigration(db, connectionSource, currentVersion);
		}
	}
	
	protected boolean needsMigration(int oldVersion) {
		// Default rule: a step applies only from the version directly below its own; every
		// constant shown overrides it.
		return oldVersion == version - 1;
	}
	
	protected abstract void applyMigration(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion); 
}
