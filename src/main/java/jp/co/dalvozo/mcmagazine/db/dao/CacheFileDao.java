package jp.co.dalvozo.mcmagazine.db.dao;

import android.database.Cursor;

/**
 * Records a hash per content ID and file path. Inserting replaces the earlier row for the same
 * pair.
 */
public interface CacheFileDao {

	/**
	 * キャッシュファイル情報を挿入します.
	 * 
	 * @param contentId
	 *            コンテンツID
	 * @param path
	 *            ファイルパス
	 * @param hash
	 *            ハッシュ値
	 * @return 挿入した行のID
	 */
	long insertCacheFile(String contentId, String path, String hash);

	/**
	 * コンテンツIDとファイルパスからキャッシュファイル情報を検索します.
	 * 
	 * @param contentId
	 *            コンテンツID
	 * @param path
	 *            ファイルパス
	 * @return キャッシュファイル情報一覧
	 */
	Cursor findCacheFiles(String contentId, String path);

}
