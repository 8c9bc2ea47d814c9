/*
 * Holds one bookmarks row as nullable fields that start null, which
 * SqliteBookmarkDao.insertBookmark reads back for each insert column except _id. It implements
 * BaseColumns, which brings the _ID and _COUNT column-name constants, and Serializable, so it can
 * go through Java serialization.
 */
package jp.co.dalvozo.mcmagazine.db.dao;

import android.provider.BaseColumns;

import java.io.Serializable;

public class Bookmark implements BaseColumns, Serializable {

	/**
	 * Required, since the bookmarks table declares _content_id NOT NULL.
	 */
	private String contentId = null;
	private String pageId = null;

	/**
	 * pageNumber, type and validity are unboxed on insert, so each must be set before
	 * insertBookmark, or the insert throws NullPointerException.
	 */
	private Integer pageNumber = null;
	private String pageImage = null;
	/**
	 * SqliteBookmarkDao reads type 1 in findBookmarks and countBookmarks, and type 0 in
	 * getFirstPageId.
	 */
	private Integer type = null;
	private String label = null;
	private String comment = null;
	private String deviceType = null;
	private Integer validity = null;
	private String updateDate = null;
	private String registrationDate = null;

	public Bookmark() {
	}

	public String getContentId() {
		return contentId;
	}

	public void setPageNumber(Integer pageNumber) {
		this.pageNumber = pageNumber;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public String getPageId() {
		return pageId;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public Integer getPageNumber() {
		return pageNumber;
	}

	public void setValidity(Integer validity) {
		this.validity = validity;
	}

	public void setPageImage(String pageImage) {
		this.pageImage = pageImage;
	}

	public String getPageImage() {
		return pageImage;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public Integer getType() {
		return type;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getLabel() {
		return label;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getComment() {
		return comment;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	public String getDeviceType() {
		return deviceType;
	}

	/**
	 * 登録日時を設定します.
	 * 
	 * @param registrationDate
	 *            登録日時.
	 */
	public void setRegistrationDate(String registrationDate) {
		this.registrationDate = registrationDate;
	}

	public Integer getValidity() {
		return validity;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	/**
	 * 登録日時を取得します.
	 * 
	 * @return 登録日時
	 */
	public String getRegistrationDate() {
		return registrationDate;
	}

}
