/*
 * Implements LogDao on the logs table: it inserts one row per LogEntry inside a transaction and
 * clears the whole table on request.
 */
package jp.co.dalvozo.mcmagazine.db.dao;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

public class SqliteLogDao implements LogDao {

	private SQLiteDatabase database;

	public SqliteLogDao(SQLiteDatabase database) {
		this.database = database;
	}

	@Override
	public int deleteAllLogs() {
		// A null where clause matches every row, so all logs are removed.
		return database.delete("logs", null, null);
	}

	@Override
	public long insertLog(LogEntry log) {
		String sql = "INSERT INTO logs"
				+ " (_content_id"
				+ ", _page_id"
				+ ", _page_number"
				+ ", _action"
				+ ", _date"
				+ ", _sojourn_time"
				+ ", _url"
				+ ") VALUES (?, ?, ?, ?, ?, ?, ?);";

		database.beginTransaction();
		long result = 0;

		try {
			SQLiteStatement stmt = database.compileStatement(sql);
			stmt.bindString(1, log.getContentId());
			stmt.bindString(2, log.getPageId());
			// String.valueOf turns a null page number into the text "null" rather than failing;
			// the other fields go straight to bindString and must be non-null.
			stmt.bindString(3, String.valueOf(log.getPageNumber()));
			stmt.bindString(4, log.getAction());
			stmt.bindString(5, log.getDate());
			stmt.bindString(6, log.getSojournTime());
			stmt.bindString(7, log.getUrl());

			result = stmt.executeInsert();
			stmt.close();

			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}

		return result;
	}
}
