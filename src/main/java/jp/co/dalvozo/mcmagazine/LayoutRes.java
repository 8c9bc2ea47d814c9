/*
 * Gives each layout name a fixed int with the 0x7f03 prefix. Three fields are set inline and the
 * other 19 in the static initializer, and together they cover indexes 0x0000 to 0x0015 once each,
 * in ASCII order of the names.
 */
package jp.co.dalvozo.mcmagazine;

public final class LayoutRes {
	public static final int main = 0x7f030000;
	public static final int mrsw_activity_help;
	public static final int mrsw_activity_search;
	public static final int mrsw_activity_search_item;
	public static final int mrsw_activity_tableofcontents;
	public static final int mrsw_activity_tableofcontents_item;
	public static final int mrsw_activity_thumbnailgrid;
	public static final int mrsw_activity_thumbnailgrid_item;
	public static final int mrsw_activity_viewer;
	public static final int mrsw_dialog_information;
	public static final int mrsw_dialog_progress;
	public static final int mrsw_indicator;
	/**
	 * This one is inline, so it is a compile-time constant copied into readers, unlike
	 * mrsw_indicator_flame_inverse (0x000d), a blank final set below.
	 */
	public static final int mrsw_indicator_flame = 0x7f03000c;
	public static final int mrsw_indicator_flame_inverse;
	public static final int mrsw_indicator_inverse = 0x7f03000e;
	public static final int mrsw_qa_item_btn;
	public static final int mrsw_qa_item_list;
	public static final int mrsw_qa_item_preferences;
	public static final int mrsw_qa_item_preferences_v14;
	public static final int mrsw_qa_window_popup_h;
	public static final int mrsw_qa_window_popup_v;
	/**
	 * 0x7f030015 differs from IdRes.mrsw_widget_progressbar (0x7f09005b) despite the shared name.
	 */
	public static final int mrsw_widget_progressbar;

	static {
		// Removing any assignment here leaves a blank final unset, which the compiler rejects.
		mrsw_activity_help = 0x7f030001;
		mrsw_activity_search = 0x7f030002;
		mrsw_activity_search_item = 0x7f030003;
		mrsw_activity_tableofcontents = 0x7f030004;
		mrsw_activity_tableofcontents_item = 0x7f030005;
		mrsw_activity_thumbnailgrid = 0x7f030006;
		mrsw_activity_thumbnailgrid_item = 0x7f030007;
		mrsw_activity_viewer = 0x7f030008;
		mrsw_dialog_information = 0x7f030009;
		mrsw_dialog_progress = 0x7f03000a;
		mrsw_indicator = 0x7f03000b;
		mrsw_indicator_flame_inverse = 0x7f03000d;
		mrsw_qa_item_btn = 0x7f03000f;
		mrsw_qa_item_list = 0x7f030010;
		mrsw_qa_item_preferences = 0x7f030011;
		mrsw_qa_item_preferences_v14 = 0x7f030012;
		mrsw_qa_window_popup_h = 0x7f030013;
		mrsw_qa_window_popup_v = 0x7f030014;
		mrsw_widget_progressbar = 0x7f030015;
	}
}
