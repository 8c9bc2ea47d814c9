/*
 * Robolectric tests that read the sample issues in stubs/content through the MagazineLibrary
 * singleton, configured through AppSettings by open. A format 1 issue is read with
 * detectEncryption followed by loadMetadata, and a format 2 edition with loadIndex. After loading,
 * the tests check page and spread counts, conversions between page, spread and section indexes,
 * anchor and range lookups, contents and images. Each format test ends by loading a smaller file
 * written to a temporary folder, to show that a new load replaces what the earlier one read.
 */
package jp.co.dalvozo.mcmagazine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import jp.co.dalvozo.mcmagazine.issue.ServiceTemplate;
import jp.co.dalvozo.mcmagazine.issue.Slideshow;
import jp.co.dalvozo.mcmagazine.metadata.PageDetail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Loads the sample issues from their folders as the viewer does once they are downloaded. */
@RunWith(RobolectricTestRunner.class)
public class MagazineLibraryTest {
	/**
	 * Holds the reduced issue and edition files; JUnit deletes it after each test.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Sets a relative cache path, the content id, the format and the issue file name, then returns
	 * the same singleton every time. Because of that, each test loads its own data before
	 * asserting anything.
	 */
	private static MagazineLibrary open(String issue, int format) {
		AppSettings settings = AppSettings.getInstance();
		settings.setCachePath("stubs/content");
		settings.setContentId(issue);
		settings.setContentFormat(format);
		settings.setIssueFileName("issue.xml");
		return MagazineLibrary.getInstance();
	}

	@Test
	public void issueFolderGivesPagesSpreadsAndHotspotTargets() throws Exception {
		MagazineLibrary library = open("issue1", 1);
		library.detectEncryption("stubs/content/issue1");
		assertTrue(library.loadMetadata("stubs/content/issue1"));
		// Three single pages but two spreads: the cover on its own, then pages 2 and 3 together.
		// So page index 2 (page "3") lies in section 1, and spread 1 starts at page index 1.
		assertEquals(3, library.getPageCount(false));
		assertEquals(2, library.getPageCount(true));
		assertEquals(1, library.toSectionIndex(2, false));
		assertEquals(1, library.toPageIndex(1, true));
		assertEquals(2, library.findPageIndex("3", false));
		// Spread 1 gives its page numbers joined with a comma, and its two page XML paths in the
		// same order.
		assertEquals("2,3", library.getPageNumbers(1, true));
		assertArrayEquals(new String[] {"pages/p2.xml", "pages/p3.xml"}, library.getSourcePaths(1, true));
		assertEquals(2, library.loadDocument("stubs/content/issue1/pages/p2.xml").getSlices().size());
		// strings.xml's page 3 / region3 leads to the anchor's asset and range, and back
		assertEquals("body", library.getAssetFile("3", "region3"));
		assertEquals("b2", library.getAnchorPath("3", "region3"));
		// Going back from asset and range gives the page number 3, not the zero-based index.
		assertEquals(3, library.findAnchorPage("body", "b2"));
		Slideshow show = library.loadEntryContent("slides");
		assertEquals(2, show.getSlides().size());
		assertEquals("text", library.getResources().findEntry("Text.zip").getAlias());
		assertTrue(library.getBookInfo().getServiceMap().get("shop") instanceof ServiceTemplate);
		assertEquals("pages/list.txt", library.getManifestDefaults().getTextConfig().getPathPrefix());
		assertEquals("Sample Issue One", library.loadBookMetadata("issue1").getTitle().getName());
		// Two pages are composed side by side at scale 1.0 into one 128 by 96 bitmap.
		Bitmap spread = library.composeSpread(new String[] {"pages/p2.png", "pages/p3.png"}, 1.0f);
		assertEquals(128, spread.getWidth());
		assertEquals(96, spread.getHeight());
		// Another issue, of the cover sheet alone, replaces the sheets and pages read above.
		File other = tmp.newFolder("other");
		String xml = new String(Files.readAllBytes(new File("stubs/content/issue1/issue.xml").toPath()), StandardCharsets.UTF_8);
		// Keeps the issue XML up to the first sheet that starts with width="128", then closes the
		// sheets and the root element, so that only the cover sheet remains.
		Files.write(new File(other, "issue.xml").toPath(), (xml.substring(0, xml.indexOf("<sheet width=\"128\"")) + "</sheets></morissue>").getBytes(StandardCharsets.UTF_8));
		assertTrue(library.loadMetadata(other.getPath()));
		assertEquals(1, library.getPageCount(false));
		assertEquals(1, library.getPageCount(true));
	}

	@Test
	public void byteAndIdentifierRanges() {
		MagazineLibrary library = open("issue1", 1);
		library.detectEncryption("stubs/content/issue1");
		assertTrue(library.loadMetadata("stubs/content/issue1"));
		// identifiers: range id <-> number
		assertEquals(2, library.getIntAttribute("slides", "r2"));
		assertEquals("r2", library.getIdentifierName("slides", "2"));
		// bytes: b1 = 0..9, b2 = 10..21, both ends inclusive
		assertEquals("b1", library.getStringAttribute("body", 8));
		assertEquals("b2", library.getStringAttribute("body", 9));
		// A byte span that touches both ranges lists both, in order; a span that runs past b2's
		// end still gives only b2.
		assertEquals(Arrays.asList("b1", "b2"), library.getAttributeValues("body", 9, 10));
		assertEquals(Arrays.asList("b2"), library.getAttributeValues("body", 10, 40));
	}

	@Test
	public void editionFolderGivesPagesTilesAndContents() throws Exception {
		MagazineLibrary library = open("issue2", 2);
		// A format 2 issue is read from its edition.xml index, with no separate metadata step.
		assertTrue(library.loadIndex("stubs/content/issue2/edition.xml"));
		assertEquals(3, library.getPageCount(false));
		assertEquals(2, library.getPageCount(true));
		assertEquals("Sample Issue Two", library.getEditionName());
		// Pages are found by their id; "202" is page index 1.
		assertEquals(1, library.findPageIndex("202", false));
		assertArrayEquals(new String[] {"pages_xml/p2.xml", "pages_xml/p3.xml"}, library.getPageDxPaths(1, true));
		// The first image path of page index 2 is its lv1_0_0 tile.
		assertEquals("pages_images/p3/lv1_0_0.dx", library.getPageImagePaths(2, false)[0]);
		assertEquals("pages_images/p2/lv1_0_0.dx", library.getPageDxPath("202"));
		PageDetail page = library.loadPageData(1);
		assertEquals(2, page.getPageNumber());
		// contents: one entry per change of title, keyed by page id
		assertEquals(Arrays.asList("201", "202"), Arrays.asList(library.buildNavigation().getEntries().keySet().toArray()));
		Bitmap tile = library.loadBitmap("stubs/content/issue2/pages_images/p1/lv2_1_1.dx", 1.0f);
		assertEquals(16, tile.getWidth());
		// Another edition, of one page, replaces the page entries read above.
		File other = tmp.newFile("edition.xml");
		// A one-page edition; after it is loaded, only its single entry is left.
		Files.write(other.toPath(), "<edition name=\"One\"><page id=\"209\" order=\"1\" file=\"p.png\" xml=\"pages_xml/p1.xml\"/></edition>".getBytes(StandardCharsets.UTF_8));
		assertTrue(library.loadIndex(other.getPath()));
		assertEquals(1, library.getIssueEntries().size());
	}
}
