/*
 * Runs the app under Robolectric through Host on issue1, with BookpicModuleBridge's static flags
 * set before launch. It then drives the app as a user would, through control bar menus, key events
 * and touches on page rectangles. Each test checks both the bridge's static state and the current
 * PageView's tweetLayer. The bridge's fields are static and outlive a test, so close restores them
 * after every test.
 */
package jp.co.dalvozo.mcmagazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.co.bijutsu.bookpic.BookpicApiManager;
import jp.co.bijutsu.bookpic.BookpicModuleBridge;
import jp.co.bijutsu.bookpic.tweet.BookpicTweetLayerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stub.host.Host;

/** The Bookpic jobs from the app's start, with the module stand-in on the class path. */
@RunWith(RobolectricTestRunner.class)
public class BookpicTest {

	private Host host;
	private Activity viewer;

	/** Starts the app on issue1 with the stand-in set as given (the "setting" of the module). */
	private PageView open(boolean using, boolean layerShown) throws Exception {
		// These are set before host.launch so the viewer that starts sees them; tweet permission
		// follows the using flag.
		BookpicModuleBridge.usingBookpic = using;
		BookpicModuleBridge.permitTweet = using;
		BookpicModuleBridge.screenName = "reader";
		BookpicModuleBridge.setVisibilityTweetLayer(null, layerShown);
		BookpicModuleBridge.setVisibilityTweetTimeline(null, false);
		BookpicApiManager.getInstance().setBookCode("BK-7");
		host = new Host("issue1");
		viewer = host.launch();
		// Waits, with 60 as Host's limit, until the pager shows a page whose bitmap is loaded. It
		// then idles once more so that work posted after the load also runs.
		Host.idleUntil(() -> page() != null && page().pageBitmap != null, 60);
		Host.idle();
		return page();
	}

	@After
	public void close() {
		BookpicModuleBridge.usingBookpic = BookpicModuleBridge.permitTweet = true; // the stand-in's default
		if (host != null) host.close();
	}

	private PageView page() {
		MagazinePager pager = (MagazinePager) Host.find(viewer, "MagazinePager");
		return pager == null ? null : (PageView) pager.getPageView(pager.getCurrentPage());
	}

	/** Presses a control bar button (showing the bar first) and returns the menu items it opened. */
	private List<View> menu(int button) {
		// The menu key is pressed only when no ControlBar is found, so a bar that is already open
		// is used as it is.
		if (Host.find(viewer, "ControlBar") == null) {
			key(KeyEvent.KEYCODE_MENU);
		}
		viewer.findViewById(button).performClick();
		Host.idle();
		// Reads the items from the newest popup window's track list, so this must run right after
		// the click opened it.
		ViewGroup tracks = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(IdRes.mrsw_qa_window_tracks);
		List<View> items = new ArrayList<>();
		for (int i = 0; i < tracks.getChildCount(); i++) items.add(tracks.getChildAt(i));
		return items;
	}

	private static String title(View item) {
		return ((TextView) item.findViewById(IdRes.mrsw_qa_item_title)).getText().toString();
	}

	private void choose(int button, String title) {
		for (View item : menu(button)) {
			if (title(item).equals(title)) {
				item.performClick();
				Host.idle();
				return;
			}
		}
		// A missing menu item fails the test with an error that names its title.
		throw new AssertionError("no menu item " + title);
	}

	private void key(int code) {
		viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		Host.idle();
	}

	/** Touches the middle of a page rectangle (page units) through the window; holds it HOLD ms. */
	private void touch(Rect pageRect, long hold) {
		PageView page = page();
		// getPageRect maps page units to the page view's pixels, and adding the view's window
		// location gives decor coordinates. Rect(20, 70, 30, 80) is touched at the mapped point of
		// (25, 75).
		Rect r = ((MagazinePager) Host.find(viewer, "MagazinePager")).getPageRect(page.pageIndex, pageRect);
		int[] at = new int[2];
		page.getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		View decor = viewer.getWindow().getDecorView();
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + r.centerX(), at[1] + r.centerY(), 0));
		// The looper runs for hold ms between DOWN and UP, so 0 gives a tap and 1000 a long press.
		ShadowLooper.idleMainLooper(hold, TimeUnit.MILLISECONDS);
		t = SystemClock.uptimeMillis();
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, at[0] + r.centerX(), at[1] + r.centerY(), 0));
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS); // tap confirmation and animations
	}

	@Test
	public void tweetMenuShowsAndHidesTheLayerAndTimelineAndLogsOut() throws Exception {
		PageView page = open(true, false);
		assertEquals("Show tweets", title(menu(110616).get(0)));
		assertEquals(View.VISIBLE, viewer.findViewById(110616).getVisibility());

		choose(110616, "Show tweets");
		assertTrue(BookpicModuleBridge.isVisibleTweetLayer(null));
		BookpicTweetLayerView layer = (BookpicTweetLayerView) page.tweetLayer;
		assertNotNull(layer);
		assertEquals(page, layer.getParent());

		choose(110616, "Show timeline"); // offered only while the layer shows
		assertTrue(BookpicModuleBridge.isVisibleTweetTimeline(null));
		assertTrue(layer.isShownTimeline());
		choose(110616, "Hide timeline");
		assertFalse(BookpicModuleBridge.isVisibleTweetTimeline(null));
		assertFalse(layer.isShownTimeline());

		choose(110616, "Log out");
		// Log out first asks in a dialog, so the screen name stays unchanged until the positive
		// button is clicked.
		assertEquals("reader", BookpicModuleBridge.getScreenName(null)); // asks first
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertEquals("", BookpicModuleBridge.getScreenName(null));
		List<String> titles = new ArrayList<>();
		for (View item : menu(110616)) titles.add(title(item));
		assertFalse(titles.contains("Log out"));

		choose(110616, "Hide tweets");
		assertFalse(BookpicModuleBridge.isVisibleTweetLayer(null));
		// Hiding the layer detaches it from the page and clears the page's field.
		assertNull(page.tweetLayer);
		assertNull(layer.getParent());
	}

	@Test
	public void tweetLayerFollowsZoomTakesTheWritePositionAndBackHidesItsBalloon() throws Exception {
		PageView page = open(true, true); // the layer was left shown: each page makes its own
		BookpicTweetLayerView layer = (BookpicTweetLayerView) page.tweetLayer;
		// The layer is set up from the open page: its id, the region "0:0:63:95", the page image's
		// scroll, and scale 1 at fit.
		assertEquals("1", layer.pageId);
		assertEquals("0:0:63:95", layer.regions);
		assertEquals(page.pageImage.getScrollX(), layer.scrollX);
		assertEquals(1.0f, layer.scale, 0.001f);

		touch(new Rect(0, 60, 64, 90), 0); // the page's zoom hotspot
		assertTrue(page.scale > page.baseScale);
		// After zooming, the layer's scale is the page's zoom relative to fit, and its scroll
		// follows the page image's scroll.
		assertEquals(page.scale / page.baseScale, layer.scale, 0.001f);
		assertEquals(page.pageImage.getScrollX(), layer.scrollX);
		assertEquals(page.pageImage.getScrollY(), layer.scrollY);

		touch(new Rect(20, 70, 30, 80), 1000); // long press
		assertTrue(layer.isShownBalloon());
		// A long press opens the write balloon and records where to write.
		assertNotNull(layer.writeX);

		key(KeyEvent.KEYCODE_BACK);
		assertFalse(layer.isShownBalloon());
		// Back is handled by the balloon and the zoom instead of closing the viewer.
		assertFalse(viewer.isFinishing());
		assertEquals(1.0f, layer.scale, 0.001f); // back to fit
	}

	@Test
	public void helpIsBookpicsAndTheViewerGetsTheBookCode() throws Exception {
		open(true, false);
		// The book code set on BookpicApiManager reaches both the viewer's intent extra and
		// BookpicBridge.
		assertEquals("BK-7", viewer.getIntent().getStringExtra("jp.co.bijutsu.bookpic.intent.extra.BOOK_CODE"));
		assertEquals("BK-7", BookpicBridge.getBookCode());
		assertTrue(helpUrl().endsWith("/help/bp_help.html"));
	}

	private String helpUrl() {
		choose(110609, "Help");
		// Help opens another activity, which is started by hand so that its WebView's last URL can
		// be read.
		assertTrue(Host.idleUntil(() -> shadowOf(viewer).peekNextStartedActivityForResult() != null, 30));
		Activity help = Host.startNext(viewer).get();
		String url = shadowOf((WebView) help.findViewById(IdRes.mrsw_activity_help_web)).getLastLoadedUrl();
		assertTrue(new java.io.File(url.substring("file://".length())).isFile());
		return url;
	}

	@Test
	public void withTheModuleAbsentNothingOfItShows() throws Exception {
		// The layer flag is true here, so the checks below show that using=false alone keeps the
		// layer away.
		PageView page = open(false, true);
		assertFalse(viewer.getIntent().hasExtra("jp.co.bijutsu.bookpic.intent.extra.BOOK_CODE"));
		key(KeyEvent.KEYCODE_MENU);
		// With the module off, the tweet button is hidden from the control bar.
		assertEquals(View.GONE, viewer.findViewById(110616).getVisibility());
		assertNull(page.tweetLayer);
		touch(new Rect(20, 70, 30, 80), 1000);
		assertNull(page.tweetLayer);
		// Help falls back to the app's own help file name.
		assertTrue(helpUrl().endsWith("/help/" + viewer.getString(StringRes.mrsw_help_filename)));
	}
}
