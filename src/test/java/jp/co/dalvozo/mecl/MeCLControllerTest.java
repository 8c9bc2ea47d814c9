/*
 * Drives MeCLController under Robolectric against a native library built from stubs/mecl. The
 * controller is a singleton, so the state that initialize's refusal leaves behind is what the
 * later engine calls see. The remaining tests set record counts by reflection without ever filling
 * the records. They check that a record missing below its count reads as null, and that image
 * bytes which don't decode leave drawImages running.
 */
package jp.co.dalvozo.mecl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.InvalidKeyException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** MeCLController over the native stand-in (libmecl built from stubs/mecl). */
@RunWith(RobolectricTestRunner.class)
public class MeCLControllerTest {

	@Test
	public void initializeEndsInTheLicenceRefusalAndNothingAnswersPastIt() {
		MeCLController controller = MeCLController.getInstance();
		try {
			// The arguments are only passed through; the test needs nothing but the
			// InvalidKeyException.
			controller.initialize("stubs/content/issue1", 100, 100, 0, 160, new TextConfig());
			// Reached only if initialize returns normally.
			fail("the licence check must refuse");
		} catch (InvalidKeyException expected) {
		}
		// no engine was kept: every engine call answers empty
		assertFalse(controller.loadFile("text/body.txt"));
		assertNull(controller.getLayout(1));
		assertEquals(0, controller.getPageCount());
		assertEquals("", controller.getText(0, 10));
	}

	@Test
	public void cryptMode2ReadReturnsTheFileAsStored() throws Exception {
		File file = new File("stubs/content/issue1/strings.xml");
		// Mode 2 must give back exactly the bytes of a plain read of the same file.
		byte[] bytes = MeCLController.getInstance().readEncryptedFile(file.getPath(), 2);
		assertArrayEquals(Files.readAllBytes(file.toPath()), bytes);
	}

	/**
	 * getDeclaredField does not search superclasses, so NAME must be declared on TARGET's exact
	 * class; setAccessible lets private fields be written.
	 */
	private static void set(Object target, String name, Object value) throws Exception {
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	@Test
	public void tablesWhoseReadFailedAnswerNullBelowTheirCount() throws Exception {
		// the counts came from the engine, the reads of the records did not return 0
		ContentTable table = new ContentTable(null, new int[13], 0);
		// Each count becomes 1 while the record arrays stay unset, so index 0 lies inside the
		// count but has no record behind it.
		for (String count : new String[] {"nline", "nglyph", "npage", "nlink"}) {
			set(table, count, 1);
		}
		assertNull(table.getLine(0));
		assertNull(table.getGlyph(0));
		assertNull(table.getPage(0));
		assertNull(table.getLink(0));
		// Built from nulls and zeros; only its line and box counts are raised afterwards.
		Page page = new Page(null, 0, 0, 10, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, null, null);
		set(page, "lineCount", 1);
		set(page, "boxCount", 1);
		assertNull(page.getLine(0));
		assertNull(page.getBox(0));
	}

	/**
	 * NATIVE graphics so Canvas and bitmap decoding run real code and not Robolectric's legacy
	 * shadows.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void imageBytesThatDoNotDecodeLeaveTheDrawingGoing() throws Exception {
		// The anonymous subclass makes getImageData return plain text, so decoding it gives no
		// bitmap.
		BitmapItem item = new BitmapItem(null, 0, 0, 10, 10, "broken.png") {
			@Override
			public byte[] getImageData() {
				return "not an image".getBytes();
			}
		};
		// The item becomes the table's only link, so drawImages must reach it.
		ContentTable table = new ContentTable(null, new int[13], 0);
		set(table, "links", new BitmapItem[] {item});
		set(table, "nlink", 1);
		Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		// The test passes if no exception escapes; there are no assertions.
		MeCLController.getInstance().drawImages(canvas, table);
	}
}
