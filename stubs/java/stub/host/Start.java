/*
 * STAND-IN, not part of the app: the start command's host (./start runs it through Maven).
 *
 * Serves the sample issue named by -Dsample (issue1, format 1, by default) with the content server
 * stand-in, launches trigger/MainActivity under Robolectric with Host, idles until the viewer's
 * current page shows, prints what the screen shows and saves a screenshot under target/.
 */
package stub.host;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		String sample = System.getProperty("sample", "issue1");
		Host host = new Host(sample);
		Activity viewer = host.launch();
		if (viewer == null) {
			System.out.println("screen: " + host.main.get().getClass().getSimpleName() + " " + dialogText());
			return;
		}
		boolean shown = Host.idleUntil(() -> pageShown(viewer) || viewer.isFinishing(), 120);
		System.out.println("screen: " + viewer.getClass().getSimpleName() + (shown ? "" : " (still loading)"));
		if (viewer.isFinishing()) {
			// Host.deliverResult never reads the 1 passed as request code.
			Host.deliverResult(viewer, host.main.get(), 1);
			System.out.println("screen: " + host.main.get().getClass().getSimpleName() + " " + dialogText());
			return;
		}
		Host.idle();
		View pager = pager(viewer);
		java.lang.reflect.Method getCurrentPage = pager.getClass().getMethod("getCurrentPage");
		getCurrentPage.setAccessible(true);
		Object page = getCurrentPage.invoke(pager);
		System.out.println("current page: " + page + "  pages: " + Host.pageCount(viewer));
		File png = new File("target/start-" + sample + ".png");
		Host.screenshot(viewer, png);
		System.out.println("screenshot: " + png.getPath());
		host.close();
	}

	private static View pager(Activity viewer) {
		return Host.find(viewer, "MagazinePager");
	}

	/** True once the current page's full bitmap is on screen (its load state is 2). */
	private static boolean pageShown(Activity viewer) {
		View pager = pager(viewer);
		try {
			java.lang.reflect.Method getPageView = pager.getClass().getDeclaredMethod("getPageView", int.class);
			java.lang.reflect.Method getCurrentPage = pager.getClass().getMethod("getCurrentPage");
			getPageView.setAccessible(true);
			getCurrentPage.setAccessible(true);
			Object page = getPageView.invoke(pager, getCurrentPage.invoke(pager));
			java.lang.reflect.Method getState = page.getClass().getMethod("getState");
			getState.setAccessible(true);
			return (Integer) getState.invoke(page) == 2;
		} catch (NullPointerException | ReflectiveOperationException e) {
			return false;
		}
	}

	private static String dialogText() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog == null) {
			return "";
		}
		TextView message = dialog.findViewById(android.R.id.message);
		return "dialog: " + (message == null ? "" : message.getText());
	}
}
