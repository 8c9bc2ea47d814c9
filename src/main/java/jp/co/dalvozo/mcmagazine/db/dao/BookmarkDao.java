package jp.co.dalvozo.mcmagazine.db.dao;

import android.database.Cursor;

/**
 * Bookmark access. Counts and listings cover type 1 only, and listings are ordered by page number.
 * Returned cursors must be closed by the caller.
 */
public interface BookmarkDao {

	/**
	 * コンテンツIDとタイプで指定したブックマークを削除します.
	 * 
	 * @param contentId
	 *            コンテンツID
	 * @param type
	 *            ブックマークタイプ
	 * @return 削除した件数
	 */
	int deleteByContentAndType(String contentId, int type);

	/**
	 * コンテンツIDとページIDで指定したブックマークの件数を取得します.
	 * 
	 * @param contentId
	 *            コンテンツID
	 * @param pageId
	 *            ページID
	 * @return ブックマークの件数
	 */
	int countBookmarks(String contentId, String pageId);

	/**
	 * コンテンツIDとページIDとタイプ指定で指定したブックマークを削除します.
	 * 
	 * @param contentId
	 *            コンテンツID
	 * @param pageId
	 *            ページID
	 * @param type
	 *            ブックマークのタイプ
	 * @return 削除した件数
	 */
	int deleteByPageAndType(String contentId, String pageId, int type);

	/**
	 * ブックマークを挿入します.
	 * 
	 * @param bookmark
	 *            ブックマークAPIデータ
	 * @return 挿入した行のID
	 */
	long insertBookmark(Bookmark bookmark);

	/**
	 * コンテンツIDでブックマークを取得します.
	 * 
	 * @param contentId
	 *            コンテンツID
	 * @return ブックマーク一覧
	 */
	Cursor findBookmarks(String contentId);

	/**
	 * コンテンツIDで先頭ページのページIDを取得します.
	 * 
	 * @param contentId
	 *            コンテンツID
	 * @return ページID、存在しない場合は空文字
	 */
	String getFirstPageId(String contentId);

}
