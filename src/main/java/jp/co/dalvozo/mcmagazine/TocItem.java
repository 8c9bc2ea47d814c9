/*
 * A plain holder whose fields are all final and set only by the constructor, which stores its
 * arguments as given, with no checks or copies.
 */
package jp.co.dalvozo.mcmagazine;

/**
 * One row of the contents list: its title, text and background colours (CSS strings, may be
 * empty), the page id it opens and the id of its parent heading ("" at the top level).
 */
class TocItem {

	final TableOfContentsActivity activity;
	final String title;
	final String textColor;
	final String backgroundColor;
	final String pageId;
	final String parentId;

	TocItem(TableOfContentsActivity activity, String title, String textColor, String backgroundColor, String pageId, String parentId) {
		this.activity = activity;
		this.title = title;
		this.textColor = textColor;
		this.backgroundColor = backgroundColor;
		this.pageId = pageId;
		this.parentId = parentId;
	}
}
