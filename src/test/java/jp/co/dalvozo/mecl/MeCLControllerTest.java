package jp.co.dalvozo.mecl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.security.InvalidKeyException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MeCLController over the native stand-in (libmecl built from stubs/mecl). */
@RunWith(RobolectricTestRunner.class)
public class MeCLControllerTest {

	@Test
	public void initializeEndsInTheLicenceRefusalAndNothingAnswersPastIt() {
		MeCLController controller = MeCLController.getInstance();
		try {
			controller.initialize("stubs/content/issue1", 100, 100, 0, 160, new TextConfig());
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
		byte[] bytes = MeCLController.getInstance().readFontData(file.getPath(), 2);
		assertArrayEquals(Files.readAllBytes(file.toPath()), bytes);
	}
}
