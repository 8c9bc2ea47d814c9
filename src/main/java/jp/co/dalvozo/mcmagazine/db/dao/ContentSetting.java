/*
 * Holds one content_settings row as nullable fields that start null;
 * SqliteContentSettingDao.insertContentSetting writes them after first removing the rows with the
 * same contentId.
 */
package jp.co.dalvozo.mcmagazine.db.dao;

import android.provider.BaseColumns;

import java.io.Serializable;

public class ContentSetting implements BaseColumns, Serializable {

	private String contentId = null;
	private String url = null;
	/**
	 * fileSize, fileCountMax, fileCountProgress, loadingType and contentFormatType are unboxed for
	 * bindLong on insert, so each must be set or the insert throws NullPointerException; the table
	 * keeps them in TEXT columns, so a file size of 2048 is read back as the text "2048".
	 */
	private Long fileSize = null;
	private Integer fileCountMax = null;
	private Integer fileCountProgress = null;
	private String issueHash = null;
	private Integer loadingType = null;
	private Integer contentFormatType = null;

	public ContentSetting() {
	}

	public String getContentId() {
		return contentId;
	}

	public void setFileCountMax(Integer fileCountMax) {
		this.fileCountMax = fileCountMax;
	}

	public void setFileSize(Long fileSize) {
		this.fileSize = fileSize;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public String getUrl() {
		return url;
	}

	public void setFileCountProgress(Integer fileCountProgress) {
		this.fileCountProgress = fileCountProgress;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Long getFileSize() {
		return fileSize;
	}

	public void setLoadingType(Integer loadingType) {
		this.loadingType = loadingType;
	}

	public void setIssueHash(String issueHash) {
		this.issueHash = issueHash;
	}

	public Integer getFileCountMax() {
		return fileCountMax;
	}

	public void setContentFormatType(Integer contentFormatType) {
		this.contentFormatType = contentFormatType;
	}

	public Integer getFileCountProgress() {
		return fileCountProgress;
	}

	public String getIssueHash() {
		return issueHash;
	}

	public Integer getLoadingType() {
		return loadingType;
	}

	public Integer getContentFormatType() {
		return contentFormatType;
	}

}
