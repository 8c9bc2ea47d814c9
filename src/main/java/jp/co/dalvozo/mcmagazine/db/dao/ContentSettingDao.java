package jp.co.dalvozo.mcmagazine.db.dao;

import android.database.Cursor;

/**
 * Holds one setting per content ID. Inserting replaces any earlier rows.
 */
public interface ContentSettingDao {

	/**
	 * 設定を挿入します.
	 * 
	 * @param setting
	 *            設定
	 * @return 挿入した行のID
	 */
	long insertContentSetting(ContentSetting setting);

	/**
	 * 設定を取得します.
	 * 
	 * @param contentId
	 *            コンテンツID
	 * @return 設定一覧
	 */
	Cursor findContentSettings(String contentId);

}
