package jp.co.dalvozo.mcmagazine.db.dao;

/**
 * Logs are added one row at a time and removed only all together.
 */
public interface LogDao {
	/**
	 * 全ログを削除します.
	 * 
	 * @return 削除件数
	 */
	int deleteAllLogs();

	/**
	 * ログを挿入します.
	 * 
	 * @param log
	 *            ログ
	 * @return 挿入した行のID
	 */
	long insertLog(LogEntry log);
}
