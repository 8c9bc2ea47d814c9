package jp.co.dalvozo.mcmagazine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import stub.host.Host;

/** The viewer's secondary screens, each opened from its control-bar button on a sample issue. */
@RunWith(RobolectricTestRunner.class)
public class ScreensFromViewerTest {

	private static final String EXTRA = "jp.co.dalvozo.mcmagazine.intent.extra.";
	private Host host;
	private MagazineViewerActivity viewer;

	private void start(String sample) throws Exception {
		for (Class<?> c : new Class<?>[] {MagazineLauncher.class, ReaderSettings.class}) {
			java.lang.reflect.Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null); // singletons of an earlier test's activity
		}
		host = new Host(sample);
		viewer = (MagazineViewerActivity) host.launch();
		assertTrue(Host.idleUntil(() -> pager() != null, 120));
	}

	@After
	public void stop() {
		if (host != null) host.close();
	}

	private MagazinePager pager() {
		return (MagazinePager) Host.find(viewer, "MagazinePager");
	}

	/** Shows the control bar with the menu key, as the user would, and presses its button ID. */
	private void press(int id) {
		if (Host.find(viewer, "ControlBar") == null) {
			viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
			Host.idle();
		}
		viewer.findViewById(id).performClick();
		Host.idle();
	}

	/** Presses ID and builds the screen the viewer started for a result. */
	private Activity open(int id) {
		press(id);
		assertNotNull(viewer.findViewById(IdRes.mrsw_activity_viewer_root_layout));
		ActivityController<? extends Activity> screen = Host.startNext(viewer);
		Host.idle();
		return screen.get();
	}

	/** Hands the finished screen's result back and returns the page the viewer then shows. */
	private int back(Activity screen, int requestCode) {
		assertTrue(screen.isFinishing());
		Host.deliverResult(screen, viewer, requestCode);
		return pager().getCurrentPage();
	}

	@Test
	public void contentsRowOpensItsPage() throws Exception {
		start("issue1");
		Activity toc = open(110612);
		ListView list = (ListView) toc.findViewById(IdRes.mrsw_activity_tableofcontents_list);
		System.out.println("toc rows " + list.getCount());
		list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
		System.out.println("toc page " + back(toc, 106497));
	}

	@Test
	public void contentsOfFormat2() throws Exception {
		start("issue2");
		Activity toc = open(110612);
		ListView list = (ListView) toc.findViewById(IdRes.mrsw_activity_tableofcontents_list);
		System.out.println("toc2 rows " + list.getCount());
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			System.out.println(" " + ((TextView) row.findViewById(IdRes.mrsw_activity_toc_item_title)).getText() + " " + ((TextView) row.getTag()).getText());
		}
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		System.out.println("toc2 page " + back(toc, 106497));
	}

	@Test
	public void thumbnails() throws Exception {
		start("issue1");
		Activity grid = open(110610);
		System.out.println("grid " + grid);
	}

	@Test
	public void search() throws Exception {
		start("issue1");
		System.out.println("complete " + ReadingLog.isComplete(AppSettings.getInstance().getVersion()));
		SearchActivity search = (SearchActivity) open(110611);
		System.out.println("dialog " + ShadowAlertDialog.getLatestAlertDialog());
		search.searchField.setText("harbour");
		search.searchField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Host.idleUntil(() -> search.resultList.getAdapter() != null, 10);
		System.out.println("results " + search.resultList.getCount() + " " + ShadowToast.getTextOfLatestToast());
		search.resultList.performItemClick(search.resultList.getAdapter().getView(0, null, search.resultList), 0, 0);
		System.out.println("search page " + back(search, 106498));
	}

	@Test
	public void helpAndAbout() throws Exception {
		start("issue1");
		press(110609);
		View popup = shadowOf(viewer.getApplication()).getLatestPopupWindow().getContentView();
		System.out.println("popup " + popup);
	}

	@Test
	public void display() throws Exception {
		start("issue1");
		press(110613);
		View popup = shadowOf(viewer.getApplication()).getLatestPopupWindow().getContentView();
		System.out.println("popup " + popup);
	}
}
