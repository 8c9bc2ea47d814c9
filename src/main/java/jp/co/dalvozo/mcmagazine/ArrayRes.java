/*
 * Integer keys for the panel-location preference values and for search and dictionary services,
 * each kept as a values list paired with a URLs list.
 */
package jp.co.dalvozo.mcmagazine;

public final class ArrayRes
{
	public static final int mrsw_preferences_panel_location_value = 2131165184;

	public static final int search_service_values = 2131165185;
	public static final int search_service_urls = 2131165186;
	public static final int dictionary_service_values = 2131165187;
	public static final int dictionary_service_urls = 2131165188;

}
