/*
 * Runs MetadataParser under Robolectric over the sample edition's files and over short inline XML.
 * The edition list, one page file and one tile are read by paths relative to the working
 * directory, so the tests must run from the project root. The tile test decodes a .dx file through
 * MaskedInputStream with Android's BitmapFactory. The last test feeds malformed text and expects
 * null, not an exception. JUnit builds a new instance per test method, so the parser field carries
 * no state from one test to the next.
 */
package jp.co.dalvozo.mcmagazine.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The format 2 grammars and tiles on the sample edition (stubs/content/issue2). */
@RunWith(RobolectricTestRunner.class)
public class MetadataParserTest {
	private static final String DIR = "stubs/content/issue2/";
	private final MetadataParser parser = new MetadataParser();

	/**
	 * Wraps literal XML as UTF-8 bytes so the parser reads it as it would a file stream.
	 */
	private static InputStream xml(String text) {
		return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void editionGivesPagesInOrder() throws Exception {
		Edition edition = parser.parseEdition(new FileInputStream(DIR + "edition.xml"));
		assertEquals("Sample Issue Two", edition.getName());
		assertEquals("left", edition.getPageDirection());
		assertEquals(64f, edition.getWidth(), 0f);
		assertEquals(3, edition.getPages().size());
		// Index 1 gives the page whose order is 2, so getPage counts from zero over the list.
		IssueEntry second = edition.getPage(1);
		assertEquals("202", second.getId());
		assertEquals(2, second.getOrder());
		assertEquals("Feature", second.getTitle());
		assertEquals("pages_xml/p2.xml", second.getXmlPath());
		assertEquals("pages_thumbs/p2.png", second.getFileName());
	}

	@Test
	public void pageGivesTilesAndPageLinks() throws Exception {
		PageDetail page = parser.parsePages(new FileInputStream(DIR + "pages_xml/p1.xml"));
		assertEquals("201", page.getId());
		assertEquals(1, page.getPageNumber());
		LevelImages images = page.getLevelImages();
		assertEquals("pages_images/p1/", images.getDirectory());
		assertEquals("dx", images.getFileType());
		assertEquals(16, images.getBasePixelWidth());
		assertEquals(4, images.getLevel3Partitions());
		RichMedia link = (RichMedia) page.getRichMediaList().getItems().get(0);
		assertEquals("page://202", link.getLink().getTarget().getUrl());
		// The range is compared as the raw attribute string, not as parsed numbers.
		assertEquals("0.1,0.6,0.6,0.1", link.getXRange());
	}

	@Test
	public void dxTileDecodesThroughTheMask() throws Exception {
		InputStream in = new MaskedInputStream(new FileInputStream(DIR + "pages_images/p2/lv3_3_3.dx"));
		Bitmap tile = BitmapFactory.decodeStream(in);
		in.close();
		assertEquals(16, tile.getWidth());
		assertEquals(24, tile.getHeight());
	}

	@Test
	public void brokenFilesGiveNull() {
		// A non-numeric order, an unclosed tag and a width carrying a unit each make the parser
		// return null.
		assertNull(parser.parseEdition(xml("<edition><page order=\"first\"/></edition>")));
		assertNull(parser.parseEdition(xml("<edition><page></edition>")));
		assertNull(parser.parsePages(xml("<page><images width=\"16px\"/></page>")));
	}
}
