/*
 * Launches the viewer on a sample issue through Host, waits for the current page's hotspots and
 * bitmap, then taps hotspots at their on-screen position and checks what follows: started intents,
 * page turns, full-page and inline players, HTML and slideshow windows on the overlay layer, and
 * the close log. Every test first sets host and viewer, either through open or directly, and all
 * helpers read them; close releases the host after each test. pager, page and layer look the views
 * up again on every call, so after a page turn they return the new current page. Touches go to the
 * decor view as raw MotionEvents in window coordinates, and the main looper is advanced by hand so
 * tap confirmation, animations and background loads finish.
 */
package jp.co.dalvozo.mcmagazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import jp.co.dalvozo.mcmagazine.db.ActionCodes;
import jp.co.dalvozo.mcmagazine.issue.Chapter;
import jp.co.dalvozo.ui.DisplayUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

import stub.host.Host;

/** Hotspots tapped in the viewer on the format 1 sample issue (stubs/content/issue1), from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class HotspotsTest {

	/**
	 * Used only by the encrypted-issue test, which copies the sample issue here so it can rewrite
	 * its mimetype.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Set by open, or directly by the format two test; close reads it.
	 */
	private Host host;
	private Activity viewer;

	/**
	 * Opens the default sample issue, then turns forward pageIndex sheets through their page
	 * links.
	 */
	private void open(int pageIndex) throws Exception {
		open(new Host("issue1"), pageIndex);
	}

	/**
	 * The started Host is stored before launching so that close can release it even if the launch
	 * or the wait fails.
	 */
	private void open(Host started, int pageIndex) throws Exception {
		host = started;
		viewer = host.launch();
		// page() is null until the pager exists, hence the null checks; spot and tap need the
		// hotspots and the bitmap loaded.
		assertTrue(Host.idleUntil(() -> page() != null && page().hotspots != null && page().pageBitmap != null, 60));
		// page links: sheet 0 region8 -> page "2", sheet 1 region7 -> page "3"
		for (int i = 0; i < pageIndex; i++) {
			// turnPage(i) taps the link on sheet i, so open(2) taps region8 on sheet 0, then
			// region7 on sheet 1, and ends on page "3".
			turnPage(i);
		}
	}

	/**
	 * Only valid for from 0 or 1, the two sheets whose link regions are known.
	 */
	private void turnPage(int from) {
		tap(from == 0 ? "region8" : "region7");
		// Waits for overlays as well as the bitmap, because inline() reads the new page's
		// overlays.
		assertTrue(Host.idleUntil(() -> pager().getCurrentPage() == from + 1 && page().overlays != null && page().pageBitmap != null, 20));
	}

	@After
	public void close() {
		// host is still null if the Host constructor threw, so nothing is closed then.
		if (host != null) host.close();
	}

	private MagazinePager pager() {
		return (MagazinePager) Host.find(viewer, "MagazinePager");
	}

	private PageView page() {
		MagazinePager pager = pager();
		// Returns null while the pager is not built, which lets the waits in open poll page()
		// before the viewer is ready.
		return pager == null ? null : (PageView) pager.getPageView(pager.getCurrentPage());
	}

	private PageOverlayLayout layer() {
		return (PageOverlayLayout) Host.find(viewer, "PageOverlayLayout");
	}

	/** The hotspot of the asset (or, for page links, of the region) on the current page. */
	private Chapter spot(String key) {
		for (Chapter c : page().hotspots) {
			// && binds tighter than ||: an item id matches for any type, while a region id matches
			// only for type 3, the page links. Otherwise the loop falls through to an
			// AssertionError that names the missing key.
			if (key.equals(c.getItemId()) || key.equals(c.getRegionId()) && c.getType() == 3) {
				return c;
			}
		}
		throw new AssertionError(key);
	}

	private void touch(int action, int x, int y, long downTime, long time) {
		// Dispatched at the decor view, so x and y are window coordinates; metaState is 0.
		viewer.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(downTime, time, action, x, y, 0));
	}

	/** Taps window point (x, y) and lets the tap be confirmed (no second tap follows). */
	private void tapAt(int x, int y) {
		// DOWN and UP share the same downTime, and UP comes 30 ms later.
		long t = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, x, y, t, t);
		touch(MotionEvent.ACTION_UP, x, y, t, t + 30);
		// 310 ms is past Android's 300 ms double-tap timeout, so a pending single-tap confirmation
		// fires and the next gesture is not paired with this tap.
		ShadowLooper.idleMainLooper(310, TimeUnit.MILLISECONDS);
	}

	private void doubleTapAt(int x, int y) {
		long t = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, x, y, t, t);
		touch(MotionEvent.ACTION_UP, x, y, t, t + 30);
		// The second DOWN comes 100 ms after the first, inside the double-tap window, so the two
		// taps count as one double tap.
		touch(MotionEvent.ACTION_DOWN, x, y, t + 100, t + 100);
		touch(MotionEvent.ACTION_UP, x, y, t + 100, t + 130);
		Host.idle();
	}

	/** Taps the middle of the hotspot as it shows on the screen. */
	private void tap(String key) {
		// getPageRect maps the hotspot bounds from page units to the page view's current position
		// and zoom. Adding the page's window location gives a window point: a centre of (50, 80)
		// on a page placed at (0, 24) is tapped at (50, 104).
		Rect r = pager().getPageRect(page().pageIndex, spot(key).getBounds());
		int[] at = new int[2];
		page().getLocationInWindow(at);
		tapAt(at[0] + r.centerX(), at[1] + r.centerY());
	}

	private void back() {
		// Sends both DOWN and UP, because back handling may act on either edge.
		viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Host.idle();
	}

	/** Taps the inline player's play button. */
	private void play(VideoPlayerView player) {
		int[] at = new int[2];
		// Child 1 is the play button and child 0 the VideoView, as the zoom test reads it; 5 px in
		// lands inside the button's top-left corner.
		player.getChildAt(1).getLocationInWindow(at);
		tapAt(at[0] + 5, at[1] + 5);
		assertTrue(player.isPlaying());
	}

	private VideoPlayerView inline(String asset) {
		// Each OverlayItem on the current page carries page info whose item id is the asset key.
		for (Object o : page().overlays) {
			OverlayItem item = (OverlayItem) o;
			if (asset.equals(item.getPageInfo().getItemId())) {
				return (VideoPlayerView) item.getView();
			}
		}
		throw new AssertionError(asset);
	}

	@Test
	public void linkHotspotsOpenTheirUrl() throws Exception {
		open(0);
		tap("shop"); // msvar://shop?code=A1 through the issue's "shop" template
		// getNextStartedActivity takes the started intents one by one, so each assertion checks
		// the intent of the tap just made.
		Intent shop = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, shop.getAction());
		// The year is matched as any four digits because the template fills in a year that changes
		// with the run date.
		assertTrue(shop.getDataString(), shop.getDataString().matches("http://shop\\.example/item\\?code=A1&year=\\d{4}"));
		// a hotspot link always opens as a URL (kind 2): the mail and dial questions are for text links
		tap("mail");
		Intent mail = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, mail.getAction());
		assertEquals("mailto:desk@example.com", mail.getDataString());
		tap("tel");
		assertEquals("tel:0123456789", shadowOf(viewer).getNextStartedActivity().getDataString());
	}

	@Test
	public void pageLinksOpenTheirTargetPage() throws Exception {
		open(2); // taps the link to page "2", then the one to page "3"
		// Page index "3" is only reached if both the link to "2" and the link to "3" were
		// followed.
		assertEquals("3", MagazineLibrary.getInstance().getPageName(pager().getCurrentPage(), false));
	}

	@Test
	public void fullPageVideoOpensOverThePagesPlaysAndBackClosesIt() throws Exception {
		// a tapping user puts the device in touch mode, where a view losing the focus hands it to no view above SDK 27
		android.app.ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(true);
		open(0);
		tap("movie");
		// The layer holds the player in fullPageView while it is open.
		VideoPlayerView video = layer().fullPageView;
		assertEquals(layer(), video.getParent());
		// the zoom-in's end listener starts it (Robolectric runs the 400 ms animation at once)
		assertTrue(Host.idleUntil(video::isPlaying, 5));
		back();
		assertFalse(video.isPlaying());
		// Removal is awaited because closing runs through the looper rather than at once.
		assertTrue(Host.idleUntil(() -> layer().fullPageView == null && video.getParent() == null, 5));
		assertFalse(viewer.isFinishing());
		// BACK still reaches the layers once the video is gone: it stops page 2's film, then closes
		turnPage(0);
		VideoPlayerView film = inline("movie");
		play(film);
		back();
		assertFalse(film.isPlaying());
		assertFalse(viewer.isFinishing());
		// With no film or popup left, this BACK is no longer taken by a layer and the activity
		// finishes.
		back();
		assertTrue(viewer.isFinishing());
		// Reads the app's database file directly; the newest row of logs must be the CLOSE action
		// written as the viewer finished.
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(viewer.getDatabasePath("magazine.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
				Cursor last = db.rawQuery("SELECT _action FROM logs ORDER BY rowid DESC LIMIT 1", null)) {
			assertTrue(last.moveToFirst());
			assertEquals(ActionCodes.CLOSE, last.getInt(0));
		}
	}

	@Test
	public void videoAndHtmlPopupsWhoseAssetIsNotListedOpenEmpty() throws Exception {
		open(0);
		// The assets are removed after the page loaded, so the hotspots still exist but their
		// assets are no longer listed; the popups must still open.
		MagazineLibrary.getInstance().getManifestIndex().getAssets().remove("movie");
		MagazineLibrary.getInstance().getManifestIndex().getAssets().remove("html");
		tap("movie");
		assertEquals(layer(), layer().fullPageView.getParent());
		back();
		assertTrue(Host.idleUntil(() -> layer().fullPageView == null, 5));
		tap("html");
		assertEquals(layer(), layer().textPageView.getParent());
		back();
		assertFalse(viewer.isFinishing());
	}

	@Test
	public void inlineVideoAndAudioStartPauseWhileThePageZoomsAndStopOnBack() throws Exception {
		open(1);
		// Both players are started so that the zoom's pause and restart are checked for video and
		// for audio.
		VideoPlayerView[] players = {inline("movie"), inline("sound")};
		for (VideoPlayerView player : players) {
			play(player);
		}
		float scale = page().scale;
		doubleTapAt(160, 100);
		// A condition that never holds makes idleUntil run the looper for its whole bound, here
		// letting the zoom animation end; its false result is ignored on purpose.
		Host.idleUntil(() -> false, 1);
		assertNotEquals(scale, page().scale, 0.01f);
		assertEquals(page(), Host.find(viewer, "ScrollIndicatorView").getParent()); // the zoom showed the hotspot icons layer
		for (VideoPlayerView player : players) {
			// paused by the zoom's start, started again at its end
			ShadowVideoView video = shadowOf((VideoView) player.getChildAt(0));
			// The previous state is PAUSE while the player is playing again, so it was paused and
			// then restarted.
			assertEquals(ShadowVideoView.PAUSE, video.getPrevVideoState());
			assertTrue(player.isPlaying());
		}
		back();
		for (VideoPlayerView player : players) {
			assertFalse(player.isPlaying());
		}
	}

	@Test
	public void htmlPopupUnpacksShowsItsPageTakesTapsAndBackClosesIt() throws Exception {
		open(0);
		tap("html");
		LocalPageView popup = layer().textPageView;
		// The indicator is cleared once the zip has been unpacked and the page loaded.
		assertTrue(Host.idleUntil(() -> popup.indicator == null, 10));
		String url = shadowOf(popup.webView).getLastLoadedUrl();
		assertTrue(url, url.startsWith("file://") && url.endsWith("/media/page.zip_html/index.html"));
		assertTrue(new java.io.File(url.substring(7)).isFile());
		// a touch asks the page whether an interactive element lies under it, in page units written with a point
		java.util.Locale.setDefault(java.util.Locale.GERMANY);
		long t = SystemClock.uptimeMillis();
		popup.webView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		url = shadowOf(popup.webView).getLastLoadedUrl();
		assertTrue(url, url.startsWith("javascript:android.elementExistsFromPoint(") && url.matches(".*\\(10\\)/\\([0-9]+\\.[0-9]+\\).*"));
		back();
		assertTrue(Host.idleUntil(() -> layer().textPageView == null && popup.getParent() == null, 5));
		assertFalse(viewer.isFinishing());
	}

	/**
	 * Four MOVE steps at 20 ms intervals, then UP at 100 ms; with dx 100 the pointer passes x+25,
	 * +50, +75, +100. The 500 ms idle lets the swipe's result settle.
	 */
	private void drag(int x, int y, int dx, int dy) {
		long t = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, x, y, t, t);
		for (int i = 1; i <= 4; i++) {
			touch(MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4, t, t + 20 * i);
		}
		touch(MotionEvent.ACTION_UP, x + dx, y + dy, t, t + 100);
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
	}

	@Test
	public void slideshowWindowOpensAtItsPlacementTurnsResizesAndClosesOnATapOutside() throws Exception {
		open(1);
		// Read before the tap, in page 1's current view coordinates, to predict the window's first
		// bounds.
		Rect anchor = pager().getPageRect(1, spot("slides").getBounds()); // target "popup": the hotspot's rect
		tap("slides");
		FloatWindowView window = layer().infoPopup;
		assertTrue(window.isSlideshow);
		// The window first takes the anchor rect, clipped to the box (16, 23)-(304, 446); an
		// anchor left of 5 would start at 16.
		assertEquals(new Rect(Math.max(anchor.left, 16), Math.max(anchor.top, 23), Math.min(anchor.right, 304), Math.min(anchor.bottom, 446)), window.bounds);
		assertTrue(Host.idleUntil(() -> window.currentBitmap != null, 10));
		// "popup" then grows to the default size: 80% of the view around the anchor rect's centre
		assertTrue(window.useSavedBounds);
		Rect b = new Rect(window.savedBounds);
		// The default size is 256 x 376, centred on the window's x; 128 is half its width.
		assertEquals(new Rect(window.bounds.centerX() - 128, 16, window.bounds.centerX() + 128, 16 + 376), b); // kept 16 dp inside
		Rect a = new Rect(window.bounds);
		tapAt(a.right - 10, a.centerY()); // right half: next slide
		assertEquals(1, window.selectedIndex);
		assertTrue(Host.idleUntil(() -> window.currentPage == 1 && window.currentBitmap != null, 10));
		drag(a.left + 20, a.centerY(), 100, 0); // swipe to the right: previous slide
		assertEquals(0, window.selectedIndex);
		// The idle separates the next double tap from the earlier gestures.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		// b's centre lies inside the grown window, so the double tap reaches it.
		doubleTapAt(b.centerX(), b.centerY()); // back to the anchor's rect, and again to the default
		assertFalse(window.useSavedBounds);
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		// The window is back at a now, so a double tap at a's centre grows it again, to the same
		// saved bounds.
		doubleTapAt(a.centerX(), a.centerY());
		assertTrue(window.useSavedBounds);
		assertEquals(b, window.savedBounds);
		assertTrue(Host.idleUntil(() -> window.firstIndex != -1 && window.currentBitmap != null, 10)); // drawn again at that size

		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		// y 450 lies below both the window (its bottom is 16 + 376) and the 446 clip limit.
		tapAt(b.centerX(), 450); // outside the window
		assertTrue(Host.idleUntil(() -> layer().infoPopup == null && window.getParent() == null, 5));
	}

	@Test
	public void textWindowEndsOnTheLicenceRefusalWithoutRenderingAgain() throws Exception {
		open(2);
		tap("body"); // a mecl.text asset: PageRenderer -> MeCL, whose licence check refuses
		FloatWindowView window = layer().infoPopup;
		assertFalse(window.isSlideshow);
		assertTrue(Host.idleUntil(() -> !window.rendering, 10));
		// Runs the looper for the full bound again, to show that rendering does not start a second
		// time.
		Host.idleUntil(() -> false, 1);
		assertFalse(window.rendering);
		assertNull(window.contentTable);
		assertNull(window.currentBitmap);
	}

	/** Opens the slideshow hotspot on sheet 1 and waits for its first slide. */
	private FloatWindowView slideshow() throws Exception {
		// Needs sheet 1 to be the current page, since only that sheet has the "slides" hotspot.
		tap("slides");
		FloatWindowView window = layer().infoPopup;
		assertTrue(Host.idleUntil(() -> window.currentBitmap != null, 10));
		return window;
	}

	/** Fingers down at window points XY (x, y pairs) for a move or a second finger. */
	private void fingers(int action, long downTime, float... xy) {
		// The event time is taken at dispatch, while downTime is shared by the whole gesture.
		viewer.getWindow().getDecorView().dispatchTouchEvent(Host.fingers(downTime, SystemClock.uptimeMillis(), action, xy));
	}

	/** Two fingers SPAN0 apart around (x, y) move in one step to SPAN1 apart around (x + dx, y + dy). */
	private void twoFingers(int x, int y, int span0, int span1, int dx, int dy) {
		long t = SystemClock.uptimeMillis();
		// Puts pointer index 1 in the action's index bits, so POINTER_DOWN and POINTER_UP refer to
		// the second finger.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		fingers(MotionEvent.ACTION_DOWN, t, x - span0 / 2, y);
		fingers(MotionEvent.ACTION_POINTER_DOWN | second, t, x - span0 / 2, y, x + span0 / 2, y);
		ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS); // pinch and pan wait 100 ms after the second finger
		// Both final points: with x 160, dx 0 and span1 80 the fingers end at x 120 and 200.
		float[] at = {x + dx - span1 / 2, y + dy, x + dx + span1 / 2, y + dy};
		fingers(MotionEvent.ACTION_MOVE, t, at);
		fingers(MotionEvent.ACTION_POINTER_UP | second, t, at);
		// The final UP carries only the finger that is left.
		fingers(MotionEvent.ACTION_UP, t, at[0], at[1]);
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
	}

	/** Drags the window's handle (its view id is the handle index + 1) by (dx, dy) in one move. */
	private void dragHandle(FloatWindowView window, int handle, int dx, int dy) {
		View view = window.findViewById(handle + 1);
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// Touches the handle's centre in window coordinates.
		int x = at[0] + view.getWidth() / 2;
		int y = at[1] + view.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, x, y, t, t);
		touch(MotionEvent.ACTION_MOVE, x + dx, y + dy, t, t + 50);
		touch(MotionEvent.ACTION_UP, x + dx, y + dy, t, t + 100);
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
	}

	@Test
	public void slideshowWindowResizesByPinchAndHandlesAndMovesWithTwoFingers() throws Exception {
		open(1);
		FloatWindowView window = slideshow();
		Rect b = new Rect(window.savedBounds); // the default size it grew to, 256 x 376
		// The 100 to 80 span scales 256 x 376 by 0.8 to 204.8 x 300.8; the integer size 204 x 300
		// gives insets of 26 and 38.
		twoFingers(b.centerX(), b.centerY(), 100, 80, 0, 0); // pinch in to 80%: 204 x 300 around the centre
		assertEquals(new Rect(b.left + 26, b.top + 38, b.right - 26, b.bottom - 38), window.bounds);
		twoFingers(b.centerX(), b.centerY(), 100, 100, 10, 20); // both fingers move: the window follows
		// Each edge moves by (10, 20): left 26 + 10 = 36, top 38 + 20 = 58, right -26 + 10 = -16,
		// bottom -38 + 20 = -18.
		assertEquals(new Rect(b.left + 36, b.top + 58, b.right - 16, b.bottom - 18), window.bounds);
		dragHandle(window, FloatWindowView.RIGHT_HANDLE, 12, 40); // the right edge takes the x movement
		dragHandle(window, FloatWindowView.BOTTOM_LEFT_HANDLE, -20, 30); // the corner both
		// The right handle moves only the right edge, by x: -16 + 12 = -4. The bottom-left corner
		// moves left 36 - 20 = 16 and bottom -18 + 30 = +12.
		Rect moved = new Rect(b.left + 16, b.top + 58, b.right - 4, b.bottom + 12);
		assertEquals(moved, window.bounds);
		View content = window.findViewById(FloatWindowView.CONTENT_HANDLE + 1);
		// The content view is laid out at the window's new size.
		assertEquals(moved.width(), content.getWidth());
		assertEquals(moved.height(), content.getHeight());
	}

	@Test
	public void slidesOfAnEncryptedIssueAreReadThroughTheNativeLibrary() throws Exception {
		Path from = Paths.get("stubs/content/issue1");
		Path copy = temp.getRoot().toPath().resolve("issue1");
		try (Stream<Path> files = Files.walk(from)) {
			// Files.walk lists the root and each folder before their contents, so every target
			// folder is created, by copying it, before its files.
			for (Path file : (Iterable<Path>) files::iterator) {
				Files.copy(file, copy.resolve(from.relativize(file).toString()));
			}
		}
		// Overwrites the copied mimetype with the municrypt type, so the slides are read in crypt
		// mode 2.
		Files.write(copy.resolve("mimetype"), "application/x-mcmagazine+municrypt".getBytes("UTF-8"));
		open(new Host(copy.toFile()), 1);
		slideshow(); // the slide shows: the stand-in hands back the bytes as stored
		assertEquals(2, MagazineLibrary.getInstance().getCryptMode());
	}

	@Test
	public void formatTwoPageLinkOpensItsTargetPage() throws Exception {
		host = new Host("issue2");
		viewer = host.launch();
		// A format two page has state 2 once it is shown; it is a PageViewer, not a PageView.
		assertTrue(Host.idleUntil(() -> pager() != null && pager().getPageView(0) != null && pager().getPageView(0).getState() == 2, 60));
		PageViewer page = (PageViewer) pager().getPageView(0);
		Rect r = page.regions.get(0).getBounds(); // page://202
		int[] at = new int[2];
		page.getLocationInWindow(at);
		float scale = page.getEffectiveScale();
		// the pager maps the region as the page shows it; the tweet menu's toggles leave this page alone
		assertEquals(DisplayUtils.scaleRectWithOffset(r, scale, page.imageView.getScrollX(), page.imageView.getScrollY()), pager().getPageRect(0, r));
		pager().toggleTweetLayer();
		pager().toggleTweetTimeline();
		// The tap point uses the same mapping as getPageRect, scaling the region's centre and
		// subtracting the image view's scroll.
		tapAt(at[0] + (int) (r.centerX() * scale) - page.imageView.getScrollX(), at[1] + (int) (r.centerY() * scale) - page.imageView.getScrollY());
		assertTrue(Host.idleUntil(() -> pager().getCurrentPage() == 1, 10));
		// 202 is the page that region 0's page link targets.
		assertEquals("202", MagazineLibrary.getInstance().getPageName(1, false));
	}
}
