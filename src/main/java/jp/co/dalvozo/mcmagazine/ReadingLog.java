/*
 * Hides MagazineDatabase's DAOs behind static calls. initDatabase must run before any other call,
 * and releaseDatabase closes the database. Bookmarks serve two roles: type 1 rows are user
 * bookmarks toggled per page, and a single type 0 row marks the last page read and is replaced on
 * each save. Log rows hold an action code, page id and number, a timestamp and the seconds since
 * the previous log written in this process.
 */
package jp.co.dalvozo.mcmagazine;

import android.content.Context;
import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.co.dalvozo.mcmagazine.db.ActionCodes;
import jp.co.dalvozo.mcmagazine.db.MagazineDatabase;
import jp.co.dalvozo.mcmagazine.db.dao.Bookmark;
import jp.co.dalvozo.mcmagazine.db.dao.ContentSetting;
import jp.co.dalvozo.mcmagazine.db.dao.LogEntry;

/**
 * Static access to magazine.db for the viewer: file hashes (cachefiles), download progress
 * (content_settings), bookmarks and reading logs. Members without a content id work on the
 * current content, AppSettings' content id. Page ids are MagazineLibrary's page names.
 */
class ReadingLog {

	/**
	 * Milliseconds of the previous insertLog call. It is kept only in memory, so it starts again
	 * at 0, meaning none yet, in each process.
	 */
	private static long lastLogTime = 0;

	static void initDatabase(Context context) {
		// The returned instance is discarded; the call is made for its setup effect.
		MagazineDatabase.getInstance(context);
	}

	static void releaseDatabase() {
		MagazineDatabase.close();
	}

	/**
	 * The hash stored for this file, or null when none is.
	 */
	static String getStoredHash(String contentId, String path) {
		Cursor cursor = MagazineDatabase.getCacheFileDao().findCacheFiles(contentId, path);
		try {
			// Only the first matching row is read; the finally block closes the cursor on every
			// path, including a throw.
			return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("_hash")) : null;
		} finally {
			cursor.close();
		}
	}

	static void storeFileHash(String contentId, String path, String hash) {
		MagazineDatabase.getCacheFileDao().insertCacheFile(contentId, path, hash);
	}

	/**
	 * Saves the content_settings row of this content, replacing the earlier one.
	 */
	static void saveContentSetting(String contentId, String url, long fileSize, int fileCountMax,
			int fileCountProgress, String issueHash, int loadingType, int contentFormatType) {
		// Every column is written, so the row saved carries exactly these values.
		ContentSetting setting = new ContentSetting();
		setting.setContentId(contentId);
		setting.setUrl(url);
		setting.setFileSize(fileSize);
		setting.setFileCountMax(fileCountMax);
		setting.setFileCountProgress(fileCountProgress);
		setting.setIssueHash(issueHash);
		setting.setLoadingType(loadingType);
		setting.setContentFormatType(contentFormatType);
		MagazineDatabase.getContentSettingDao().insertContentSetting(setting);
	}

	/**
	 * The stored row, or null when this content has none.
	 */
	private static ContentSetting findSetting(String contentId) {
		// Rebuilds a ContentSetting from the first row only; the finally block closes the cursor
		// even when a column read throws.
		Cursor cursor = MagazineDatabase.getContentSettingDao().findContentSettings(contentId);
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			ContentSetting setting = new ContentSetting();
			setting.setContentId(contentId);
			setting.setUrl(cursor.getString(cursor.getColumnIndex("_url")));
			setting.setFileSize(cursor.getLong(cursor.getColumnIndex("_file_size")));
			setting.setFileCountMax(cursor.getInt(cursor.getColumnIndex("_file_count_max")));
			setting.setFileCountProgress(cursor.getInt(cursor.getColumnIndex("_file_count_progress")));
			setting.setIssueHash(cursor.getString(cursor.getColumnIndex("_issue_hash")));
			setting.setLoadingType(cursor.getInt(cursor.getColumnIndex("_loading_type")));
			setting.setContentFormatType(cursor.getInt(cursor.getColumnIndex("_content_format_type")));
			return setting;
		} finally {
			cursor.close();
		}
	}

	static int getFileCountMax(String contentId) {
		ContentSetting setting = findSetting(contentId);
		// Each getter runs its own query through findSetting; a missing row gives 0, or null for
		// the hash.
		return setting != null ? setting.getFileCountMax() : 0;
	}

	static int getFileCountProgress(String contentId) {
		ContentSetting setting = findSetting(contentId);
		return setting != null ? setting.getFileCountProgress() : 0;
	}

	static int getLoadingType(String contentId) {
		ContentSetting setting = findSetting(contentId);
		return setting != null ? setting.getLoadingType() : 0;
	}

	static int getContentFormatType(String contentId) {
		ContentSetting setting = findSetting(contentId);
		return setting != null ? setting.getContentFormatType() : 0;
	}

	static String getIssueHash(String contentId) {
		ContentSetting setting = findSetting(contentId);
		return setting != null ? setting.getIssueHash() : null;
	}

	/**
	 * True once every listed file of this content was stored.
	 */
	static boolean isComplete(String contentId) {
		ContentSetting setting = findSetting(contentId);
		// Example: max 10 and progress 10 give true; max 0 and progress 0 give false, so a content
		// with no recorded file count never counts as complete.
		return setting != null && setting.getFileCountMax() > 0
				&& setting.getFileCountProgress() >= setting.getFileCountMax();
	}

	/**
	 * Sets the stored progress of the current content back to 0.
	 */
	static void resetFileCountProgress() {
		// Reads the whole row and writes it back with only the progress changed; without a stored
		// row nothing happens.
		ContentSetting setting = findSetting(AppSettings.getInstance().getContentId());
		if (setting != null) {
			setting.setFileCountProgress(0);
			MagazineDatabase.getContentSettingDao().insertContentSetting(setting);
		}
	}

	/**
	 * Drops the logs kept so far.
	 */
	static void deleteLogs() {
		MagazineDatabase.getLogDao().deleteAllLogs();
	}

	private static String getPageId(int page, boolean landscape) {
		return MagazineLibrary.getInstance().getPageName(page, landscape);
	}

	private static String now() {
		// Locale.US keeps the digits ASCII on any device locale; a fresh formatter per call avoids
		// sharing a SimpleDateFormat, which is not thread-safe.
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date());
	}

	private static void insertBookmark(int page, boolean landscape, int type) {
		// Image, label and comment are stored empty with validity 1. The two dates come from
		// separate now() calls, so they can differ when a second boundary falls between them.
		Bookmark bookmark = new Bookmark();
		bookmark.setContentId(AppSettings.getInstance().getContentId());
		bookmark.setPageId(getPageId(page, landscape));
		bookmark.setPageNumber(page);
		bookmark.setPageImage("");
		bookmark.setType(type);
		bookmark.setLabel("");
		bookmark.setComment("");
		bookmark.setDeviceType("android");
		bookmark.setValidity(1);
		bookmark.setUpdateDate(now());
		bookmark.setRegistrationDate(now());
		MagazineDatabase.getBookmarkDao().insertBookmark(bookmark);
	}

	/**
	 * The bookmark button's icon: active when the page carries a bookmark.
	 */
	static int getBookmarkIconRes(int page, boolean landscape) {
		return MagazineDatabase.getBookmarkDao().countBookmarks(AppSettings.getInstance().getContentId(),
				getPageId(page, landscape)) > 0 ? DrawableRes.mrsw_menu_bookmark_active : DrawableRes.mrsw_menu_bookmark;
	}

	/**
	 * Toggles the page's bookmark (type 1).
	 */
	static void toggleBookmark(int page, boolean landscape) {
		String contentId = AppSettings.getInstance().getContentId();
		String pageId = getPageId(page, landscape);
		// Example: counting 1 for this page deletes the page's type 1 rows; counting 0 inserts a
		// new type 1 row.
		if (MagazineDatabase.getBookmarkDao().countBookmarks(contentId, pageId) > 0) {
			MagazineDatabase.getBookmarkDao().deleteByPageAndType(contentId, pageId, 1);
		} else {
			insertBookmark(page, landscape, 1);
		}
	}

	/**
	 * The page to open with: the one saved by saveLastPage (type 0), or 0.
	 */
	static int getLastPage(boolean landscape) {
		String pageId = MagazineDatabase.getBookmarkDao().getFirstPageId(AppSettings.getInstance().getContentId());
		// An empty id means nothing was saved, so reading starts on page 0; otherwise the saved id
		// is looked up for the given orientation.
		return pageId.length() == 0 ? 0 : MagazineLibrary.getInstance().findPageIndex(pageId, landscape);
	}

	/**
	 * Saves the page the reader leaves on (type 0), replacing the earlier one.
	 */
	static void saveLastPage(int page, boolean landscape) {
		// Deletes every type 0 row of the content first, so at most one last-page marker remains
		// after the insert.
		MagazineDatabase.getBookmarkDao().deleteByContentAndType(AppSettings.getInstance().getContentId(), 0);
		insertBookmark(page, landscape, 0);
	}

	static void logPageOpen(String action, int page, boolean landscape) {
		writeLog(action, page, landscape, "");
	}

	static void logIssueOpen(String action) {
		// An issue-level entry: page id, page number and url are all stored as empty strings.
		insertLog(action, "", "", "");
	}

	static void writeLog(String action, int page, boolean landscape, String url) {
		// The page number is stored as text next to the orientation-specific page id.
		insertLog(action, getPageId(page, landscape), String.valueOf(page), url);
	}

	/**
	 * The action is stored as its ActionCodes code. The sojourn time is the seconds since the
	 * previous log entry.
	 */
	private static void insertLog(String action, String pageId, String pageNumber, String url) {
		long time = System.currentTimeMillis();
		LogEntry log = new LogEntry();
		log.setContentId(AppSettings.getInstance().getContentId());
		log.setPageId(pageId);
		log.setPageNumber(pageNumber);
		log.setAction(String.valueOf(ActionCodes.toActionCode(action)));
		log.setDate(now());
		// Example: previous log at 10000 ms and this one at 72500 ms give (72500 − 10000) / 1000 =
		// 62 s, the integer division dropping 500 ms; the first log of a process stores 0.
		log.setSojournTime(String.valueOf(lastLogTime == 0 ? 0 : (time - lastLogTime) / 1000));
		log.setUrl(url);
		MagazineDatabase.getLogDao().insertLog(log);
		// Updated only after the insert, so the next entry measures from this one.
		lastLogTime = time;
	}
}
