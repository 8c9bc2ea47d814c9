/*
 * Robolectric tests that the numeric id constants used by the code (StringRes, ArrayRes,
 * LayoutRes, IdRes, RawRes) equal the ids in the generated R classes and resolve to the resources
 * the screens rely on. The tests cover a format string, the search URL array, the search row
 * layout and its views, and the help zip that holds the file the help screen opens.
 */
package jp.co.dalvozo.mcmagazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The resources aapt builds resolve under the numeric ids the code uses. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
	/**
	 * The Robolectric application context, so resources resolve just as they do in the app.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void pinnedStringArrayAndLayoutResolveByNumericId() {
		// Each constant must equal the generated field; if the ids were regenerated with new
		// values, this fails first.
		assertEquals(StringRes.mrsw_toast_search_result, com.trucknest.app.R.string.mrsw_toast_search_result);
		assertEquals(ArrayRes.search_service_urls, com.trucknest.app.R.array.search_service_urls);
		assertEquals(LayoutRes.mrsw_activity_search_item, R.layout.mrsw_activity_search_item);

		// SearchActivity formats the count into this string.
		assertEquals("3 matches found", String.format(context.getString(StringRes.mrsw_toast_search_result), 3));
		// MainActivity hands the first URL on as the search template.
		assertTrue(context.getResources().getStringArray(ArrayRes.search_service_urls)[0].contains("@@(query)@@"));

		View row = LayoutInflater.from(context).inflate(LayoutRes.mrsw_activity_search_item, null);
		assertTrue(row.findViewById(IdRes.mrsw_activity_search_list_item_layout) instanceof LinearLayout);
		assertTrue(row.findViewById(IdRes.mrsw_activity_search_list_item_textview_title) instanceof TextView);
	}

	@Test
	public void helpZipHoldsTheFileHelpActivityOpens() throws Exception {
		// The entry is expected under help/ followed by the file name string.
		String wanted = "help/" + context.getString(StringRes.mrsw_help_filename);
		try (InputStream in = context.getResources().openRawResource(RawRes.mrsw_help);
				ZipInputStream zip = new ZipInputStream(in)) {
			boolean found = false;
			// Reads every entry instead of stopping at the first match; found stays true once any
			// name has matched.
			for (java.util.zip.ZipEntry e; (e = zip.getNextEntry()) != null; ) {
				found |= e.getName().equals(wanted);
			}
			assertTrue(wanted, found);
		}
	}
}
