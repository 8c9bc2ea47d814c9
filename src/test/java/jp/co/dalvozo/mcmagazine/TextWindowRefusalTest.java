/*
 * Builds a MagazineViewerActivity over the stored issue1 sample with no downloader, drives
 * FloatWindowView loads, and checks what the window holds once its render thread has ended.
 * viewer() points the AppSettings singleton at the stored content and loads the library metadata
 * before PageRenderer is initialised, so every window made afterwards reads the same issue.
 * Private fields are read by reflection through field(). Each test joins the window's renderThread
 * and then idles the main looper before asserting, so anything the thread posted back to the main
 * thread has already run.
 */
package jp.co.dalvozo.mcmagazine;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.ViewGroup;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import jp.co.dalvozo.mcmagazine.issue.Chapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The float window over stored content (no downloader); its text page goes through PageRenderer to MeCL, whose licence check refuses. */
@RunWith(RobolectricTestRunner.class)
public class TextWindowRefusalTest {

	/**
	 * Reads a private FloatWindowView field by name; a missing name throws NoSuchFieldException,
	 * so a renamed field fails the test instead of passing unnoticed.
	 */
	private static Object field(FloatWindowView window, String name) throws Exception {
		Field f = FloatWindowView.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(window);
	}

	/** A viewer with no downloader (none was started) over the stored issue1. */
	private static MagazineViewerActivity viewer() {
		MagazineViewerActivity viewer = Robolectric.buildActivity(MagazineViewerActivity.class).create().visible().get();
		// Runs the main-thread work the activity posted while starting, before the session is
		// pointed at the stored content.
		shadowOf(Looper.getMainLooper()).idle();
		AppSettings session = AppSettings.getInstance();
		session.setCachePath(new File("stubs/content").getAbsolutePath());
		session.setContentId("issue1");
		session.setIssueFileName("issue.xml");
		// Encryption is detected on the content path before the metadata is loaded from it, and
		// loadMetadata must succeed or the test stops here.
		MagazineLibrary.getInstance().detectEncryption(session.getContentPath());
		assertTrue(MagazineLibrary.getInstance().loadMetadata(session.getContentPath()));
		// PageRenderer is initialised only after the metadata has loaded.
		PageRenderer.getInstance().initialize(10, 10, 160);
		return viewer;
	}

	/** The "body" text asset's window, with its first resource and the six text resources arrived. */
	private static FloatWindowView bodyWindow() throws Exception {
		MagazineViewerActivity viewer = viewer();
		FloatWindowView window = new FloatWindowView(viewer);
		viewer.addContentView(window, new ViewGroup.LayoutParams(400, 400));
		window.bookId = "body";
		window.loaded = true;
		Field flags = FloatWindowView.class.getDeclaredField("loadedFlags");
		flags.setAccessible(true);
		// 0x3F sets the low six bits of loadedFlags, one bit for each resource counted in the
		// javadoc above.
		flags.setInt(window, 0x3F);
		return window;
	}

	@Test
	public void textRenderEndsOnTheRefusalWithoutStartingAgain() throws Exception {
		FloatWindowView window = bodyWindow();
		window.updateContent();
		Thread render = (Thread) field(window, "renderThread");
		// The join is bounded at 10000 ms, so a hung render hands control back instead of blocking
		// the run; the looper idle that follows handles whatever the thread posted.
		render.join(10000);
		shadowOf(Looper.getMainLooper()).idle();

		// the load was refused: no table, no bitmap, and the window did not start another render
		assertNull(window.contentTable);
		assertNull(window.currentBitmap);
		assertFalse(window.rendering);
		// assertSame on the thread object shows that no new render thread replaced the one that
		// was joined.
		assertSame(render, field(window, "renderThread"));
		assertNull(field(window, "indicatorFrame"));
	}

	@Test
	public void aLoadWithoutABitmapReportsNoPages() throws Exception {
		FloatWindowView window = bodyWindow();
		List<String> reported = new ArrayList<>();
		// The listener records every onPagesLoaded call, so an empty list afterwards means the
		// window never reported pages.
		window.setTapListener(new ListingCallback() {
			public void onWindowTap() {
			}

			public boolean onPagesLoaded(String bookId, ArrayList<String> pageIds, boolean changePage) {
				reported.add(bookId);
				return true;
			}
		});

		window.needsRedraw = false; // a normal load of sheet 1, refused: no bitmap
		window.requestedIndex = 1;
		window.updateContent();
		((Thread) field(window, "renderThread")).join(10000);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(window.currentBitmap);
		assertTrue(reported.isEmpty());
	}

	@Test
	public void withoutADownloaderTheWindowRendersWhatIsStored() throws Exception {
		MagazineViewerActivity viewer = viewer();
		FloatWindowView text = new FloatWindowView(viewer);
		viewer.addContentView(text, new ViewGroup.LayoutParams(320, 480));
		// showPage starts the render thread itself, so renderThread can be read straight after the
		// call.
		text.showPage(chapter("body", "b2"), new Rect(20, 20, 300, 300), false);
		Thread render = (Thread) field(text, "renderThread");
		assertNotNull(render); // the text load starts (and meets the refusal)
		render.join(10000);

		// The slides asset, unlike the text one, ends with a bitmap, which shows that stored
		// content still renders with no downloader.
		FloatWindowView slides = new FloatWindowView(viewer);
		viewer.addContentView(slides, new ViewGroup.LayoutParams(320, 480));
		slides.showPage(chapter("slides", "r1"), new Rect(20, 20, 300, 300), false);
		((Thread) field(slides, "renderThread")).join(10000);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(slides.currentBitmap);
	}

	/**
	 * Builds a Chapter whose item id names the asset and whose label carries the range id that
	 * showPage is given.
	 */
	private static Chapter chapter(String asset, String range) {
		Chapter chapter = new Chapter();
		chapter.setItemId(asset);
		chapter.setLabel(range);
		return chapter;
	}
}
