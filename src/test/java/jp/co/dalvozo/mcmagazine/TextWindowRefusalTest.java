package jp.co.dalvozo.mcmagazine;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The float window's text page goes through PageRenderer to MeCL, whose licence check refuses. */
@RunWith(RobolectricTestRunner.class)
public class TextWindowRefusalTest {

	private static Object field(FloatWindowView window, String name) throws Exception {
		Field f = FloatWindowView.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(window);
	}

	@Test
	public void textRenderEndsOnTheRefusalWithoutStartingAgain() throws Exception {
		MagazineViewerActivity viewer = Robolectric.buildActivity(MagazineViewerActivity.class).create().visible().get();
		shadowOf(Looper.getMainLooper()).idle();
		AppSettings session = AppSettings.getInstance();
		session.setAppName(new File("stubs/content").getAbsolutePath());
		session.setVersion("issue1");
		session.setSplashLandscapePath("issue.xml");
		MagazineLibrary.getInstance().detectEncryption(session.getUserAgent());
		assertTrue(MagazineLibrary.getInstance().loadMetadata(session.getUserAgent()));
		PageRenderer.getInstance().initialize(10, 10, 160);

		// the "body" text asset, with its first resource and the six text resources arrived
		FloatWindowView window = new FloatWindowView(viewer);
		viewer.addContentView(window, new ViewGroup.LayoutParams(400, 400));
		window.bookId = "body";
		window.loaded = true;
		Field flags = FloatWindowView.class.getDeclaredField("loadedFlags");
		flags.setAccessible(true);
		flags.setInt(window, 0x3F);

		window.updateContent();
		Thread render = (Thread) field(window, "renderThread");
		render.join(10000);
		shadowOf(Looper.getMainLooper()).idle();

		// the load was refused: no table, no bitmap, and the window did not start another render
		assertNull(window.pageRenderer);
		assertNull(window.currentBitmap);
		assertFalse(window.rendering);
		assertSame(render, field(window, "renderThread"));
		assertNull(field(window, "indicatorFrame"));
	}
}
