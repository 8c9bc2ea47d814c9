/*
 * Runs MorissueXmlParser over the sample issue's files and over small inline documents, checking
 * the objects each parse method builds and the cases where it returns null. file() reads from the
 * stub directory and xml() wraps a string as UTF-8 bytes, so each test can feed either form to the
 * same parser. The lists come back as raw collections, so each entry is cast to its element type
 * before it is checked.
 */
package jp.co.dalvozo.mcmagazine.issue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The format 1 grammars on the sample issue (stubs/content/issue1), then the parser's rules. */
@RunWith(RobolectricTestRunner.class)
public class MorissueXmlParserTest {
	private static final String DIR = "stubs/content/issue1/";
	/**
	 * JUnit makes a new instance for every test, so each test gets its own parser and no parse
	 * state carries over between tests.
	 */
	private final MorissueXmlParser parser = new MorissueXmlParser();

	private static InputStream file(String name) throws Exception {
		return new FileInputStream(DIR + name);
	}

	private static InputStream xml(String text) {
		return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void issueGivesSheetsHotspotsContentsBundlesAndVars() throws Exception {
		Issue issue = parser.parseMorissue(file("issue.xml"));
		// getSheets is called twice: first on the Issue for the sheet holder, then on the holder
		// for the list itself.
		ArrayList sheets = issue.getSheets().getSheets();
		assertEquals(2, sheets.size());
		PageLayout cover = (PageLayout) sheets.get(0);
		PageLayout spread = (PageLayout) sheets.get(1);
		assertEquals("1", ((Region) cover.getRegions().get(0)).getId());
		assertEquals("pages/p1.xml", ((Region) cover.getRegions().get(0)).getSrc());
		assertEquals("pages/p1.png", ((Region) cover.getRegions().get(0)).getThumbnail());
		assertEquals("3", ((Region) spread.getRegions().get(1)).getId());
		// The spread's second region has its rectangle's left edge at 64 in the sample.
		assertEquals(64, ((Region) spread.getRegions().get(1)).getRect().left);

		Anchor link = (Anchor) cover.getAnchors().get(0);
		assertEquals("shop", link.getItemId());
		assertEquals("region1", link.getRegionId());
		assertEquals("popup", link.getTarget());
		Zoom zoom = (Zoom) cover.getZooms().get(0);
		assertEquals("region2", zoom.getRegionId());
		assertEquals("region3", zoom.getTargetRegionId());
		Caption pageLink = (Caption) spread.getLinks().get(0);
		assertEquals("1", pageLink.getPage());
		assertEquals("region2", pageLink.getRegion());
		Anchor slides = (Anchor) spread.getAnchors().get(0);
		assertEquals("slides", slides.getItemId());
		assertEquals("r1", slides.getRange());
		assertEquals("2", slides.getPage());

		Manifest show = (Manifest) issue.getAssets().getAssets().get("slides");
		// getSource(0) is the asset's first source, and its type string is kept exactly as the
		// file gives it.
		assertEquals("application/x-vnd.dalvozo.morissue.slideshow", show.getSource(0).getType());
		assertEquals("pages/list.txt", issue.getAssets().getDefaults().getTextConfig().getPathPrefix());

		IndexEntry nested = issue.getChapters().getEntry("h3");
		assertEquals("Harbour slides", nested.getTitle());
		assertEquals("2", nested.getPage());
		assertEquals("h2", nested.getParentId());
		// A top-level entry has an empty parent id, not null, while the nested h3 names h2 as its
		// parent.
		assertEquals("", issue.getChapters().getEntry("h2").getParentId());
		assertEquals(4, issue.getChapters().getEntries().size());

		assertEquals("text", issue.getResources().findEntry("Text.zip").getAlias());
		ServiceTemplate shop = (ServiceTemplate) issue.getDocumentInfo().getServiceMap().get("shop");
		// The URL template is kept as written, with its @@(...)@@ placeholders not filled in.
		assertEquals("http://shop.example/item?code=@@(code)@@&year=@@(date:yyyy)@@", shop.getUrlTemplate());
	}

	@Test
	public void metadataGivesTitleDescriptionAndUid() throws Exception {
		Metadata metadata = parser.parseMetadata(file("metadata.xml"));
		assertEquals("Sample Issue One", metadata.getTitle().getName());
		assertEquals("A small hand-made issue for tests.", metadata.getDescription().getNotice());
		assertEquals("sample-issue-1", metadata.getUid());
	}

	@Test
	public void slicesGiveTilesByLevel() throws Exception {
		SliceList slices = parser.parseSlices(file("pages/p2.xml"));
		assertEquals(128, slices.getWidth());
		assertEquals(64, slices.getTileWidth());
		assertEquals(96, slices.getTileHeight());
		Slice level1 = (Slice) slices.getSlices().get(0);
		assertEquals(1, level1.getLevel());
		assertEquals(4, level1.getImages().size());
		// Images keep file order, so index 3 is the fourth tile of level 1.
		assertEquals("p2_1_3.png", ((Image) level1.getImages().get(3)).getFileName());
		assertEquals(2, ((Slice) slices.getSlices().get(1)).getLevel());
	}

	@Test
	public void slideshowGivesSlides() throws Exception {
		Slideshow show = parser.parseSlideshow(file("slides/show.xml"));
		assertEquals("inherit", show.getPosition());
		assertEquals(2, show.getSlides().size());
		assertEquals("2", show.getSlide(1).getPageId());
		assertEquals("s2.png", show.getSlide(1).getPath());
	}

	@Test
	public void stringsAreKeyedByPageAndRegion() throws Exception {
		Catalog strings = parser.parseStrings(file("strings.xml"));
		assertEquals(2, strings.getEntries().size());
		// Keys join page and region with an underscore: page 3 and region region3 give 3_region3.
		Hyperlink text = (Hyperlink) strings.getEntries().get("3_region3");
		assertEquals("The garden in spring.", text.getText());
		// Each string starts afresh: a missing attribute is empty, not the one before it.
		strings = parser.parseStrings(xml("<strings>\n <string page=\"1\" region=\"a\">x</string>\n <string region=\"b\"/>\n</strings>"));
		// The second string has no page, so its key starts with the underscore, and having no text
		// it comes out empty.
		assertEquals("", ((Hyperlink) strings.getEntries().get("_b")).getText());
	}

	@Test
	public void defaultsMustComeBeforeAssets() {
		String tables = "<defaults type=\"t\"><tables fonts=\"list.txt\"/></defaults>";
		String asset = "<asset id=\"a\"><source src=\"a.xml\" type=\"text/url\"/></asset>";
		// The same two elements are parsed in both orders: defaults first parses, while asset
		// first makes the whole parse return null.
		Issue ok = parser.parseMorissue(xml("<morissue><assets>" + tables + asset + "</assets></morissue>"));
		assertEquals("list.txt", ok.getAssets().getDefaults().getTextConfig().getPathPrefix());
		assertNull(parser.parseMorissue(xml("<morissue><assets>" + asset + tables + "</assets></morissue>")));
	}

	@Test
	public void percentMarksTheWholeRectangle() {
		Issue issue = parser.parseMorissue(xml("<morissue><sheets><sheet><region>"
				+ "<rectangle id=\"region1\" x=\"25%\" y=\"8\" width=\"50\" height=\"10\"/>"
				+ "<rectangle id=\"region2\" x=\"4\" y=\"8\" width=\"50\" height=\"10\"/>"
				+ "</region></sheet></sheets></morissue>"));
		PageLayout sheet = (PageLayout) issue.getSheets().getSheets().get(0);
		Typography percent = (Typography) sheet.getRectangles().get("region1");
		// A percent sign on x alone sets unit 1 for the whole rectangle, and the number is kept
		// without the sign, 25 from 25%, while y stays 8. A rectangle with no percent keeps unit
		// 0.
		assertEquals(1, percent.getUnit());
		assertEquals(25f, percent.getX(), 0f);
		assertEquals(8f, percent.getY(), 0f);
		assertEquals(0, ((Typography) sheet.getRectangles().get("region2")).getUnit());
	}

	@Test
	public void rangeTextSplitsAtTheDash() {
		String head = "<morissue><assets><asset id=\"a\"><source src=\"t\" type=\"t\"><range id=\"r\" type=\"byte\">";
		String tail = "</range></source></asset></assets></morissue>";
		// The range text 10-20 splits at the dash into start 10 and end 20, both kept as strings;
		// 10- with nothing after the dash fails the whole parse.
		Issue issue = parser.parseMorissue(xml(head + "10-20" + tail));
		Asset range = (Asset) ((Manifest) issue.getAssets().getAssets().get("a")).getSource(0).getAssets().get(0);
		assertEquals("10", range.getStart());
		assertEquals("20", range.getEnd());
		assertNull(parser.parseMorissue(xml(head + "10-" + tail)));
	}

	@Test
	public void brokenFilesGiveNull() {
		// Each input breaks one rule: a non-number where a number is read, an unclosed element, an
		// empty number, or a mismatched closing tag. In every case the parse method returns null
		// instead of throwing.
		assertNull(parser.parseMorissue(xml("<morissue><sheets><sheet width=\"x\"/></sheets></morissue>")));
		assertNull(parser.parseMetadata(xml("<metadata><cover width=\"wide\"/></metadata>")));
		assertNull(parser.parseSlices(xml("<slices><layer level=\"1\"><img src=\"a\"/></slices>")));
		assertNull(parser.parseSlideshow(xml("<slideshow><img width=\"\"/></slideshow>")));
		assertNull(parser.parseStrings(xml("<strings><string page=\"1\">x</strin></strings>")));
	}
}
