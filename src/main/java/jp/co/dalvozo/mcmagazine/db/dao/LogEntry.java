/*
 * Holds one logs row as string fields that start null, which SqliteLogDao.insertLog binds one to
 * one into every column except _id.
 */
package jp.co.dalvozo.mcmagazine.db.dao;

import android.provider.BaseColumns;

import java.io.Serializable;

public class LogEntry implements BaseColumns, Serializable {

	private String contentId = null;
	private String pageId = null;
	/**
	 * Kept as a string although the column is INTEGER; insertLog passes it through String.valueOf,
	 * so "12" is stored under integer affinity as 12.
	 */
	private String pageNumber = null;
	private String action = null;
	private String date = null;
	private String sojournTime = null;
	private String url = null;

	public LogEntry() {
	}

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public String getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(String pageNumber) {
		this.pageNumber = pageNumber;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getSojournTime() {
		return sojournTime;
	}

	public void setSojournTime(String sojournTime) {
		this.sojournTime = sojournTime;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
