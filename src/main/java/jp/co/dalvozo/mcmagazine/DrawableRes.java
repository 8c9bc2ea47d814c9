/*
 * Maps each drawable name to a fixed int in the Android resource ID form, and every value shares
 * the 0x7f02 prefix, so only the low 16 bits tell the entries apart. Some fields get their value
 * in the declaration. The rest are blank finals set by the static initializer at the end of the
 * class. Between them, the 78 fields take every index from 0x0000 to 0x004d exactly once. Indexes
 * follow the ASCII order of the names rather than declaration order: mrsw_asset_audio is 0x0001
 * although it is declared after mrsw_mcmagazine_logo at 0x0020.
 */
package jp.co.dalvozo.mcmagazine;

/**
 * Holds only static constants, and nothing here changes after class initialization.
 */
public final class DrawableRes {
	/**
	 * A field initialized inline with a literal is a compile-time constant, so the Java compiler
	 * copies the number into every class that reads it. Changing one here needs those classes
	 * recompiled, and such a field may serve as a switch case label.
	 */
	public static final int ic_launcher = 0x7f020000;
	public static final int mrsw_icon = 0x7f02001c;
	public static final int mrsw_logo = 0x7f02001d;
	public static final int mrsw_mcmagazine_logo = 0x7f020020;
	/**
	 * This and every other field declared without a value is a blank final that the static block
	 * must assign exactly once. Such fields are not compile-time constants: callers read them at
	 * run time, first use runs the static block, and they cannot be switch case labels.
	 */
	public static final int mrsw_asset_audio;
	public static final int mrsw_asset_externallink;
	public static final int mrsw_asset_html;
	public static final int mrsw_asset_hyperlink;
	public static final int mrsw_asset_image;
	/**
	 * Inline 0x0006 sits between mrsw_asset_image (0x0005) and mrsw_asset_media_play_audio
	 * (0x0007), both set in the static block, so the two ways of initializing interleave within
	 * one index sequence.
	 */
	public static final int mrsw_asset_map = 0x7f020006;
	public static final int mrsw_asset_media_play_audio;
	public static final int mrsw_asset_media_play_video;
	public static final int mrsw_asset_media_stop;
	public static final int mrsw_asset_slideshow;
	public static final int mrsw_asset_sns = 0x7f02000b;
	public static final int mrsw_asset_text;
	public static final int mrsw_asset_video = 0x7f02000d;
	public static final int mrsw_asset_zoom = 0x7f02000e;
	public static final int mrsw_background_indicator;
	public static final int mrsw_background_indicator_inverse = 0x7f020010;
	public static final int mrsw_background_pattern_b = 0x7f020011;
	public static final int mrsw_background_pattern_w = 0x7f020012;
	public static final int mrsw_background_tile_b;
	public static final int mrsw_background_tile_w = 0x7f020014;
	public static final int mrsw_floatwindow;
	public static final int mrsw_floatwindow_arrowdown;
	public static final int mrsw_floatwindow_arrowleft;
	public static final int mrsw_floatwindow_arrowright;
	public static final int mrsw_floatwindow_arrowup;
	public static final int mrsw_floatwindow_closebtn;
	public static final int mrsw_floatwindow_dragdot;
	public static final int mrsw_magnifying_glass;
	public static final int mrsw_magnifying_glass_mask;
	public static final int mrsw_menu_bookmark;
	public static final int mrsw_menu_bookmark_active;
	public static final int mrsw_menu_button;
	public static final int mrsw_menu_button_normal = 0x7f020024;
	public static final int mrsw_menu_button_pressed = 0x7f020025;
	public static final int mrsw_menu_hint = 0x7f020026;
	public static final int mrsw_menu_info;
	public static final int mrsw_menu_orientation;
	public static final int mrsw_menu_orientation_off = 0x7f020029;
	public static final int mrsw_menu_orientation_on = 0x7f02002a;
	public static final int mrsw_menu_preferences;
	public static final int mrsw_menu_search;
	public static final int mrsw_menu_sns;
	public static final int mrsw_menu_sns_help;
	public static final int mrsw_menu_thumbnail;
	public static final int mrsw_menu_toc;
	public static final int mrsw_positionbar_progress;
	public static final int mrsw_positionbar_thumb = 0x7f020032;
	public static final int mrsw_preferences_fontsize_larger = 0x7f020033;
	public static final int mrsw_preferences_fontsize_smaller = 0x7f020034;
	public static final int mrsw_preferences_panel_location = 0x7f020035;
	public static final int mrsw_preferences_transparency_higher = 0x7f020036;
	public static final int mrsw_preferences_transparency_lower = 0x7f020037;
	public static final int mrsw_progress_horizontal_disable;
	public static final int mrsw_progress_horizontal_enable;
	public static final int mrsw_progress_horizontal_indeterminate = 0x7f02003a;
	public static final int mrsw_progressbar_indeterminate1 = 0x7f02003b;
	public static final int mrsw_progressbar_indeterminate2 = 0x7f02003c;
	public static final int mrsw_progressbar_indeterminate3 = 0x7f02003d;
	public static final int mrsw_qa_item_list_btn = 0x7f02003e;
	public static final int mrsw_qa_item_list_btn_pressed = 0x7f02003f;
	public static final int mrsw_qa_item_list_btn_selected = 0x7f020040;
	public static final int mrsw_qa_window_arrow_down = 0x7f020041;
	public static final int mrsw_qa_window_arrow_up = 0x7f020042;
	public static final int mrsw_qa_window_popup = 0x7f020043;
	public static final int mrsw_roundrect_fill;
	public static final int mrsw_roundrect_stroke;
	public static final int mrsw_splash_landscape = 0x7f020046;
	public static final int mrsw_splash_portrait = 0x7f020047;
	public static final int mrsw_text_selector_horizontal;
	public static final int mrsw_text_selector_vertical;
	public static final int mrsw_thumbnail_default = 0x7f02004a;
	public static final int mrsw_thumbnail_default_b = 0x7f02004b;
	/**
	 * splash_landscape and splash_portrait (0x004c, 0x004d) are separate entries from
	 * mrsw_splash_landscape and mrsw_splash_portrait (0x0046, 0x0047), so the two pairs are not
	 * interchangeable.
	 */
	public static final int splash_landscape = 0x7f02004c;
	public static final int splash_portrait = 0x7f02004d;

	static {
		// Assigns the blank finals declared above, and leaving any line out is a compile error. No
		// index repeats in the class now, so reusing one already given to an inline field would
		// give two names one ID.
		mrsw_asset_audio = 0x7f020001;
		mrsw_asset_externallink = 0x7f020002;
		mrsw_asset_html = 0x7f020003;
		mrsw_asset_hyperlink = 0x7f020004;
		mrsw_asset_image = 0x7f020005;
		mrsw_asset_media_play_audio = 0x7f020007;
		mrsw_asset_media_play_video = 0x7f020008;
		mrsw_asset_media_stop = 0x7f020009;
		mrsw_asset_slideshow = 0x7f02000a;
		mrsw_asset_text = 0x7f02000c;
		mrsw_background_indicator = 0x7f02000f;
		mrsw_background_tile_b = 0x7f020013;
		mrsw_floatwindow = 0x7f020015;
		mrsw_floatwindow_arrowdown = 0x7f020016;
		mrsw_floatwindow_arrowleft = 0x7f020017;
		mrsw_floatwindow_arrowright = 0x7f020018;
		mrsw_floatwindow_arrowup = 0x7f020019;
		mrsw_floatwindow_closebtn = 0x7f02001a;
		mrsw_floatwindow_dragdot = 0x7f02001b;
		mrsw_magnifying_glass = 0x7f02001e;
		mrsw_magnifying_glass_mask = 0x7f02001f;
		mrsw_menu_bookmark = 0x7f020021;
		mrsw_menu_bookmark_active = 0x7f020022;
		mrsw_menu_button = 0x7f020023;
		mrsw_menu_info = 0x7f020027;
		mrsw_menu_orientation = 0x7f020028;
		mrsw_menu_preferences = 0x7f02002b;
		mrsw_menu_search = 0x7f02002c;
		mrsw_menu_sns = 0x7f02002d;
		mrsw_menu_sns_help = 0x7f02002e;
		mrsw_menu_thumbnail = 0x7f02002f;
		mrsw_menu_toc = 0x7f020030;
		mrsw_positionbar_progress = 0x7f020031;
		mrsw_progress_horizontal_disable = 0x7f020038;
		mrsw_progress_horizontal_enable = 0x7f020039;
		mrsw_roundrect_fill = 0x7f020044;
		mrsw_roundrect_stroke = 0x7f020045;
		mrsw_text_selector_horizontal = 0x7f020048;
		mrsw_text_selector_vertical = 0x7f020049;
	}
}
