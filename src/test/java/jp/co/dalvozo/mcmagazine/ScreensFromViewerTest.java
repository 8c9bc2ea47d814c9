/*
 * Robolectric tests that launch the viewer on a sample issue through the stub Host and wait until
 * its MagazinePager exists. Each test then opens a secondary screen by pressing its control-bar
 * button, builds the activity the viewer started, drives it, and hands its result back to check
 * the page the pager then shows. Shared helpers: start launches the viewer, press shows the bar
 * and clicks a button, screen builds the started activity and waits out its animation, and back
 * delivers the result under its request code. Some private fields are read by reflection, and the
 * Host is closed after every test.
 */
package jp.co.dalvozo.mcmagazine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.dalvozo.ui.DisplayUtils;
import stub.host.Host;

/** The viewer's secondary screens, each opened from its control-bar button on a sample issue. */
@RunWith(RobolectricTestRunner.class)
public class ScreensFromViewerTest {

	/**
	 * Every intent extra name is this prefix plus a key such as PAGE_ID.
	 */
	private static final String EXTRA = "jp.co.dalvozo.mcmagazine.intent.extra.";
	/**
	 * Set by start, and closed in stop after every test.
	 */
	private Host host;
	private MagazineViewerActivity viewer;

	/**
	 * getDeclaredField only searches class c itself, so c must be the class that declares the
	 * field, not a subclass.
	 */
	private static Object field(Object o, Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private void start(String sample) throws Exception {
		host = new Host(sample);
		viewer = (MagazineViewerActivity) host.launch();
		// Fails the test if no MagazinePager appears within idleUntil's limit of 120.
		assertTrue(Host.idleUntil(() -> pager() != null, 120));
	}

	@After
	public void stop() {
		// host is still null if the test failed before start assigned it.
		if (host != null) host.close();
	}

	private MagazinePager pager() {
		return (MagazinePager) Host.find(viewer, "MagazinePager");
	}

	private Object indicator() throws Exception {
		return field(viewer, MagazineViewerActivity.class, "indicatorView");
	}

	/** Shows the control bar with the menu key, as the user would, and presses its button ID. */
	private void press(int id) {
		// The menu key is sent only when no ControlBar is present, so later presses in the same
		// test reuse the bar that is already shown.
		if (Host.find(viewer, "ControlBar") == null) {
			viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
			Host.idle();
		}
		viewer.findViewById(id).performClick();
		Host.idle();
	}

	/** Builds the screen the viewer started; once it is shown the viewer's indicator is gone. */
	private Activity screen() throws Exception {
		// The viewer's indicator is present while the screen is being opened, and cleared only
		// after the two-second animation has run.
		assertNotNull(indicator());
		Activity screen = Host.startNext(viewer).get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the opening animation
		assertNull(indicator());
		return screen;
	}

	/** Hands the finished screen's result back and returns the page the viewer then shows. */
	private int back(Activity screen, int requestCode) {
		assertTrue(screen.isFinishing());
		Host.deliverResult(screen, viewer, requestCode);
		return pager().getCurrentPage();
	}

	private static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void contentsRowOpensItsPageAndAnEmptyListShowsItsDialog() throws Exception {
		start("issue1");
		// The contents button; its screen answers under request code 106497.
		press(110612);
		Activity toc = screen();
		ListView list = (ListView) toc.findViewById(IdRes.mrsw_activity_tableofcontents_list);
		assertEquals(4, list.getCount());
		list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3); // "Garden text", page 3
		assertEquals(2, back(toc, 106497));

		// With the chapter entries cleared, a new contents screen has nothing to list, so it shows
		// its not-found dialog, and its button finishes the screen.
		MagazineLibrary.getInstance().getChapters().getEntries().clear();
		toc = Robolectric.buildActivity(TableOfContentsActivity.class).create().get();
		assertEquals(toc.getString(StringRes.mrsw_massage_toc_not_found), dialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertTrue(toc.isFinishing());
	}

	@Test
	public void format2ContentsListThePageTitles() throws Exception {
		start("issue2");
		press(110612);
		Activity toc = screen();
		ListView list = (ListView) toc.findViewById(IdRes.mrsw_activity_tableofcontents_list);
		String[][] rows = {{"Cover", "201"}, {"Feature", "202"}};
		assertEquals(rows.length, list.getCount());
		for (int i = 0; i < rows.length; i++) {
			ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
			// Format 2 rows have no enclosing headings, so the item is the row's only child.
			assertEquals(1, row.getChildCount()); // no colour bars
			assertEquals(rows[i][0], ((TextView) row.findViewById(IdRes.mrsw_activity_toc_item_title)).getText().toString());
			assertEquals(rows[i][1], ((TextView) row.getTag()).getText().toString());
		}
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		// Row 1 is page "202", which is pager index 1.
		assertEquals(1, back(toc, 106497));
	}

	@Test
	public void thumbnailsMarkTheCurrentAndBookmarkedSheetAndATouchOpensIt() throws Exception {
		start("issue1");
		// Sheet 2 (pages 2 and 3) becomes current, so the bookmark button marks that sheet.
		viewer.viewerController.openPage("2");
		Host.idle();
		press(110614); // bookmark sheet 2
		press(110610);
		ThumbnailGridActivity grid = (ThumbnailGridActivity) screen();
		// Sheets count from 0, so the spread of pages 2 and 3 is sheet 1, after the cover.
		assertEquals(1, grid.sheetNumber);
		TabHost tabs = grid.getTabHost();
		assertEquals(grid.getString(StringRes.mrsw_thumbnail_grid), shadowOf(shadowOf(tabs).getSpecByTag("First")).getIndicatorLabel());
		assertEquals(grid.getString(StringRes.mrsw_thumbnail_bookmark), shadowOf(shadowOf(tabs).getSpecByTag("Second")).getIndicatorLabel());
		GridView pages = (GridView) grid.findViewById(IdRes.mrsw_activity_thumbnailgrid_girdview_thumbnails);
		GridView marks = (GridView) grid.findViewById(IdRes.mrsw_activity_thumbnailgrid_girdview_bookmarks);
		assertEquals(1, field(grid, ThumbnailGridActivity.class, "selectedPosition")); // the grid's setSelection
		View current = pages.getAdapter().getView(1, null, pages);
		View other = pages.getAdapter().getView(0, null, pages);
		// Sheet 1 is both the current sheet and the bookmarked one: it gets the orange overlay and
		// the label "2  -  3 *", while the cover reads a plain "1".
		assertEquals(DisplayUtils.orangeOverlay, ((ColorDrawable) current.getBackground()).getColor());
		assertEquals("2  -  3 *", ((TextView) current.findViewById(IdRes.mrsw_activity_thumbnailgrid_item_textview)).getText().toString());
		assertEquals("1", ((TextView) other.findViewById(IdRes.mrsw_activity_thumbnailgrid_item_textview)).getText().toString());
		assertEquals(1, marks.getCount());

		View image = ((ThumbnailViewHolder) other.getTag()).leftImage;
		Host.idle(); // the thumbnail bitmap is posted
		// A down and an up at the same time and point count as a tap on the cover's left image.
		// The tap returns page "1", which is index 0, under request code 106499.
		long t = SystemClock.uptimeMillis();
		image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals("1", shadowOf(grid).getResultIntent().getStringExtra(EXTRA + "PAGE_ID"));
		assertEquals(0, back(grid, 106499));
	}

	@Test
	public void searchListsTheHitsAndATapOpensItsPage() throws Exception {
		start("issue1");
		for (int time = 0; time < 2; time++) { // the second search screen opens over the closed first one
			press(110611);
			SearchActivity search = (SearchActivity) screen();
			// The screen must not open with the message that search can't be used.
			assertNotEquals(search.getString(StringRes.mrsw_message_search_can_not_use), dialogMessage()); // offered
			search.searchField.setText("harbour");
			// Enter in the field starts the search, just as startSearch does.
			search.searchField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
			assertTrue(Host.idleUntil(() -> search.resultList.getAdapter() != null, 30));
			assertEquals(1, search.resultList.getCount());
			assertEquals(String.format(search.getString(StringRes.mrsw_toast_search_result), 1), ShadowToast.getTextOfLatestToast());
			search.resultList.performItemClick(search.resultList.getAdapter().getView(0, null, search.resultList), 0, 0);
			// The only "harbour" hit is on page 2, so the pager shows index 1. The answer comes
			// under request code 106498.
			assertEquals(1, back(search, 106498));
		}
		// Run outside the screen, with its resultHandler set to collect the hits into a list.
		SearchTask task = new SearchTask(); // the search task runs with no progress dialog and hands its hits on
		ArrayList<Object> hits = new ArrayList<Object>();
		task.resultHandler = hits::addAll;
		task.execute("harbour");
		assertTrue(Host.idleUntil(() -> hits.size() == 1, 30));
	}

	@Test
	public void searchWithoutAMatchOrAWordAndBySpeech() throws Exception {
		start("issue1");
		Intent speech = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		ResolveInfo recognizer = new ResolveInfo();
		recognizer.activityInfo = new android.content.pm.ActivityInfo();
		recognizer.activityInfo.packageName = "speech.example";
		recognizer.activityInfo.name = "Recognizer";
		// With a recognizer registered for the speech intent, the speech button is enabled here,
		// unlike in a screen built with no recognizer.
		shadowOf(viewer.getPackageManager()).addResolveInfoForIntent(speech, recognizer);
		press(110611);
		SearchActivity search = (SearchActivity) screen();

		search.startSearch(); // empty word: the list as it stands, empty
		assertEquals(search.getString(StringRes.mrsw_message_search_not_found), dialogMessage());
		search.searchField.setText("tulip");
		search.startSearch();
		Host.idleUntil(() -> search.resultList.getAdapter() != null, 30);
		assertEquals(0, search.resultList.getCount());
		assertEquals(search.getString(StringRes.mrsw_message_search_not_found), dialogMessage());

		search.findViewById(110656).performClick();
		// The speech button starts recognition for a result, and that result is fed back below.
		Intent asked = shadowOf(search).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
		ArrayList<String> heard = new ArrayList<String>();
		heard.add("tulips");
		heard.add("in");
		shadowOf(search).receiveResult(asked, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
		// Two heard words are shown as a list of choices. Choosing position 1, "in", puts that
		// word in the field and searches it, which gives the three hits of "in".
		ListView candidates = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals(2, candidates.getCount());
		candidates.performItemClick(null, 1, 1);
		assertEquals("in", search.searchField.getText().toString());
		assertTrue(Host.idleUntil(() -> search.resultList.getCount() == 3, 30));
	}

	@Test
	public void withoutStringsXmlTheSearchGoesToMeclAndEndsInTheRefusal() throws Exception {
		start("issue1");
		// With strings.xml gone from the issue folder, the search has no index to use. It ends
		// with an empty list and the not-found dialog.
		assertTrue(new File(AppSettings.getInstance().getContentPath(), "strings.xml").delete());
		press(110611);
		SearchActivity search = (SearchActivity) screen();
		search.searchField.setText("garden");
		search.startSearch();
		assertTrue(Host.idleUntil(() -> search.resultList.getAdapter() != null, 30));
		assertEquals(0, search.resultList.getCount());
		assertEquals(search.getString(StringRes.mrsw_message_search_not_found), dialogMessage());
		// A direct call to the renderer's search throws InvalidKeyException, and the test requires
		// that throw.
		try {
			PageRenderer.getInstance().findSearchResults("text/body.txt", "garden");
			fail();
		} catch (java.security.InvalidKeyException refused) {
		}
	}

	@Test
	public void infoMenuOpensHelpAndAbout() throws Exception {
		start("issue1");
		press(110609);
		View popup = shadowOf(viewer.getApplication()).getLatestPopupWindow().getContentView();
		PageOverlayLayout overlay = (PageOverlayLayout) Host.find(viewer, "PageOverlayLayout");
		// Dismissing and showing the popup again must still leave exactly two items.
		overlay.popupMenu.dismiss();
		overlay.popupMenu.show(); // shown again, with the same two items
		ViewGroup tracks = (ViewGroup) popup.findViewById(IdRes.mrsw_qa_window_tracks);
		assertEquals(2, tracks.getChildCount());
		// Child 1 is Help and child 0 is About.
		tracks.getChildAt(1).performClick(); // Help
		Host.idle();
		Activity help = screen();
		WebView web = (WebView) help.findViewById(IdRes.mrsw_activity_help_web);
		// The Bookpic stand-in is on the class path, so the help is its file.
		File page = new File(help.getFilesDir(), "help/" + help.getString(StringRes.bp_help_filename));
		// The help is loaded from a file: URL under the app's files folder, and that file must
		// exist there.
		assertEquals("file://" + page.getPath(), shadowOf(web).getLastLoadedUrl());
		assertTrue(page.isFile());
		// Finished by hand because back asserts that the screen is finishing; the help screen
		// answers under request code 106500.
		help.finish();
		back(help, 106500);

		press(110609);
		tracks = (ViewGroup) shadowOf(viewer.getApplication()).getLatestPopupWindow().getContentView().findViewById(IdRes.mrsw_qa_window_tracks);
		tracks.getChildAt(0).performClick(); // About
		Host.idle();
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		// The About dialog shows the issue's title and description, and its id with "ID: " in
		// front.
		assertEquals("Sample Issue One", ((TextView) about.findViewById(IdRes.mrsw_dialog_information_title)).getText().toString());
		assertEquals("A small hand-made issue for tests.", ((TextView) about.findViewById(IdRes.mrsw_dialog_information_description)).getText().toString());
		assertEquals("ID: sample-issue-1", ((TextView) about.findViewById(IdRes.mrsw_dialog_information_user_id)).getText().toString());
	}

	@Test
	public void displaySettingsAreKeptAndReadBackByTheFloatWindow() throws Exception {
		start("issue1");
		press(110613);
		View panel = shadowOf(viewer.getApplication()).getLatestPopupWindow().getContentView();
		panel.findViewById(IdRes.mrsw_qa_item_fontsize_large).performClick(); // 8 -> 9
		panel.findViewById(IdRes.mrsw_qa_item_window_alpha_higher).performClick(); // 95 -> 94
		Spinner where = (Spinner) panel.findViewById(IdRes.mrsw_qa_item_window_position_spinner);
		where.getOnItemSelectedListener().onItemSelected(where, null, 2, 2);

		// A new ReaderSettings reads the values back from storage: size 9, alpha 94, position 2.
		ReaderSettings saved = new ReaderSettings(viewer);
		assertArrayEquals(new int[] {9, 94, 2}, new int[] {saved.getCharSize(), saved.getFloatAlpha(), saved.getFloatPosition()});
		press(110613); // the next open shows them
		panel = shadowOf(viewer.getApplication()).getLatestPopupWindow().getContentView();
		// Each seek bar's progress is its value minus an offset: size 9 - 6 = 3, and alpha 94 - 80
		// = 14.
		assertEquals(9 - 6, ((SeekBar) panel.findViewById(IdRes.mrsw_qa_item_fontsize_seekbar)).getProgress());
		assertEquals(94 - 80, ((SeekBar) panel.findViewById(IdRes.mrsw_qa_item_window_alpha_seekbar)).getProgress());
		assertEquals(2, ((Spinner) panel.findViewById(IdRes.mrsw_qa_item_window_position_spinner)).getSelectedItemPosition());
		View window = (View) field(new FloatWindowView(viewer), FloatWindowView.class, "previousPageView");
		// A new float window takes the saved alpha as a percentage of 255: 255 * 94 / 100 = 239
		// with integer division.
		assertEquals(255 * 94 / 100, Color.alpha(((ColorDrawable) window.getBackground()).getColor()));
	}
}
