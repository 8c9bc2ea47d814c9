package jp.co.dalvozo.mcmagazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;

import jp.co.dalvozo.mcmagazine.issue.Chapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stub.host.Host;

/** Hotspots tapped in the viewer on the format 1 sample issue, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class HotspotsTest {

	private Host host;
	private Activity viewer;

	private PageView open() throws Exception {
		for (Class<?> c : new Class<?>[] {MagazineLauncher.class, ReaderSettings.class}) {
			java.lang.reflect.Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null); // singletons of an earlier test's activity
		}
		host = new Host("issue1");
		viewer = host.launch();
		boolean ok = Host.idleUntil(() -> page() != null && page().hotspots != null && page().pageBitmap != null, 60);
		System.out.println("open " + ok + " " + pager() + " " + (pager() == null ? "" : pager().getCurrentPage() + " " + page()));
		return page();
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

	private Chapter spot(String asset) {
		for (Chapter c : page().hotspots) {
			if (asset.equals(c.getSubtitle()) || asset.equals(c.getIdentifier()) && c.getPageNumber() != 4) {
				return c;
			}
		}
		throw new AssertionError(asset);
	}

	/** Taps the middle of the hotspot through the activity's window and lets the tap be confirmed. */
	private void tap(String asset) {
		PageView page = page();
		Rect r = pager().getPageRect(page.pageIndex, spot(asset).getBounds());
		int[] at = new int[2];
		page.getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		viewer.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + r.centerX(), at[1] + r.centerY(), 0));
		viewer.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0] + r.centerX(), at[1] + r.centerY(), 0));
		ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	@Test
	public void linkHotspotsOpenTheirUrl() throws Exception {
		open();
		tap("shop");
		Intent open = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertTrue(open.getDataString(), open.getDataString().startsWith("http://shop.example/item?code=A1&year="));
		tap("mail");
		assertEquals("mailto:desk@example.com", shadowOf(viewer).getNextStartedActivity().getDataString());
		tap("tel");
		assertEquals("tel:0123456789", shadowOf(viewer).getNextStartedActivity().getDataString());
	}

	@Test
	public void pageLinksOpenTheirTargetPage() throws Exception {
		open();
		tap("region8"); // link to page "2"
		assertTrue(Host.idleUntil(() -> pager().getCurrentPage() == 1 && page().hotspots != null, 20));
	}
}
