/*
 * Launches the app through the stub Host on a sample issue and drives the viewer with synthetic
 * touches and key events. The tests then assert on the pager, the page views, the overlay, and the
 * activities and results the viewer produces. Every gesture helper dispatches its events to the
 * viewer activity and then advances the main looper's clock, so timed behaviour such as swipe
 * speed, double-tap gaps and animations runs under test control. open() must come before any
 * helper, because they all read the viewer field it sets, and close() in @After releases whatever
 * Host the test left open. Several tests reopen the viewer, so state kept across launches, such as
 * the page left on, is exercised too.
 */
package jp.co.dalvozo.mcmagazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stub.host.Host;

/** The viewer from MainActivity's start, driven by touches and keys as a reader would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerTest {

	private Host host;
	private Activity viewer;
	/**
	 * Keeps the ACTION_DOWN time so that every later event of the same gesture carries the same
	 * down time, as one MotionEvent gesture does.
	 */
	private long downTime;

	@After
	public void close() {
		// host stays null if no launch happened, and then there is nothing to close.
		if (host != null) {
			host.close();
		}
	}

	private MagazinePager pager() {
		// Finds the pager by class name through Host; it is null until the viewer has built it,
		// which waitShown relies on.
		return (MagazinePager) Host.find(viewer, "MagazinePager");
	}

	private PageViewControl page() {
		// The page view at the pager's current index; tests cast it to PageView or PageViewer
		// depending on the issue's format.
		return pager().getPageView(pager().getCurrentPage());
	}

	/** Starts the app on SAMPLE and waits until the current page's full bitmap is shown. */
	private void open(String sample) throws Exception {
		host = new Host(sample);
		viewer = host.launch();
		waitShown();
	}

	private void waitShown() {
		// Fails the test unless the pager, its current page and that page's state 2 all appear
		// within Host.idleUntil's limit of 60.
		assertTrue(Host.idleUntil(() -> pager() != null && page() != null && page().getState() == 2, 60));
	}

	private static void idle(int ms) {
		// idleFor advances the looper clock as well as running tasks that fall due, so delayed
		// posts fire as they would in real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private void touch(int action, float... xy) {
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN) {
			downTime = now;
		}
		// Host.fingers takes flat x,y pairs: two values for one finger, four for two.
		viewer.dispatchTouchEvent(Host.fingers(downTime, now, action, xy));
	}

	private void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		// 50 ms between down and up keeps this a tap; the 400 ms after it lets delayed handling of
		// the tap run before the caller asserts.
		idle(50);
		touch(MotionEvent.ACTION_UP, x, y);
		idle(400);
	}

	private void doubleTap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		// Only 60 ms separate the two taps, well inside Android's default double-tap timeout, and
		// the 700 ms afterwards covers the zoom that follows.
		idle(60);
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		idle(700);
	}

	/** A horizontal drag from X0 to X1 in STEPS moves of MS each, then release. */
	private void drag(float x0, float x1, float y, int steps, int ms) {
		touch(MotionEvent.ACTION_DOWN, x0, y);
		for (int i = 1; i <= steps; i++) {
			idle(ms);
			// Each move lands an even fraction of the way along: from 250 to 50 in 4 steps the
			// moves go to 200, 150, 100, 50. Steps and ms set the speed: 4 moves of 10 ms is fast,
			// 8 moves of 100 ms is slow.
			touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / steps, y);
		}
		touch(MotionEvent.ACTION_UP, x1, y);
		// 600 ms lets a page turn or snap-back settle before the caller asserts.
		idle(600);
	}

	private void key(int code) {
		// A full press, DOWN then UP, so the key counts whichever of the two the viewer acts on;
		// 300 ms follows for its effect.
		viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		idle(300);
	}

	private PageOverlayLayout overlay() {
		return (PageOverlayLayout) Host.find(viewer, "PageOverlayLayout");
	}

	@Test
	public void formatOnePagesShowTurnAndZoom() throws Exception {
		open("issue1");
		// The screenshot is written for inspection only; nothing asserts on it.
		Host.screenshot(viewer, new File("/tmp/viewer-issue1.png"));
		MagazinePager pager = pager();
		assertEquals(0, pager.getCurrentPage());
		PageView first = (PageView) page();
		assertNotNull(first.pageImage.getDrawable());

		drag(250, 50, 200, 4, 10); // a fast swipe left turns to the next page
		assertEquals(1, pager.getCurrentPage());
		waitShown();
		// After the turn, the pager's scroll must rest exactly on the new page's left edge, which
		// shows the scroll has settled.
		assertEquals(((View) page()).getLeft(), pager.getScrollX());

		drag(200, 120, 200, 8, 100); // a slow drag turns nothing and snaps back on release
		assertEquals(1, pager.getCurrentPage());
		idle(400);
		assertEquals(((View) page()).getLeft(), pager.getScrollX());

		PageView second = (PageView) page();
		float fit = second.baseScale;
		doubleTap(160, 200);
		// Each double tap steps the zoom from fit to fit times zoomStepMedium, then to fit times
		// maxZoom, then back to fit; the 0.01 tolerance absorbs float rounding.
		assertEquals(fit * PageView.zoomStepMedium, second.scale, 0.01f);
		doubleTap(160, 200);
		assertEquals(fit * PageView.maxZoom, second.scale, 0.01f);
		doubleTap(160, 200);
		assertEquals(fit, second.scale, 0.01f);

		touch(MotionEvent.ACTION_DOWN, 150, 200);
		// The second finger's ACTION_POINTER_DOWN carries pointer index 1 in the action's index
		// bits.
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 200, 170, 200);
		idle(150);
		for (int i = 1; i <= 5; i++) {
			// Each move spreads the fingers 20 px further each way, from 20 apart to 220 apart
			// after five moves; the check below only asks for more than twice fit.
			touch(MotionEvent.ACTION_MOVE, 150 - 20 * i, 200, 170 + 20 * i, 200);
			idle(20);
		}
		touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 200, 270, 200);
		touch(MotionEvent.ACTION_UP, 50, 200);
		idle(600);
		assertTrue(second.scale > fit * 2);

		int scrollX = second.pageImage.getScrollX();
		drag(200, 120, 200, 8, 100); // a drag on the zoomed page pans it, not the pager
		assertEquals(1, pager.getCurrentPage());
		// Dragging 80 px left raises the image's scrollX while the pager stays on page 1.
		assertTrue(second.pageImage.getScrollX() > scrollX);

		key(KeyEvent.KEYCODE_BACK); // BACK un-zooms
		assertEquals(fit, second.scale, 0.01f);
		// Not finishing shows that BACK was used up by the un-zoom instead of closing the viewer.
		assertFalse(viewer.isFinishing());

		drag(50, 250, 200, 4, 10); // back to page 0, then a tap on its zoom region zooms to it
		assertEquals(0, pager.getCurrentPage());
		float small = first.scale;
		// The y is the centre 235 plus 27 page units times getTotalScale; with a total scale of
		// 1.5 that is 235 + 40.5 = 275.5.
		tap(160, 235 + 27 * first.getTotalScale()); // region2, 27 page units below the centre
		idle(600);
		assertTrue(first.scale > small);
	}

	@Test
	public void formatTwoPagesShowWithTilesAndZoom() throws Exception {
		open("issue2");
		Host.screenshot(viewer, new File("/tmp/viewer-issue2.png"));
		PageViewer page = (PageViewer) page();
		assertNotNull(page.imageView.getDrawable());
		drag(250, 50, 200, 4, 10);
		assertEquals(1, pager().getCurrentPage());
		waitShown();
		page = (PageViewer) page();
		// fit is read before any zoom, so the BACK check later compares against the unzoomed
		// scale.
		float fit = page.scale;
		doubleTap(160, 200);
		assertTrue(page.scale > fit);
		PageViewer zoomed = page;
		// block 0 holds the lv3 tiles: with the sample's small pages they are the level for fit and zoom alike
		assertTrue(Host.idleUntil(() -> zoomed.tileLevels.getBlocks()[0].isComplete(), 20));
		Host.screenshot(viewer, new File("/tmp/viewer-issue2-zoomed.png"));
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(fit, page.scale, 0.01f);

		showBar(); // each seek drag's preview image goes with its release
		// The overlay's child count is taken once, and it must be unchanged after each drag, so no
		// preview layer is left behind.
		int layers = overlay().getChildCount();
		android.widget.SeekBar seek = overlay().seekBarPanel.getPositionBar();
		int[] at = new int[2];
		seek.getLocationInWindow(at);
		for (int i = 0; i < 2; i++) {
			// A drag from the bar's centre to that same point, in one 50 ms move, touches the
			// thumb without moving it.
			drag(at[0] + seek.getWidth() / 2, at[0] + seek.getWidth() / 2, at[1] + seek.getHeight() / 2, 1, 50);
			assertEquals(layers, overlay().getChildCount());
		}

		// a page set up while there is no downloader (stored content) requests nothing
		AppSettings session = AppSettings.getInstance();
		IssueDownloader downloader = session.getController();
		// The controller is cleared only around setPage and put back at once, so the rest of the
		// app keeps its downloader.
		session.setController(null);
		PageViewer stored = new PageViewer(viewer);
		stored.setPage(0, false, false);
		session.setController(downloader);
		assertTrue(stored.xmlRequested);
	}

	private void showBar() {
		// Shows the bar only when it is hidden, because MENU toggles it and would hide a bar that
		// is already shown.
		if (overlay().seekBarPanel == null) {
			key(KeyEvent.KEYCODE_MENU);
		}
	}

	@Test
	public void controlBarBookmarkCloseAndReopen() throws Exception {
		open("issue1");
		PageOverlayLayout overlay = overlay();
		tap(160, 440); // a tap below the page shows the bar, MENU hides it, a two-finger tap shows it
		assertNotNull(overlay.seekBarPanel);
		key(KeyEvent.KEYCODE_MENU);
		assertNull(overlay.seekBarPanel);
		// Both fingers go down and come up with no move and no idle in between, which makes a
		// two-finger tap.
		touch(MotionEvent.ACTION_DOWN, 100, 200);
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 200, 200);
		touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 200, 200);
		touch(MotionEvent.ACTION_UP, 100, 200);
		idle(400);
		ControlBar bar = overlay.seekBarPanel;
		assertNotNull(bar);
		Host.screenshot(viewer, new File("/tmp/viewer-bar.png"));

		// A view id that no longer exists makes findViewById return null, and the click then fails
		// the test with a NullPointerException.
		bar.findViewById(110614).performClick(); // bookmark
		// The bookmark is checked twice: in ReadingLog's icon for page 0 and in the drawable
		// resource the button was given.
		assertEquals(DrawableRes.mrsw_menu_bookmark_active, ReadingLog.getBookmarkIconRes(0, false));
		assertEquals(DrawableRes.mrsw_menu_bookmark_active, shadowOf(bar.getBookmarkButton().getDrawable()).getCreatedFromResId());

		// Each pair is a button id and the index into targets of the activity that button must
		// start.
		int[][] screens = {{110612, 0}, {110611, 1}, {110610, 2}};
		Class<?>[] targets = {TableOfContentsActivity.class, SearchActivity.class, ThumbnailGridActivity.class};
		for (int[] s : screens) {
			showBar();
			overlay.seekBarPanel.findViewById(s[0]).performClick();
			android.content.Intent started = shadowOf(viewer).getNextStartedActivityForResult().intent;
			assertEquals(targets[s[1]].getName(), started.getComponent().getClassName());
			// Each started screen is answered with RESULT_CANCELED, so the viewer is ready for the
			// next button.
			shadowOf(viewer).receiveResult(started, Activity.RESULT_CANCELED, null);
			idle(100);
		}
		for (int id : new int[] {110609, 110613}) {
			showBar();
			overlay.seekBarPanel.findViewById(id).performClick();
			// These two buttons open a popup instead of an activity; it is dismissed so the next
			// click starts from a closed menu.
			assertTrue(shadowOf(viewer.getApplication()).getLatestPopupWindow().isShowing());
			overlay.popupMenu.dismiss();
		}

		showBar(); // a tap on page 2 in the preview strip turns to it
		tap(160, 375);
		assertEquals(1, pager().getCurrentPage());

		showBar(); // a touch on the seek bar's thumb that does not move it keeps the page
		android.widget.SeekBar seek = overlay.seekBarPanel.getPositionBar();
		int[] at = new int[2];
		seek.getLocationInWindow(at);
		drag(at[0] + seek.getWidth() / 2, at[0] + seek.getWidth() / 2, at[1] + seek.getHeight() / 2, 1, 50);
		assertEquals(1, pager().getCurrentPage());

		showBar(); // the seek bar turns to the last page
		// The drag runs from 20 px in to 5 px short of the end, so the thumb reaches the last
		// position, page index 2.
		drag(at[0] + 20, at[0] + seek.getWidth() - 5, at[1] + seek.getHeight() / 2, 4, 50);
		assertEquals(2, pager().getCurrentPage());

		key(KeyEvent.KEYCODE_BACK); // hides the bar
		key(KeyEvent.KEYCODE_BACK); // closes
		assertTrue(viewer.isFinishing());
		// Closing returns RESULT_OK; delivering that result to MainActivity with the value 1 makes
		// MainActivity finish too.
		assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
		Activity main = host.main.get();
		Host.deliverResult(viewer, main, 1);
		assertTrue(main.isFinishing());

		// The old viewer goes through pause, stop and destroy before the host closes, so the
		// reopen follows a full teardown.
		host.viewer.pause().stop().destroy();
		host.close();
		open("issue1"); // the next open starts on the page left
		assertEquals(2, pager().getCurrentPage());
	}

	@Test
	public void rotationRebuildsPagesAndKeepsThePage() throws Exception {
		open("issue1");
		drag(250, 50, 200, 4, 10);
		assertEquals(1, pager().getCurrentPage());
		// The +land qualifier changes the resources, and configurationChange hands the new
		// configuration to the running viewer.
		org.robolectric.RuntimeEnvironment.setQualifiers("+land");
		host.viewer.configurationChange(viewer.getResources().getConfiguration());
		waitShown();
		assertTrue(pager().isLandscape());
		assertEquals(2, pager().pageViews.length);
		// Landscape index 1 is the spread of pages 2 and 3, and turning back to portrait lands on
		// index 1, the second page.
		assertEquals(1, pager().getCurrentPage()); // the spread of pages 2 and 3
		org.robolectric.RuntimeEnvironment.setQualifiers("+port");
		host.viewer.configurationChange(viewer.getResources().getConfiguration());
		waitShown();
		assertEquals(3, pager().pageViews.length);
		assertEquals(1, pager().getCurrentPage());
	}

	@Test
	public void pageAndSpreadArithmeticOfBothFormats() throws Exception {
		// {page, its spread (landscape page), the spread's first page} for 3 pages: cover alone, then 2+3
		int[][] cases = {{0, 0, 0}, {1, 1, 1}, {2, 1, 1}};
		for (String sample : new String[] {"issue1", "issue2"}) {
			open(sample);
			MagazineLibrary library = MagazineLibrary.getInstance();
			// Both formats have 3 pages, which pair as the cover alone plus one spread, giving 2
			// in landscape.
			assertEquals(3, library.getPageCount(false));
			assertEquals(2, library.getPageCount(true));
			for (int[] c : cases) {
				// Page 2 maps to spread 1 through toSectionIndex, and spread 1 maps back to its
				// first page, 1, through toPageIndex.
				assertEquals(sample + " page " + c[0], c[1], library.toSectionIndex(c[0], false));
				assertEquals(sample + " spread " + c[1], c[2], library.toPageIndex(c[1], true));
			}
			// Each sample's host is closed here, because the next open replaces the field and
			// @After closes only the last one.
			host.close();
		}
	}

	@Test
	public void cancellingTheProgressDialogFinishesTheViewer() throws Exception {
		host = new Host("issue1");
		viewer = host.launch();
		// The test waits for the loading dialog rather than for a shown page, then cancels it.
		assertTrue(Host.idleUntil(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null, 20));
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().cancel(); // BACK on the dialog
		Host.idle();
		assertTrue(viewer.isFinishing());
	}

	/** Opens issue1 in full, then has the launcher open SETTINGS as ID; returns the viewer it started. */
	private Activity openAgain(String id, String directory, boolean trial, boolean newProcess) throws Exception {
		open("issue1");
		String stored = viewer.getIntent().getStringExtra("jp.co.dalvozo.mcmagazine.intent.extra.CONTENT_ID");
		// Waits until ReadingLog reports the stored id complete before relaunching.
		assertTrue(Host.idleUntil(() -> ReadingLog.isComplete(stored), 20));
		Activity main = host.main.get();
		// newProcess tears the viewer down and resets state through Host.freshProcess before the
		// launcher is fetched.
		if (newProcess) {
			host.viewer.pause().stop().destroy();
			Host.freshProcess();
		}
		MagazineLauncher launcher = MagazineLauncher.getInstance(main);
		launcher.initCacheDirectory(viewer.getIntent().getStringExtra("jp.co.dalvozo.mcmagazine.intent.extra.CACHE_PATH"));
		jp.co.dalvozo.mcmagazine.export.ExportSettings settings = new jp.co.dalvozo.mcmagazine.export.ExportSettings();
		settings.setBaseUrl(directory);
		// openMagazine must return 0; a null id reopens the id the viewer was first started with.
		assertEquals(0, launcher.openMagazine(1, id == null ? stored : id, settings, trial));
		// Host.startNext starts the activity that main asked for, and the viewer field switches to
		// it so the helpers act on the new viewer.
		host.viewer = Host.startNext(main);
		return viewer = host.viewer.get();
	}

	@Test
	public void aTrialOfAStoredIssueIsRefused() throws Exception {
		Activity trial = openAgain(null, "http://content.example/magazine/title", true, false);
		assertTrue(Host.idleUntil(trial::isFinishing, 20));
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(trial).getResultCode());
		// The refused trial's RETURN_CODE extra must be -10002; the 0 default would show only if
		// the extra were missing.
		assertEquals(-10002, shadowOf(trial).getResultIntent().getIntExtra("jp.co.dalvozo.mcmagazine.intent.extra.RETURN_CODE", 0));
	}

	@Test
	public void launcherOpensALocalMcmZip() throws Exception {
		File zip = File.createTempFile("issue", ".mcm");
		File dir = new File("stubs/content/issue1");
		try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(zip))) {
			// Walks issue1's regular files and stores each one under its path relative to the
			// issue directory, so the zip's layout matches the folder.
			for (java.nio.file.Path f : (Iterable<java.nio.file.Path>) java.nio.file.Files.walk(dir.toPath()).filter(java.nio.file.Files::isRegularFile)::iterator) {
				out.putNextEntry(new java.util.zip.ZipEntry(dir.toPath().relativize(f).toString()));
				java.nio.file.Files.copy(f, out);
			}
		}
		// The zip is opened by file URL, as a full issue rather than a trial, in a fresh process.
		openAgain("localzip", "file://" + zip.getPath(), false, true);
		waitShown();
		assertEquals(3, pager().pageViews.length);
		assertNotNull(((PageView) page()).pageImage.getDrawable());
	}
}
