/*
 * Implements ContentSettingDao on content_settings so that each content id keeps a single row.
 * insertContentSetting deletes the existing rows for the id and inserts the new one in one
 * transaction, and findContentSettings reads the rows back newest first.
 */
package jp.co.dalvozo.mcmagazine.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

public class SqliteContentSettingDao implements ContentSettingDao {

	private SQLiteDatabase database;

	public SqliteContentSettingDao(SQLiteDatabase database) {
		this.database = database;
	}

	@Override
	public long insertContentSetting(ContentSetting setting) {
		String sql = "INSERT INTO content_settings"
				+ " (_content_id"
				+ ", _url"
				+ ", _file_size"
				+ ", _file_count_max"
				+ ", _file_count_progress"
				+ ", _issue_hash"
				+ ", _loading_type"
				+ ", _content_format_type"
				+ ") VALUES (?, ?, ?, ?, ?, ?, ?, ?);";

		database.beginTransaction();
		long result = 0;

		try {
			// Done inside the transaction, so if a bind or the insert throws, the old setting
			// survives the rollback.
			deleteContentSettings(setting.getContentId());

			SQLiteStatement stmt = database.compileStatement(sql);
			stmt.bindString(1, setting.getContentId());
			stmt.bindString(2, setting.getUrl());
			// bindLong unboxes each numeric getter, so a null field throws NullPointerException
			// before any row is written.
			stmt.bindLong(3, setting.getFileSize());
			stmt.bindLong(4, setting.getFileCountMax());
			stmt.bindLong(5, setting.getFileCountProgress());
			stmt.bindString(6, setting.getIssueHash());
			stmt.bindLong(7, setting.getLoadingType());
			stmt.bindLong(8, setting.getContentFormatType());

			result = stmt.executeInsert();
			stmt.close();

			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}

		return result;
	}

	@Override
	public Cursor findContentSettings(String contentId) {
		String[] projection = { "_id",
				"_content_id",
				"_url",
				"_file_size",
				"_file_count_max",
				"_file_count_progress",
				"_issue_hash",
				"_loading_type",
				"_content_format_type" };
		String selection = "_content_id = ?";
		String[] selectionArgs = { contentId };
		// With the delete before each insert there is normally one row; ordering by _id DESC puts
		// the latest first should several exist.
		String orderBy = "_id DESC";

		return database.query("content_settings", projection, selection, selectionArgs, null, null, orderBy);
	}

	public int deleteContentSettings(String contentId) {
		String where = "_content_id = ?";
		String[] whereArgs = { contentId };

		return database.delete("content_settings", where, whereArgs);
	}
}
