/*
 * Model for a video stored on the device, with its file path, thumbnail path, title, date, audio
 * and generated id. The nested LocalVideoRecord is the ORMLite row for the localVideo table. A
 * record is built from a LocalVideo for saving and turned back with createLocalVideo on reading,
 * and the id is copied both ways so the row key stays the same. remove deletes the files and the
 * row through DatabaseManager.
 */
package net.brilano.funvideo.local;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.Date;

import net.brilano.funvideo.api.beans.v2.Audio2;
import net.brilano.funvideo.storage2.DatabaseManager;
import net.brilano.funvideo.utils.CommonUtils;

public class LocalVideo implements Serializable {
	private String title;
	private String thumbnail;
	private String path;
	private Date date;
	private String id;
	private Audio2 audio;

	/**
	 * Each new object gets the current date and a key from DatabaseManager.createUniqueKey("_").
	 * createLocalVideo overwrites both with the stored values.
	 */
	public LocalVideo() {
		date = new Date();
		this.id = DatabaseManager.createUniqueKey("_");
	}

	public LocalVideo(String path, String thumbnail) {
		this.path = path;
		this.thumbnail = thumbnail;
		this.date = new Date();
		this.id = DatabaseManager.createUniqueKey("_");
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Audio2 getAudio() {
		return audio;
	}

	public void setAudio(Audio2 audio) {
		this.audio = audio;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getId() {
		return id;
	}

	/**
	 * Deletes the thumbnail and video files and the database row, then posts an event carrying
	 * this video.
	 */
	public void remove() {
		CommonUtils.deleteFile(getThumbnail());
		CommonUtils.deleteFile(getPath());
		DatabaseManager.getInstance().deleteVideo(this);
		new LocalVideoAddedEvent(this).post();
	}

	@com.j256.ormlite.table.DatabaseTable(tableName = LocalVideoRecord.TABLE_APP_MESSAGE)
	public static class LocalVideoRecord {
		public static final String TABLE_APP_MESSAGE = "localVideo";

		public final static String COL_ID = "id";

		public final static String COL_TITLE = "title";
		public final static String COL_THUMBNAIL_PATH = "thumbnail";
		public final static String COL_PATH = "path";
		public final static String COL_DATE = "date";
		public final static String COL_AUDIO = "audio";

		@DatabaseField(columnName = COL_ID, dataType = DataType.STRING, id = true)
		private String id;

		@DatabaseField(columnName = COL_TITLE, dataType = DataType.STRING, canBeNull = true)
		private String title;
		/**
		 * The path is required, unique and indexed, so two rows can never hold the same file path.
		 */
		@DatabaseField(columnName = COL_PATH, dataType = DataType.STRING, canBeNull = false, unique = true, index = true)
		private String path;

		@DatabaseField(columnName = COL_THUMBNAIL_PATH, dataType = DataType.STRING, canBeNull = true)
		private String thumbnail;
		/**
		 * The date is required and indexed. LocalVideoPager sorts on it, newest first.
		 */
		@DatabaseField(columnName = COL_DATE, dataType = DataType.DATE, canBeNull = false, index = true)
		private Date date;

		/**
		 * Audio is stored as Java-serialized bytes, so changing Audio2's serialized form can break
		 * reading rows that already exist.
		 */
		@DatabaseField(columnName = COL_AUDIO, dataType = DataType.SERIALIZABLE, canBeNull = true)
		private Audio2 audio;

		/**
		 * ORMLite needs this no-argument constructor to build rows when it queries.
		 */
		public LocalVideoRecord() {
		}

		public LocalVideoRecord(LocalVideo localVideo) {
			path = localVideo.getPath();
			title = localVideo.getTitle();
			date = localVideo.getDate();
			audio = localVideo.getAudio();
			thumbnail = localVideo.getThumbnail();
			// The private id is read directly, which a nested class may do, because LocalVideo has
			// no id setter.
			id = localVideo.id;
		}

		public LocalVideo createLocalVideo() {
			// The no-argument constructor assigns a new date and key, and the lines below replace
			// them with the row's values.
			LocalVideo localVideo = new LocalVideo();
			localVideo.setPath(path);
			localVideo.setTitle(title);
			localVideo.setDate(date);
			localVideo.setAudio(audio);
			localVideo.setThumbnail(thumbnail);
			localVideo.id = id;
			return localVideo;
		}
	}
}
