/*
 * Robolectric tests that load the format 1 sample issue from stubs/content into the shared
 * AppSettings and MagazineLibrary singletons, then drive the viewer's link handling, the contents
 * list and the search. loadSample runs before every test: it builds a fresh viewer, points the
 * settings at the issue, registers the viewer callback and reads the issue's metadata, so each
 * test starts from the same library state. Results are read through Robolectric shadows: the next
 * started activity, the latest alert dialog and toast, and a finishing screen's result intent.
 */
package jp.co.dalvozo.mcmagazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

import jp.co.dalvozo.mcmagazine.export.ArticleEntry;
import jp.co.dalvozo.mecl.AnchorInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Links, contents and search on the format 1 sample issue (stubs/content/issue1). */
@RunWith(RobolectricTestRunner.class)
public class IssueScreensTest {

	/**
	 * Every intent extra name is this prefix plus a key such as PAGE_ID or SEARCH_TEXT.
	 */
	private static final String EXTRA = "jp.co.dalvozo.mcmagazine.intent.extra.";
	private MagazineViewerActivity viewer;

	/**
	 * Runs every task queued on the main looper, so work posted by a click or by create has
	 * finished before the next assertion.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Before
	public void loadSample() {
		viewer = Robolectric.buildActivity(MagazineViewerActivity.class).create().get();
		idle();
		// The cache path, content id and issue file name are all set before getContentPath is read
		// below, so the later calls see the sample folder.
		AppSettings session = AppSettings.getInstance();
		session.setCachePath(new File("stubs/content").getAbsolutePath());
		session.setContentId("issue1");
		session.setIssueFileName("issue.xml");
		session.setViewerCallback(new ViewerRefreshCallback(viewer));
		// Runs on the same content path before loadMetadata; if loadMetadata returns false, every
		// test stops here.
		MagazineLibrary.getInstance().detectEncryption(session.getContentPath());
		assertTrue(MagazineLibrary.getInstance().loadMetadata(session.getContentPath()));
	}

	/**
	 * Wraps the target in an AnchorInfo whose int array holds the link kind first and 0 second.
	 * accept must return true, and the result is the activity it started, or null when the viewer
	 * asked first with a dialog.
	 */
	private Intent follow(String target, int kind) {
		assertTrue(viewer.accept(new AnchorInfo(target, new int[] {kind, 0}), 0, false));
		return shadowOf(viewer).getNextStartedActivity();
	}

	@Test
	public void linksOpenByKindAndMsvarExpandsTheIssueTemplate() {
		// Computed from the clock in the same way as the template's date:yyyy value, so a run that
		// spans the turn of a year could see the two differ.
		String year = new SimpleDateFormat("yyyy").format(new Date());
		// {link target, URL opened}: query values replace @@(key)@@, unknown keys are ignored, a
		// key the link lacks stays as written, and @@(date:yyyy)@@ is this year.
		String[][] cases = {
				{"msvar://shop?code=A1", "http://shop.example/item?code=A1&year=" + year},
				{"msvar://shop?size=9&code=B2", "http://shop.example/item?code=B2&year=" + year},
				{"msvar://shop?size=9", "http://shop.example/item?code=@@(code)@@&year=" + year},
				{"http://plain.example/a", "http://plain.example/a"}};
		// Kind 2 opens the expanded URL directly with ACTION_VIEW, with no dialog.
		for (String[] c : cases) {
			Intent open = follow(c[0], 2);
			assertEquals(Intent.ACTION_VIEW, open.getAction());
			assertEquals(c[1], open.getDataString());
		}

		assertNull(follow("mailto:desk@example.com", 3)); // asks first
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the positive button's handler run, which starts the mail activity.
		idle();
		Intent mail = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:desk@example.com", mail.getDataString());

		// Kind 4 is confirmed the same way, and the number is dialled with "tel:" put in front of
		// it.
		assertNull(follow("0123456789", 4));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent dial = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0123456789", dial.getDataString());

		// An unhandled kind makes accept return false and starts nothing.
		assertFalse(viewer.accept(new AnchorInfo("http://x.example", new int[] {7, 0}), 0, false));
	}

	@Test
	public void contentsRowsNestWithTheirColoursAndATapReturnsThePage() {
		// Built on its own, with no viewer passing it anything: the list comes from the library
		// state loaded in loadSample.
		TableOfContentsActivity toc = Robolectric.buildActivity(TableOfContentsActivity.class).create().get();
		ListView list = (ListView) toc.findViewById(IdRes.mrsw_activity_tableofcontents_list);
		// {title, text colour, background, page, colour bars of the enclosing headings}
		String[][] rows = {
				{"Cover", "#000000", "#FFFFFF", "1"},
				{"Feature", "#FFFFFF", "#336699", "2"},
				{"Harbour slides", "#000000", "#99CCFF", "2", "#336699"},
				{"Garden text", "#000000", "#CCFF99", "3", "#336699"}};
		assertEquals(rows.length, list.getCount());
		for (int i = 0; i < rows.length; i++) {
			LinearLayout row = (LinearLayout) list.getAdapter().getView(i, null, list);
			// Each row is a LinearLayout holding one colour bar per enclosing heading, followed by
			// the item. For example "Harbour slides" has five table entries, so 5 - 4 = 1 bar, and
			// the row has two children.
			assertEquals(rows[i].length - 4, row.getChildCount() - 1);
			for (int b = 4; b < rows[i].length; b++) {
				assertEquals(Color.parseColor(rows[i][b]), ((ColorDrawable) row.getChildAt(b - 4).getBackground()).getColor());
			}
			View item = row.getChildAt(row.getChildCount() - 1);
			TextView title = (TextView) item.findViewById(IdRes.mrsw_activity_toc_item_title);
			assertEquals(rows[i][0], title.getText().toString());
			assertEquals(Color.parseColor(rows[i][1]), title.getCurrentTextColor());
			assertEquals(Color.parseColor(rows[i][2]), ((ColorDrawable) item.getBackground()).getColor());
			// The page number is held in a TextView that is set as the row's tag, not in the item
			// itself.
			assertEquals(rows[i][3], ((TextView) row.getTag()).getText().toString());
		}

		// Position 2 is "Harbour slides" on page 2; the tap finishes the screen with that page id
		// in its result.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		assertTrue(toc.isFinishing());
		assertEquals("2", shadowOf(toc).getResultIntent().getStringExtra(EXTRA + "PAGE_ID"));
	}

	@Test
	public void searchMatchesCaseSensitivelyEachHitWithItsPageAndSnippet() {
		// label -> page, asset, range; "The garden in spring." holds "in" twice.
		TreeMap<String, String> hits = new TreeMap<String, String>();
		// findMatches returns plain Objects that are ArticleEntry values. The entry's label is the
		// snippet, and its article's title, author and summary carry the page, asset and range,
		// which are joined here with spaces.
		for (Object o : SearchActivity.findMatches("in")) {
			ArticleEntry e = (ArticleEntry) o;
			hits.put(e.getLabel(), e.getArticle().getTitle() + " " + e.getArticle().getAuthor() + " " + e.getArticle().getSummary());
		}
		// Both hits in "The garden in spring." stay as separate keys, because their snippets
		// differ: the second one starts with "...".
		assertEquals(3, hits.size());
		assertEquals("2 slides r1", hits.get("Boats in the harbour at..."));
		assertEquals("3 body b2", hits.get("The garden in spring."));
		assertEquals("3 body b2", hits.get("...e garden in spring."));
		// Matching is case-sensitive, so "the" is found only in "Boats in the harbour" and not in
		// "The garden".
		assertEquals(1, SearchActivity.findMatches("the").size());
		assertEquals(0, SearchActivity.findMatches("tulip").size());
	}

	@Test
	public void searchScreenListsResultsAndATapReturnsPageAssetAndRange() {
		// Without this flag set, the search is not offered.
		AppSettings.getInstance().setSearchTextLoaded(true); // Text.zip is there: search is offered
		// A SEARCH_TEXT extra makes the screen search as soon as it is created.
		Intent start = new Intent().putExtra(EXTRA + "SEARCH_TEXT", "harbour");
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, start).create().get();
		assertFalse(search.findViewById(110656).isEnabled()); // no speech recognizer here
		// The adapter is only set once the search has finished, so this polls up to 100 times,
		// idling the looper and sleeping 20 ms each time, about two seconds in all.
		for (int i = 0; i < 100 && search.resultList.getAdapter() == null; i++) {
			idle();
			try { Thread.sleep(20); } catch (InterruptedException e) { }
		}
		idle();
		assertEquals(1, search.resultList.getCount());
		// The toast is the result string with the hit count, 1, formatted into it.
		assertEquals(String.format(search.getString(StringRes.mrsw_toast_search_result), 1), ShadowToast.getTextOfLatestToast());

		View row = search.resultList.getAdapter().getView(0, null, search.resultList);
		// A tap finishes the screen with the hit's page as a String extra, and its asset and range
		// as CharSequence extras.
		search.resultList.performItemClick(row, 0, 0);
		Intent result = shadowOf(search).getResultIntent();
		assertEquals("2", result.getStringExtra(EXTRA + "PAGE_ID"));
		assertEquals("slides", result.getCharSequenceExtra(EXTRA + "ASSET_ID").toString());
		assertEquals("r1", result.getCharSequenceExtra(EXTRA + "RANGE_ID").toString());
	}
}
