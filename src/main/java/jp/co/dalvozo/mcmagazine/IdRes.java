/*
 * Gives each view ID name a fixed int in the Android resource ID form, all sharing the 0x7f09
 * prefix. About half the fields are set in their declarations and the rest in the static
 * initializer, and between them the 92 fields take every index from 0x0000 to 0x005b once each.
 * Unlike the drawable and layout tables, numeric order does not follow the names. For example,
 * main_layout_debug is 0x0000 while layout_debug is 0x0001, and the search list item fields run
 * title 0x002e, page 0x002f, assetid 0x0030.
 */
package jp.co.dalvozo.mcmagazine;

public final class IdRes {
	/**
	 * Inline literal values like this one are compile-time constants that the compiler copies into
	 * referring classes and that may label switch cases. The static-block fields further down can
	 * do neither.
	 */
	public static final int btn_bookmarks = 0x7f090015;
	public static final int btn_clear_all_sd = 0x7f09000a;
	public static final int btn_clear_sd = 0x7f090009;
	public static final int btn_contentpath = 0x7f090004;
	public static final int btn_deletelog = 0x7f090014;
	public static final int btn_download_server = 0x7f090020;
	public static final int btn_markers = 0x7f090016;
	public static final int btn_output_dir = 0x7f090012;
	public static final int btn_outputlog = 0x7f090013;
	public static final int btn_search = 0x7f09000f;
	public static final int btn_show_sd = 0x7f090007;
	public static final int btn_show_server = 0x7f090021;
	public static final int layout_apis = 0x7f09000b;
	public static final int layout_clear_sd = 0x7f090008;
	public static final int layout_content_id = 0x7f090005;
	public static final int layout_content_list = 0x7f090022;
	public static final int layout_debug = 0x7f090001;
	public static final int layout_dwonload_server = 0x7f09001a;
	public static final int layout_log = 0x7f090010;
	public static final int layout_search = 0x7f09000c;
	public static final int layout_search_words = 0x7f09000d;
	public static final int layout_select_sd = 0x7f090002;
	public static final int layout_select_server = 0x7f090018;
	public static final int layout_server = 0x7f090017;
	public static final int layout_server_info = 0x7f09001b;
	public static final int listview_content_list = 0x7f090023;
	public static final int main_layout_debug = 0x7f090000;
	public static final int main_splash = 0x7f090024;
	public static final int mrsw_activity_help_layout = 0x7f090025;
	/**
	 * This is the first blank final in the class: every field declared without a value must be
	 * assigned exactly once in the static block, and the first read of any of them runs that
	 * block.
	 */
	public static final int mrsw_activity_help_view_watermarkingimage;
	public static final int mrsw_activity_help_web;
	public static final int mrsw_activity_search_layout;
	public static final int mrsw_activity_search_list;
	public static final int mrsw_activity_search_list_item_imageview;
	public static final int mrsw_activity_search_list_item_layout;
	public static final int mrsw_activity_search_list_item_textview_assetid;
	public static final int mrsw_activity_search_list_item_textview_beginposition;
	public static final int mrsw_activity_search_list_item_textview_endposition;
	public static final int mrsw_activity_search_list_item_textview_page;
	public static final int mrsw_activity_search_list_item_textview_rangeid;
	public static final int mrsw_activity_search_list_item_textview_title;
	public static final int mrsw_activity_search_menubar;
	public static final int mrsw_activity_search_view_watermarkingimage;
	/**
	 * This layout ID (0x0034) is inline, while its neighbours mrsw_activity_tableofcontents_list
	 * (0x0035) and mrsw_activity_tableofcontents_view_watermarkingimage (0x0036) are static-block
	 * fields, so one screen's IDs span both ways of initializing.
	 */
	public static final int mrsw_activity_tableofcontents_layout = 0x7f090034;
	public static final int mrsw_activity_tableofcontents_list;
	public static final int mrsw_activity_tableofcontents_view_watermarkingimage;
	public static final int mrsw_activity_thumbnailgrid_girdview_bookmarks;
	public static final int mrsw_activity_thumbnailgrid_girdview_thumbnails;
	public static final int mrsw_activity_thumbnailgrid_item_imageview_left;
	public static final int mrsw_activity_thumbnailgrid_item_imageview_right;
	public static final int mrsw_activity_thumbnailgrid_item_textview;
	public static final int mrsw_activity_thumbnailgrid_view_watermarkingimage;
	public static final int mrsw_activity_toc_item_current = 0x7f090038;
	public static final int mrsw_activity_toc_item_page;
	public static final int mrsw_activity_toc_item_title;
	public static final int mrsw_activity_viewer_layout;
	public static final int mrsw_activity_viewer_root_layout;
	public static final int mrsw_dialog_information_copyright;
	public static final int mrsw_dialog_information_description;
	public static final int mrsw_dialog_information_rootview;
	public static final int mrsw_dialog_information_title;
	public static final int mrsw_dialog_information_user_id;
	public static final int mrsw_dialog_information_viewer_version;
	public static final int mrsw_dialog_progress_bar;
	public static final int mrsw_dialog_progress_number;
	public static final int mrsw_dialog_progress_percent;
	public static final int mrsw_dialog_progress_rootview;
	/**
	 * mrsw_indicator_progress (0x004d) and progress (0x004c) are distinct numbers, so one cannot
	 * stand for the other.
	 */
	public static final int mrsw_indicator_progress = 0x7f09004d;
	public static final int mrsw_qa_item_fontsize_large;
	public static final int mrsw_qa_item_fontsize_seekbar;
	public static final int mrsw_qa_item_fontsize_small;
	public static final int mrsw_qa_item_icon;
	public static final int mrsw_qa_item_title;
	public static final int mrsw_qa_item_window_alpha_higher;
	public static final int mrsw_qa_item_window_alpha_lower;
	public static final int mrsw_qa_item_window_alpha_seekbar;
	public static final int mrsw_qa_item_window_position_spinner;
	/**
	 * These share names with the DrawableRes fields mrsw_qa_window_arrow_down,
	 * mrsw_qa_window_arrow_up and mrsw_qa_window_popup, but hold different numbers: 0x7f09005a,
	 * 0x7f090059 and 0x7f090057 here against 0x7f020041, 0x7f020042 and 0x7f020043 there. The
	 * class prefix in a reference decides which ID it gets.
	 */
	public static final int mrsw_qa_window_arrow_down;
	public static final int mrsw_qa_window_arrow_up;
	public static final int mrsw_qa_window_popup;
	public static final int mrsw_qa_window_tracks;
	/**
	 * 0x7f09005b differs from LayoutRes.mrsw_widget_progressbar (0x7f030015) despite the shared
	 * name, so code naming the field must pick the class that matches the kind of ID it needs.
	 */
	public static final int mrsw_widget_progressbar = 0x7f09005b;
	public static final int progress = 0x7f09004c;
	public static final int spinner_content = 0x7f090019;
	public static final int text_account = 0x7f09001c;
	public static final int text_content_id = 0x7f090006;
	public static final int text_contentpath = 0x7f090003;
	public static final int text_host = 0x7f09001e;
	public static final int text_outputDir = 0x7f090011;
	public static final int text_password = 0x7f09001d;
	public static final int text_port = 0x7f09001f;
	public static final int text_search_words = 0x7f09000e;

	static {
		// Assigns every blank final above. Each statement sets a different field, so their order
		// does not matter, but skipping one fails compilation. Reusing an index would make two
		// names share one ID.
		mrsw_activity_help_view_watermarkingimage = 0x7f090027;
		mrsw_activity_help_web = 0x7f090026;
		mrsw_activity_search_layout = 0x7f090028;
		mrsw_activity_search_list = 0x7f09002a;
		mrsw_activity_search_list_item_imageview = 0x7f09002c;
		mrsw_activity_search_list_item_layout = 0x7f09002d;
		mrsw_activity_search_list_item_textview_assetid = 0x7f090030;
		mrsw_activity_search_list_item_textview_beginposition = 0x7f090032;
		mrsw_activity_search_list_item_textview_endposition = 0x7f090033;
		mrsw_activity_search_list_item_textview_page = 0x7f09002f;
		mrsw_activity_search_list_item_textview_rangeid = 0x7f090031;
		mrsw_activity_search_list_item_textview_title = 0x7f09002e;
		mrsw_activity_search_menubar = 0x7f090029;
		mrsw_activity_search_view_watermarkingimage = 0x7f09002b;
		mrsw_activity_tableofcontents_list = 0x7f090035;
		mrsw_activity_tableofcontents_view_watermarkingimage = 0x7f090036;
		// mrsw_activity_thumbnailgrid_girdview_bookmarks is 0x003b and
		// mrsw_activity_thumbnailgrid_girdview_thumbnails is 0x003a, so for these two the declared
		// order is the reverse of the numeric one.
		mrsw_activity_thumbnailgrid_girdview_bookmarks = 0x7f09003b;
		mrsw_activity_thumbnailgrid_girdview_thumbnails = 0x7f09003a;
		mrsw_activity_thumbnailgrid_item_imageview_left = 0x7f09003d;
		mrsw_activity_thumbnailgrid_item_imageview_right = 0x7f09003e;
		mrsw_activity_thumbnailgrid_item_textview = 0x7f09003f;
		mrsw_activity_thumbnailgrid_view_watermarkingimage = 0x7f09003c;
		mrsw_activity_toc_item_page = 0x7f090039;
		mrsw_activity_toc_item_title = 0x7f090037;
		mrsw_activity_viewer_layout = 0x7f090041;
		mrsw_activity_viewer_root_layout = 0x7f090040;
		mrsw_dialog_information_copyright = 0x7f090047;
		mrsw_dialog_information_description = 0x7f090044;
		mrsw_dialog_information_rootview = 0x7f090042;
		mrsw_dialog_information_title = 0x7f090043;
		mrsw_dialog_information_user_id = 0x7f090046;
		mrsw_dialog_information_viewer_version = 0x7f090045;
		mrsw_dialog_progress_bar = 0x7f090049;
		mrsw_dialog_progress_number = 0x7f09004b;
		mrsw_dialog_progress_percent = 0x7f09004a;
		mrsw_dialog_progress_rootview = 0x7f090048;
		mrsw_qa_item_fontsize_large = 0x7f090052;
		mrsw_qa_item_fontsize_seekbar = 0x7f090051;
		mrsw_qa_item_fontsize_small = 0x7f090050;
		mrsw_qa_item_icon = 0x7f09004e;
		mrsw_qa_item_title = 0x7f09004f;
		mrsw_qa_item_window_alpha_higher = 0x7f090053;
		mrsw_qa_item_window_alpha_lower = 0x7f090055;
		mrsw_qa_item_window_alpha_seekbar = 0x7f090054;
		mrsw_qa_item_window_position_spinner = 0x7f090056;
		mrsw_qa_window_arrow_down = 0x7f09005a;
		mrsw_qa_window_arrow_up = 0x7f090059;
		mrsw_qa_window_popup = 0x7f090057;
		mrsw_qa_window_tracks = 0x7f090058;
	}
}
