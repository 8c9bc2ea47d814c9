/*
 * Maps action names to fixed integer codes, from NONE at 0 to LINK at 9, through the single static
 * lookup toActionCode.
 */
package jp.co.dalvozo.mcmagazine.db;

public class ActionCodes {

	public static final int NONE = 0;
	public static final int OPEN = 1;
	public static final int PAGE_OPEN = 2;
	public static final int PAGE_V = 3;
	public static final int PAGE_H = 4;
	public static final int PAGE_EXIT = 5;
	public static final int CLOSE = 6;
	public static final int RICHMEDIA = 7;
	public static final int RICHMEDIA_EXIT = 8;
	public static final int LINK = 9;

	/**
	 * Matching is exact and case-sensitive, so "pageOpen" gives 2, while "PageOpen" or any unknown
	 * name gives NONE; a null action throws NullPointerException from equals.
	 */
	public static int toActionCode(String action) {
		if (action.equals("open")) {
			return OPEN;
		} else if (action.equals("pageOpen")) {
			return PAGE_OPEN;
		} else if (action.equals("page_v")) {
			return PAGE_V;
		} else if (action.equals("page_h")) {
			return PAGE_H;
		} else if (action.equals("pageExit")) {
			return PAGE_EXIT;
		} else if (action.equals("close")) {
			return CLOSE;
		} else if (action.equals("richmedia")) {
			return RICHMEDIA;
		} else if (action.equals("richmediaExit")) {
			return RICHMEDIA_EXIT;
		} else if (action.equals("link")) {
			return LINK;
		} else {
			return NONE;
		}
	}
}
