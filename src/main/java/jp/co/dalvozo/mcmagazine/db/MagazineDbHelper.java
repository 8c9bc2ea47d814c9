/*
 * Creates and migrates the SQLite schema of magazine.db: five tables, each with an autoincrement
 * _id and a required _content_id, plus an index on cachefiles. SQLiteOpenHelper calls onCreate on
 * a new file and onUpgrade when the stored version is below DB_VERSION; both end in createTables,
 * whose IF NOT EXISTS clauses make only the missing tables and index. An upgrade that changes a
 * table's columns renames the table aside, lets createTables build the new shape, copies the
 * columns that the old and new tables share, then drops the copy, all inside one transaction.
 */
package jp.co.dalvozo.mcmagazine.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class MagazineDbHelper extends SQLiteOpenHelper {
	/* Tables */
	private static final String TABLE_BOOKMARKS = "bookmarks";
	private static final String TABLE_CACHE_FILES = "cachefiles";
	private static final String TABLE_CONTENT_SETTING = "content_settings";
	private static final String TABLE_LOGS = "logs";
	private static final String TABLE_MARKERS = "markers";

	/* Fields */
	private static final String FIELD_ID = "_id";
	private static final String FIELD_CONTENT_ID = "_content_id";

	private static final String DB_NAME = "magazine.db";
	/**
	 * Raising this runs onUpgrade on existing databases. onUpgrade runs each step from past the old
	 * version up to the new one.
	 */
	private static final int DB_VERSION = 4;

	public MagazineDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Puts the delimiter between items only: ["_id", "_url"] with "," gives "_id,_url", and an
	 * empty list gives an empty string.
	 */
	private static String join(List<String> list, String delim) {
		StringBuilder sb = new StringBuilder();
		String loopDelim = "";
		for (String s : list) {
			sb.append(loopDelim).append(s);
			loopDelim = delim;
		}
		return sb.toString();
	}

	private static List<String> getColumnNames(SQLiteDatabase db, String table) {
		List<String> columnNames = null;
		Cursor cursor = null;
		try {
			// LIMIT 1 keeps the read small; the cursor still reports the table's columns when the
			// table has no rows.
			cursor = db.rawQuery("SELECT * FROM " + table + " LIMIT 1", null);

			if (cursor != null) {
				// Copied into an ArrayList because onUpgrade calls retainAll on it, which would
				// fail on the fixed-size list from Arrays.asList whenever it has to remove an
				// item.
				columnNames = new ArrayList<String>(Arrays.asList(cursor.getColumnNames()));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return columnNames;
	}

	private static void createTables(SQLiteDatabase db, int oldVersion, int newVersion) {
		/* ブックマークテーブル */
		String createBookmark = "CREATE TABLE IF NOT EXISTS " + TABLE_BOOKMARKS + " ( "
				+ FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ FIELD_CONTENT_ID + " TEXT NOT NULL, "
				+ "_page_id TEXT, "
				+ "_page_number INTEGER, "
				+ "_page_image TEXT, "
				+ "_type INTEGER, "
				+ "_label TEXT, "
				+ "_comment TEXT, "
				+ "_device_type TEXT, "
				+ "_validity INTEGER, "
				+ "_update_date TEXT, "
				+ "_registration_date TEXT );";

		/* キャッシュファイルテーブル */
		String createCacheFiles = "CREATE TABLE IF NOT EXISTS " + TABLE_CACHE_FILES + " ( "
				+ FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ FIELD_CONTENT_ID + " TEXT NOT NULL, "
				+ "_file_path TEXT, "
				+ "_hash TEXT );";
		/* キャッシュファイルテーブルのインデックス */
		String createCacheFileIdx = "CREATE INDEX IF NOT EXISTS " + TABLE_CACHE_FILES + "_idx" + " ON " + TABLE_CACHE_FILES + " ( "
				+ FIELD_CONTENT_ID + " , "
				+ "_file_path );";

		/* コンテンツの設定テーブル */
		String createContentSetting = "CREATE TABLE IF NOT EXISTS " + TABLE_CONTENT_SETTING + " ( "
				+ FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ FIELD_CONTENT_ID + " TEXT NOT NULL, "
				+ "_url TEXT, "
				+ "_file_size TEXT, "
				+ "_file_count_max TEXT, "
				+ "_file_count_progress TEXT, "
				+ "_issue_hash TEXT, "
				+ "_loading_type TEXT, "
				+ "_content_format_type TEXT );";

		/* ログテーブル */
		String createLogs = "CREATE TABLE IF NOT EXISTS " + TABLE_LOGS + " ( "
				+ FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ FIELD_CONTENT_ID + " TEXT NOT NULL, "
				+ "_page_id TEXT, "
				+ "_page_number INTEGER, "
				+ "_action TEXT, "
				+ "_date TEXT, "
				+ "_sojourn_time TEXT, "
				+ "_url TEXT );";
		/* マーカーテーブル */
		String createMarkers = "CREATE TABLE IF NOT EXISTS " + TABLE_MARKERS + " ( "
				+ FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ FIELD_CONTENT_ID + " TEXT NOT NULL, "
				+ "_page_id TEXT, "
				+ "_page_number INTEGER, "
				+ "_page_image TEXT, "
				+ "_start_position INTEGER, "
				+ "_end_position INTEGER, "
				+ "_color INTEGER, "
				+ "_text TEXT, "
				+ "_comment TEXT, "
				+ "_device_type TEXT, "
				+ "_update_date TEXT, "
				+ "_registration_date TEXT );";

		/* テーブル作成処理実行 */
		db.execSQL(createBookmark);
		db.execSQL(createCacheFiles);
		db.execSQL(createCacheFileIdx);
		db.execSQL(createContentSetting);
		db.execSQL(createLogs);
		db.execSQL(createMarkers);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db, 0, DB_VERSION);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Rebuilds bookmarks once when crossing version 3; markers is dropped and recreated empty,
		// so its rows are not carried over.
		if (oldVersion < 3 && newVersion >= 3) {
			db.beginTransaction();
			try {
				List<String> colNames = getColumnNames(db, TABLE_BOOKMARKS);
				db.execSQL("ALTER TABLE " + TABLE_BOOKMARKS + " RENAME TO temp_" + TABLE_BOOKMARKS + ";");
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_BOOKMARKS + ";");
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_MARKERS + ";");
				createTables(db, oldVersion, newVersion);

				// Copies only the columns present in both tables: a column only the new table has,
				// say _validity, is null in copied rows, and a column only the old table had is
				// left behind.
				colNames.retainAll(getColumnNames(db, TABLE_BOOKMARKS));
				String cols = join(colNames, ",");
				db.execSQL(String.format("INSERT INTO %s (%s) SELECT %s from temp_%s", TABLE_BOOKMARKS, cols, cols, TABLE_BOOKMARKS));
				db.execSQL("DROP TABLE IF EXISTS temp_" + TABLE_BOOKMARKS + ";");
				// If any statement above throws, the transaction ends without success and is
				// rolled back, so the rename is undone and the old bookmarks table stays.
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		// Runs whenever the target is 4, so with DB_VERSION at 4 every upgrade rebuilds
		// content_settings, including an upgrade from 1 to 4 after the bookmarks step above.
		if (newVersion == 4) {
			db.beginTransaction();
			try {
				List<String> colNames = getColumnNames(db, TABLE_CONTENT_SETTING);
				db.execSQL("ALTER TABLE " + TABLE_CONTENT_SETTING + " RENAME TO temp_" + TABLE_CONTENT_SETTING + ";");
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTENT_SETTING + ";");
				createTables(db, oldVersion, newVersion);

				colNames.retainAll(getColumnNames(db, TABLE_CONTENT_SETTING));
				String cols = MagazineDbHelper.join(colNames, ",");
				db.execSQL(String.format("INSERT INTO %s (%s) SELECT %s from temp_%s", TABLE_CONTENT_SETTING, cols, cols, TABLE_CONTENT_SETTING));
				db.execSQL("DROP TABLE IF EXISTS temp_" + TABLE_CONTENT_SETTING + ";");
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} else {
			// Reached only when the target version is not 4; it just adds the missing tables.
			createTables(db, oldVersion, newVersion);
		}
	}
}
