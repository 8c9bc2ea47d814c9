/*
 * STAND-IN, not part of the app: the start command's host (./start runs it through Maven).
 *
 * Serves the sample issue named by -Dsample (issue1, format 1, by default) with the content server
 * stand-in, launches trigger/MainActivity under Robolectric with Host, idles until the viewer's
 * pages show, prints what the screen shows and saves a screenshot under target/.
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
		boolean shown = Host.idleUntil(() -> pager(viewer) != null || viewer.isFinishing(), 120);
		System.out.println("screen: " + viewer.getClass().getSimpleName() + (shown ? "" : " (still loading)"));
		if (viewer.isFinishing()) {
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

	private static String dialogText() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog == null) {
			return "";
		}
		TextView message = dialog.findViewById(android.R.id.message);
		return "dialog: " + (message == null ? "" : message.getText());
	}
}
