/*
 * Gives each string name a fixed int with the 0x7f06 prefix. Of the fields, 27 are set in their
 * declarations and 40 in the static initializer, together taking every index from 0x0000 to 0x0042
 * once. Numeric order does not follow the names: mrsw_information_help is 0x0000, app_name 0x0034
 * and mrsw_error_file_io_exception 0x0042. The inline fields are compile-time constants copied
 * into classes that read them, while the static-block ones are read at run time after the class
 * initializes.
 */
package jp.co.dalvozo.mcmagazine;

public final class StringRes {
	/**
	 * app_name (0x0034) and mrsw_app_name (0x0030) are separate entries, as are bp_help_filename
	 * (0x0033) and mrsw_help_filename (0x0002), so near-identical names give different string IDs.
	 */
	public static final int app_name = 0x7f060034;
	/**
	 * This is the first blank final in the class, and like every field here declared without a
	 * value, it must get exactly one assignment in the static block.
	 */
	public static final int bp_alert_tweet_oauth_logout;
	public static final int bp_help_filename;
	public static final int bp_menu_tweet_layer_invisible;
	public static final int bp_menu_tweet_layer_visible;
	public static final int bp_menu_tweet_oauth_logout;
	public static final int bp_menu_tweet_timeline_invisible;
	public static final int bp_menu_tweet_timeline_visible;
	/**
	 * The logout entries are split across both styles: this message is inline at 0x002f, while the
	 * alert (0x002e) and menu item (0x002d) are set in the static block.
	 */
	public static final int bp_message_tweet_oauth_logout = 0x7f06002f;
	public static final int dictionary_service = 0x7f060036;
	public static final int mrsw_activity_animation_duration = 0x7f060032;
	public static final int mrsw_app_name = 0x7f060030;
	public static final int mrsw_button_back;
	public static final int mrsw_button_cancel = 0x7f060009;
	public static final int mrsw_button_close = 0x7f06000b;
	public static final int mrsw_button_confirm;
	public static final int mrsw_button_dwonload = 0x7f06000d;
	public static final int mrsw_button_search = 0x7f06000c;
	/**
	 * The cancel and error entries from 0x0037 to 0x0042 are all inline, so each may label a
	 * switch case, which the static-block strings cannot.
	 */
	public static final int mrsw_cancel_loaded_regular_already = 0x7f060038;
	public static final int mrsw_cancel_not_applicable_content = 0x7f06003a;
	public static final int mrsw_cancel_not_connect_network = 0x7f060037;
	public static final int mrsw_cancel_nothing_loading_type_issue = 0x7f060039;
	public static final int mrsw_error_file_io_exception = 0x7f060042;
	public static final int mrsw_error_invalid_content = 0x7f06003e;
	public static final int mrsw_error_invalid_parameter = 0x7f06003b;
	public static final int mrsw_error_network_exception = 0x7f060041;
	public static final int mrsw_error_no_multiple_download = 0x7f06003f;
	public static final int mrsw_error_not_initialize = 0x7f06003c;
	public static final int mrsw_error_not_open_content = 0x7f06003d;
	public static final int mrsw_error_storage_write_error = 0x7f060040;
	public static final int mrsw_help_filename;
	public static final int mrsw_information_about;
	public static final int mrsw_information_help;
	public static final int mrsw_massage_toc_not_found;
	public static final int mrsw_message_browsing_local_data_only;
	public static final int mrsw_message_collecting_required_files;
	public static final int mrsw_message_connect_to_site = 0x7f060020;
	public static final int mrsw_message_create_new_mail;
	public static final int mrsw_message_dial_the_number;
	public static final int mrsw_message_no_storage_space;
	public static final int mrsw_message_not_searching;
	public static final int mrsw_message_over_length_copy;
	public static final int mrsw_message_over_length_dictionary;
	public static final int mrsw_message_over_length_search = 0x7f06001c;
	public static final int mrsw_message_over_length_web;
	public static final int mrsw_message_search_can_not_use;
	public static final int mrsw_message_search_not_found;
	public static final int mrsw_message_search_select;
	public static final int mrsw_message_searching;
	public static final int mrsw_message_unsupported;
	/**
	 * The preference labels are all inline, fontsize 0x0005, transparency 0x0006 and
	 * panel_location 0x0007, so their declaration order differs from the numeric one.
	 */
	public static final int mrsw_preferences_fontsize = 0x7f060005;
	public static final int mrsw_preferences_panel_location = 0x7f060007;
	public static final int mrsw_preferences_transparency = 0x7f060006;
	public static final int mrsw_quickAction_copy;
	public static final int mrsw_quickAction_dictionary;
	public static final int mrsw_quickAction_search;
	public static final int mrsw_quickAction_web;
	public static final int mrsw_thumbnail_bookmark;
	public static final int mrsw_thumbnail_grid;
	public static final int mrsw_toast_copy;
	public static final int mrsw_toast_download_end;
	public static final int mrsw_toast_download_start;
	public static final int mrsw_toast_download_suspend;
	public static final int mrsw_toast_outofmemory;
	public static final int mrsw_toast_search_result;
	public static final int mrsw_trial_edition_prefix;
	public static final int search_service = 0x7f060035;

	static {
		// Sets the 40 blank finals declared above, and leaving one out fails compilation. No index
		// repeats across the class, so an index already used here or inline would give two names
		// the same ID.
		bp_alert_tweet_oauth_logout = 0x7f06002e;
		bp_help_filename = 0x7f060033;
		bp_menu_tweet_layer_invisible = 0x7f06002a;
		bp_menu_tweet_layer_visible = 0x7f060029;
		bp_menu_tweet_oauth_logout = 0x7f06002d;
		bp_menu_tweet_timeline_invisible = 0x7f06002c;
		bp_menu_tweet_timeline_visible = 0x7f06002b;
		mrsw_button_back = 0x7f06000a;
		mrsw_button_confirm = 0x7f060008;
		mrsw_help_filename = 0x7f060002;
		mrsw_information_about = 0x7f060001;
		mrsw_information_help = 0x7f060000;
		mrsw_massage_toc_not_found = 0x7f060019;
		mrsw_message_browsing_local_data_only = 0x7f060013;
		mrsw_message_collecting_required_files = 0x7f060012;
		mrsw_message_create_new_mail = 0x7f060022;
		mrsw_message_dial_the_number = 0x7f060021;
		mrsw_message_no_storage_space = 0x7f060014;
		mrsw_message_not_searching = 0x7f06001a;
		mrsw_message_over_length_copy = 0x7f06001b;
		mrsw_message_over_length_dictionary = 0x7f06001e;
		mrsw_message_over_length_web = 0x7f06001d;
		mrsw_message_search_can_not_use = 0x7f060017;
		mrsw_message_search_not_found = 0x7f060018;
		mrsw_message_search_select = 0x7f060016;
		mrsw_message_searching = 0x7f060015;
		mrsw_message_unsupported = 0x7f06001f;
		mrsw_quickAction_copy = 0x7f06000e;
		mrsw_quickAction_dictionary = 0x7f060011;
		mrsw_quickAction_search = 0x7f06000f;
		mrsw_quickAction_web = 0x7f060010;
		mrsw_thumbnail_bookmark = 0x7f060004;
		mrsw_thumbnail_grid = 0x7f060003;
		mrsw_toast_copy = 0x7f060023;
		mrsw_toast_download_end = 0x7f060027;
		mrsw_toast_download_start = 0x7f060025;
		mrsw_toast_download_suspend = 0x7f060026;
		mrsw_toast_outofmemory = 0x7f060028;
		mrsw_toast_search_result = 0x7f060024;
		mrsw_trial_edition_prefix = 0x7f060031;
	}
}
