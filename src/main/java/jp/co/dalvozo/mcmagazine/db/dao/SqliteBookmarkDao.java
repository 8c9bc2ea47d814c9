/*
 * Implements BookmarkDao with queries on the bookmarks table, through the handle given to the
 * constructor, which MagazineDatabase supplies. The _type column splits the rows: counting and
 * listing look only at type 1, getFirstPageId looks only at type 0, and the two delete methods
 * take the type from the caller. Inserts go through a compiled statement inside a transaction.
 */
package jp.co.dalvozo.mcmagazine.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/**
 * ブックマーク管理クラス.
 */
public class SqliteBookmarkDao implements BookmarkDao {

	private SQLiteDatabase database;

	public SqliteBookmarkDao(SQLiteDatabase database) {
		this.database = database;
	}

	@Override
	public int deleteByContentAndType(String contentId, int type) {
		String where = "_content_id = ? AND _type = ?";
		String[] whereArgs = { contentId, String.valueOf(type) };

		return database.delete("bookmarks", where, whereArgs);
	}

	@Override
	public int countBookmarks(String contentId, String pageId) {
		String[] projection = { "_id", "_validity" };
		String selection = "_content_id = ? AND _page_id = ? AND _type = ?";
		String[] selectionArgs = { contentId, pageId, String.valueOf(1) };

		// Fetches the matching rows and uses only the cursor's row count, so the projected columns
		// are never read; the cursor is closed before returning.
		Cursor cursor = database.query("bookmarks", projection, selection, selectionArgs, null, null, null);
		int count = cursor.getCount();
		cursor.close();

		return count;
	}

	@Override
	public int deleteByPageAndType(String contentId, String pageId, int type) {
		String where = "_content_id = ? AND _page_id = ? AND _type = ?";
		String[] whereArgs = { contentId, pageId, String.valueOf(type) };

		return database.delete("bookmarks", where, whereArgs);
	}

	@Override
	public long insertBookmark(Bookmark bookmark) {
		String sql = "INSERT INTO bookmarks"
				+ " (_content_id"
				+ ", _page_id"
				+ ", _page_number"
				+ ", _page_image"
				+ ", _type"
				+ ", _label"
				+ ", _comment"
				+ ", _device_type"
				+ ", _validity"
				+ ", _update_date"
				+ ", _registration_date"
				+ ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";

		// If a bind or the insert throws, endTransaction runs without success and nothing is
		// written; bindString does not accept null, so every string field must be set.
		database.beginTransaction();
		long result = 0;

		try {
			SQLiteStatement stmt = database.compileStatement(sql);
			stmt.bindString(1, bookmark.getContentId());
			stmt.bindString(2, bookmark.getPageId());
			stmt.bindLong(3, bookmark.getPageNumber());
			stmt.bindString(4, bookmark.getPageImage());
			stmt.bindLong(5, bookmark.getType());
			stmt.bindString(6, bookmark.getLabel());
			stmt.bindString(7, bookmark.getComment());
			stmt.bindString(8, bookmark.getDeviceType());
			stmt.bindLong(9, bookmark.getValidity());
			stmt.bindString(10, bookmark.getUpdateDate());
			stmt.bindString(11, bookmark.getRegistrationDate());

			// Yields the new row's _id, which AUTOINCREMENT never reuses.
			result = stmt.executeInsert();
			stmt.close();

			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}

		return result;
	}

	@Override
	public Cursor findBookmarks(String contentId) {
		String[] projection = { "_id",
				"_content_id",
				"_page_id",
				"_page_number",
				"_page_image",
				"_type",
				"_label",
				"_comment",
				"_device_type",
				"_validity",
				"_update_date",
				"_registration_date" };
		String selection = "_content_id = ? AND _type = ?";
		String[] selectionArgs = { contentId, String.valueOf(1) };
		String orderBy = "_page_number ASC";

		// Ordered by page number ascending; the caller owns the returned cursor and must close it.
		return database.query("bookmarks", projection, selection, selectionArgs, null, null, orderBy);
	}

	@Override
	public String getFirstPageId(String contentId) {
		String[] projection = { "_page_id" };
		String selection = "_content_id = ? AND _type = ?";
		String[] selectionArgs = { contentId, String.valueOf(0) };

		// Grouping on _type, which the selection fixes at 0, folds every match into one row, so at
		// most one page id comes back.
		Cursor cursor = database.query("bookmarks", projection, selection, selectionArgs, "_type", null, null);
		// Stays empty when the content has no type 0 bookmark.
		String pageId = "";

		if (cursor.moveToFirst()) {
			pageId = cursor.getString(cursor.getColumnIndex("_page_id"));
		}

		cursor.close();

		return pageId;
	}
}
