package jp.co.dalvozo.mcmagazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.VideoView;

import java.util.concurrent.TimeUnit;

import jp.co.dalvozo.mcmagazine.issue.Chapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

import stub.host.Host;

/** Hotspots tapped in the viewer on the format 1 sample issue (stubs/content/issue1), from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class HotspotsTest {

	private Host host;
	private Activity viewer;

	private void open(int pageIndex) throws Exception {
		host = new Host("issue1");
		viewer = host.launch();
		assertTrue(Host.idleUntil(() -> page() != null && page().hotspots != null && page().pageBitmap != null, 60));
		// page links: sheet 0 region8 -> page "2", sheet 1 region7 -> page "3"
		for (int i = 0; i < pageIndex; i++) {
			tap(i == 0 ? "region8" : "region7");
			int next = i + 1;
			assertTrue(Host.idleUntil(() -> pager().getCurrentPage() == next && page().overlays != null && page().pageBitmap != null, 20));
		}
	}

	@After
	public void close() {
		if (host != null) host.close();
	}

	private MagazinePager pager() {
		return (MagazinePager) Host.find(viewer, "MagazinePager");
	}

	private PageView page() {
		MagazinePager pager = pager();
		return pager == null ? null : (PageView) pager.getPageView(pager.getCurrentPage());
	}

	private PageOverlayLayout layer() {
		return (PageOverlayLayout) Host.find(viewer, "PageOverlayLayout");
	}

	/** The hotspot of the asset (or, for page links, of the region) on the current page. */
	private Chapter spot(String key) {
		for (Chapter c : page().hotspots) {
			if (key.equals(c.getSubtitle()) || key.equals(c.getIdentifier()) && c.getPageNumber() == 3) {
				return c;
			}
		}
		throw new AssertionError(key);
	}

	private void touch(int action, int x, int y, long downTime, long time) {
		viewer.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(downTime, time, action, x, y, 0));
	}

	/** Taps window point (x, y) and lets the tap be confirmed (no second tap follows). */
	private void tapAt(int x, int y) {
		long t = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, x, y, t, t);
		touch(MotionEvent.ACTION_UP, x, y, t, t + 30);
		ShadowLooper.idleMainLooper(310, TimeUnit.MILLISECONDS);
	}

	private void doubleTapAt(int x, int y) {
		long t = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, x, y, t, t);
		touch(MotionEvent.ACTION_UP, x, y, t, t + 30);
		touch(MotionEvent.ACTION_DOWN, x, y, t + 100, t + 100);
		touch(MotionEvent.ACTION_UP, x, y, t + 100, t + 130);
		Host.idle();
	}

	/** Taps the middle of the hotspot as it shows on the screen. */
	private void tap(String key) {
		Rect r = pager().getPageRect(page().pageIndex, spot(key).getBounds());
		int[] at = new int[2];
		page().getLocationInWindow(at);
		tapAt(at[0] + r.centerX(), at[1] + r.centerY());
	}

	private void back() {
		viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Host.idle();
	}

	private VideoPlayerView inline(String asset) {
		for (Object o : page().overlays) {
			OverlayItem item = (OverlayItem) o;
			if (asset.equals(item.getPageInfo().getSubtitle())) {
				return (VideoPlayerView) item.getView();
			}
		}
		throw new AssertionError(asset);
	}

	@Test
	public void linkHotspotsOpenTheirUrl() throws Exception {
		open(0);
		tap("shop"); // msvar://shop?code=A1 through the issue's "shop" template
		Intent shop = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, shop.getAction());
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
		assertEquals("3", MagazineLibrary.getInstance().getPageName(pager().getCurrentPage(), false));
	}

	@Test
	public void fullPageVideoOpensOverThePagesPlaysAndBackClosesIt() throws Exception {
		open(0);
		tap("movie");
		VideoPlayerView video = layer().fullPageView;
		assertEquals(layer(), video.getParent());
		// the zoom-in's end listener starts it (Robolectric runs the 400 ms animation at once)
		assertTrue(Host.idleUntil(video::isPlaying, 5));
		back();
		assertFalse(video.isPlaying());
		assertTrue(Host.idleUntil(() -> layer().fullPageView == null && video.getParent() == null, 5));
		assertFalse(viewer.isFinishing());
	}

	@Test
	public void inlineVideoAndAudioStartPauseWhileThePageZoomsAndStopOnBack() throws Exception {
		open(1);
		VideoPlayerView[] players = {inline("movie"), inline("sound")};
		for (VideoPlayerView player : players) {
			int[] at = new int[2];
			player.getChildAt(1).getLocationInWindow(at); // its play button
			tapAt(at[0] + 5, at[1] + 5);
			assertTrue(player.isPlaying());
		}
		float scale = page().scale;
		doubleTapAt(160, 100);
		Host.idleUntil(() -> false, 1);
		assertNotEquals(scale, page().scale, 0.01f);
		assertEquals(page(), Host.find(viewer, "ScrollIndicatorView").getParent()); // the zoom showed the hotspot icons layer
		for (VideoPlayerView player : players) {
			// paused by the zoom's start, started again at its end
			ShadowVideoView video = shadowOf((VideoView) player.getChildAt(0));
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
		assertTrue(Host.idleUntil(() -> popup.indicator == null, 10));
		String url = shadowOf(popup.webView).getLastLoadedUrl();
		assertTrue(url, url.startsWith("file://") && url.endsWith("/media/page.zip_html/index.html"));
		assertTrue(new java.io.File(url.substring(7)).isFile());
		// a touch asks the page whether an interactive element lies under it
		long t = SystemClock.uptimeMillis();
		popup.webView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertTrue(shadowOf(popup.webView).getLastLoadedUrl().startsWith("javascript:android.elementExistsFromPoint("));
		back();
		assertTrue(Host.idleUntil(() -> layer().textPageView == null && popup.getParent() == null, 5));
		assertFalse(viewer.isFinishing());
	}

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
		Rect anchor = pager().getPageRect(1, spot("slides").getBounds()); // target "popup": the hotspot's rect
		tap("slides");
		FloatWindowView window = layer().infoPopup;
		assertTrue(window.isSlideshow);
		assertEquals(new Rect(Math.max(anchor.left, 16), Math.max(anchor.top, 23), Math.min(anchor.right, 304), Math.min(anchor.bottom, 446)), window.bounds);
		assertTrue(Host.idleUntil(() -> window.currentBitmap != null, 10));
		// "popup" then grows to the default size: 80% of the view around the anchor rect's centre
		assertTrue(window.useSavedBounds);
		Rect b = new Rect(window.savedBounds);
		assertEquals(new Rect(window.bounds.centerX() - 128, 16, window.bounds.centerX() + 128, 16 + 376), b); // kept 16 dp inside
		Rect a = new Rect(window.bounds);
		tapAt(a.right - 10, a.centerY()); // right half: next slide
		assertEquals(1, window.selectedIndex);
		assertTrue(Host.idleUntil(() -> window.currentPage == 1 && window.currentBitmap != null, 10));
		drag(a.left + 20, a.centerY(), 100, 0); // swipe to the right: previous slide
		assertEquals(0, window.selectedIndex);
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		doubleTapAt(b.centerX(), b.centerY()); // back to the anchor's rect, and again to the default
		assertFalse(window.useSavedBounds);
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		doubleTapAt(a.centerX(), a.centerY());
		assertTrue(window.useSavedBounds);
		assertEquals(b, window.savedBounds);
		assertTrue(Host.idleUntil(() -> window.firstIndex != -1 && window.currentBitmap != null, 10)); // drawn again at that size

		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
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
		Host.idleUntil(() -> false, 1);
		assertFalse(window.rendering);
		assertNull(window.pageRenderer);
		assertNull(window.currentBitmap);
	}
}
