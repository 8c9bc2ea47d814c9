/*
 * Keeps one process-wide pair of SQLite handles on magazine.db and hands out DAOs that share the
 * writable one. getInstance must run first: it opens the handles through MagazineDbHelper, and
 * each DAO getter builds its DAO lazily around whatever writable handle is held at that moment.
 * close releases both handles and forgets every cached DAO, so the next getInstance and getter
 * calls start over on a fresh connection. All state is static; the returned instance carries none
 * of its own.
 */
package jp.co.dalvozo.mcmagazine.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import jp.co.dalvozo.mcmagazine.db.dao.BookmarkDao;
import jp.co.dalvozo.mcmagazine.db.dao.CacheFileDao;
import jp.co.dalvozo.mcmagazine.db.dao.ContentSettingDao;
import jp.co.dalvozo.mcmagazine.db.dao.DatabaseMarker;
import jp.co.dalvozo.mcmagazine.db.dao.LogDao;
import jp.co.dalvozo.mcmagazine.db.dao.SqliteBookmarkDao;
import jp.co.dalvozo.mcmagazine.db.dao.SqliteCacheFileDao;
import jp.co.dalvozo.mcmagazine.db.dao.SqliteContentSettingDao;
import jp.co.dalvozo.mcmagazine.db.dao.SqliteLogDao;

/**
 * Magazine.db向けのAPI提供します.
 */
public class MagazineDatabase {

	private static final MagazineDatabase instance = new MagazineDatabase();

	private static SQLiteDatabase writableDb;
	private static SQLiteDatabase readableDb;

	private static BookmarkDao bookmarkDao;
	private static CacheFileDao cacheFileDao;
	private static ContentSettingDao contentSettingDao;
	private static LogDao logDao;
	private static DatabaseMarker databaseMarker;

	/**
	 * インスタンスを取得します.
	 * 
	 * @return インスタンス
	 */
	public static synchronized MagazineDatabase getInstance(Context context) {
		// Synchronized so two first callers cannot both build a helper; a helper is made only when
		// a handle is missing, and only the missing handle is fetched.
		if (writableDb == null || readableDb == null) {
			MagazineDbHelper helper = new MagazineDbHelper(context);

			if (writableDb == null) {
				writableDb = helper.getWritableDatabase();
			}
			if (readableDb == null) {
				readableDb = helper.getReadableDatabase();
			}
		}
		return instance;
	}

	/**
	 * データベースのコネクションを解放します.
	 */
	public static void close() {
		if (writableDb != null && writableDb.isOpen()) {
			writableDb.close();
			writableDb = null;
		}
		// The helper may have given the same database for reading, already closed above; it is
		// forgotten all the same, so the next getInstance reopens it.
		if (readableDb != null && readableDb.isOpen()) {
			readableDb.close();
		}
		readableDb = null;

		bookmarkDao = null;
		cacheFileDao = null;
		contentSettingDao = null;
		logDao = null;
		databaseMarker = null;
	}

	/**
	 * True only while both handles are set and open, so after close it reports false until
	 * getInstance runs again.
	 */
	public static boolean isOpen() {
		return (writableDb != null && writableDb.isOpen())
				&& (readableDb != null && readableDb.isOpen());
	}

	/**
	 * Bookmarks Delegateを取得します.
	 * 
	 * @return Bookmarks Delegate
	 */
	public static BookmarkDao getBookmarkDao() {
		// The cached DAO keeps the handle it was built with; close sets it to null so the next
		// call wraps the reopened handle rather than a closed one.
		if (bookmarkDao == null) {
			bookmarkDao = new SqliteBookmarkDao(writableDb);
		}
		return bookmarkDao;
	}

	/**
	 * CacheFiles Delegateを取得します.
	 * 
	 * @return CacheFiles Delegate
	 */
	public static CacheFileDao getCacheFileDao() {
		if (cacheFileDao == null) {
			cacheFileDao = new SqliteCacheFileDao(writableDb);
		}
		return cacheFileDao;
	}

	/**
	 * ContentSettings Delegateを取得します.
	 * 
	 * @return ContentSettings Delegate
	 */
	public static ContentSettingDao getContentSettingDao() {
		if (contentSettingDao == null) {
			contentSettingDao = new SqliteContentSettingDao(writableDb);
		}
		return contentSettingDao;
	}

	/**
	 * Logs Delegateを取得します.
	 * 
	 * @return Logs Delegate
	 */
	public static LogDao getLogDao() {
		if (logDao == null) {
			logDao = new SqliteLogDao(writableDb);
		}
		return logDao;
	}

	@Override
	protected void finalize() {
		close();
	}
}
