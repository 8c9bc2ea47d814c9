/*
 * Implements CacheFileDao on the cachefiles table, keeping one row per pair of content id and file
 * path by deleting before each insert.
 */
package jp.co.dalvozo.mcmagazine.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

public class SqliteCacheFileDao implements CacheFileDao {

	private SQLiteDatabase database;

	public SqliteCacheFileDao(SQLiteDatabase database) {
		this.database = database;
	}

	public int releaseMemory() {
		return SQLiteDatabase.releaseMemory();
	}

	@Override
	public long insertCacheFile(String contentId, String path, String hash) {
		String sql = "INSERT INTO cachefiles"
				+ " (_content_id"
				+ ", _file_path"
				+ ", _hash"
				+ ") VALUES (?, ?, ?);";

		database.beginTransaction();
		long result = 0;

		try {
			// The delete shares the insert's transaction, so a failed insert rolls back the delete
			// and the old row stays.
			deleteCacheFile(contentId, path);

			SQLiteStatement stmt = database.compileStatement(sql);
			stmt.bindString(1, contentId);
			stmt.bindString(2, path);
			stmt.bindString(3, hash);

			result = stmt.executeInsert();
			database.setTransactionSuccessful();

			stmt.clearBindings();
			stmt.close();
		} finally {
			database.endTransaction();
		}
		// Runs after every insert, once the transaction has ended, and asks SQLite to free what
		// memory it can.
		releaseMemory();

		return result;
	}

	@Override
	public Cursor findCacheFiles(String contentId, String path) {
		String[] projection = { "_id",
				"_content_id",
				"_file_path",
				"_hash" };
		String selection = "_content_id = ? AND _file_path = ?";
		String[] selectionArgs = { contentId, path };
		// Newest row first; the caller must close the cursor.
		String orderBy = "_id DESC";

		return database.query("cachefiles", projection, selection, selectionArgs, null, null, orderBy);
	}

	/**
	 * Returns the number of rows removed for the pair, or zero when none match.
	 */
	public int deleteCacheFile(String contentId, String path) {
		String where = "_content_id = ? AND _file_path = ?";
		String[] whereArgs = { contentId, path };

		return database.delete("cachefiles", where, whereArgs);
	}

}
