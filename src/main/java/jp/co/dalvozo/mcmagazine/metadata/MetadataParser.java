/*
 * Fills the metadata classes in one XmlPullParser walk per call. Each START_TAG is matched by
 * element name and its attributes are copied onto an object; every other event is passed over.
 * parseEdition builds an Edition with its IssueEntry list, and parsePages builds a PageDetail with
 * its LevelImages and RichMedia items.
 */
package jp.co.dalvozo.mcmagazine.metadata;

import android.util.Xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the content format 2 files: edition.xml and the page XML files (pages_xml/pN.xml).
 * <pre>
 * &lt;edition name="..." scale="1" width="64" height="96" direction="left"&gt;
 *   &lt;page id="201" order="1" title="..." file="pages_thumbs/p1.jpg" xml="pages_xml/p1.xml"/&gt; ...
 * &lt;/edition&gt;
 *
 * &lt;page id="201" number="1"&gt;
 *   &lt;images directory="pages_images/p1/" type="dx" width="16" height="24"/&gt;
 *   &lt;media x="0.1,0.6,0.6,0.1" y="0.7,0.7,0.9,0.9" url="page://202"/&gt; ...
 * &lt;/page&gt;
 * </pre>
 * Unknown elements and attributes are skipped. Any error (malformed XML, a number that does not
 * parse) gives null. The parser is shared, so calls on one instance must not overlap.
 */
public class MetadataParser {

	private XmlPullParser parser = null;

	public MetadataParser() {
		parser = Xml.newPullParser();
	}

	public Edition parseEdition(final InputStream is) {
		Edition result = new Edition();
		try {
			// setInput resets the shared parser, dropping any earlier document, and reads the
			// stream as UTF-8.
			parser.setInput(is, "UTF-8");
			// Starts at START_DOCUMENT, the event after setInput, and stops at END_DOCUMENT.
			// Elements are matched wherever they sit, since nesting is not checked.
			for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
				if (eventType != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				// The attributes of every edition element are applied, so if the file repeats the
				// element, later values overwrite earlier ones.
				if ("edition".equals(name)) {
					for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
						String key = parser.getAttributeName(i);
						String val = parser.getAttributeValue(i);
						if ("name".equals(key))
							result.setName(val);
						else if ("scale".equals(key))
							result.setScale(Integer.parseInt(val));
						else if ("width".equals(key))
							result.setWidth(Float.parseFloat(val));
						else if ("height".equals(key))
							result.setHeight(Float.parseFloat(val));
						else if ("direction".equals(key))
							result.setPageDirection(val);
					}
				} else if ("page".equals(name)) {
					IssueEntry page = new IssueEntry();
					for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
						String key = parser.getAttributeName(i);
						String val = parser.getAttributeValue(i);
						if ("id".equals(key))
							page.setId(val);
						else if ("order".equals(key))
							page.setOrder(Integer.parseInt(val));
						else if ("title".equals(key))
							page.setTitle(val);
						else if ("file".equals(key))
							page.setFileName(val);
						else if ("xml".equals(key))
							page.setXmlPath(val);
					}
					// Pages are appended in document order; the order attribute is stored but not
					// used to sort.
					result.getPages().add(page);
				}
			}
			return result;
		} catch (Exception e) {
			return null;
		}
	}

	public PageDetail parsePages(final InputStream is) {
		PageDetail result = new PageDetail();
		try {
			parser.setInput(is, "UTF-8");
			for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
				if (eventType != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				if ("page".equals(name)) {
					for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
						String key = parser.getAttributeName(i);
						String val = parser.getAttributeValue(i);
						if ("id".equals(key))
							result.setId(val);
						else if ("number".equals(key))
							result.setPageNumber(Integer.parseInt(val));
					}
				} else if ("images".equals(name)) {
					// Each images element gets a fresh LevelImages, so attributes it omits fall
					// back to the defaults, not to an earlier element's values. The last images
					// element wins.
					LevelImages images = new LevelImages();
					for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
						String key = parser.getAttributeName(i);
						String val = parser.getAttributeValue(i);
						if ("directory".equals(key))
							images.setDirectory(val);
						else if ("type".equals(key))
							images.setFileType(val);
						else if ("width".equals(key))
							images.setBasePixelWidth(Integer.parseInt(val));
						else if ("height".equals(key))
							images.setBasePixelHeight(Integer.parseInt(val));
					}
					result.setLevelImages(images);
				} else if ("media".equals(name)) {
					RichMedia media = new RichMedia();
					for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
						String key = parser.getAttributeName(i);
						String val = parser.getAttributeValue(i);
						// x and y are kept as raw comma-separated text: x="0.1,0.6,0.6,0.1" is
						// stored as that string, so a malformed list is not noticed here.
						if ("x".equals(key))
							media.setXRange(val);
						else if ("y".equals(key))
							media.setYRange(val);
						else if ("url".equals(key))
							media.getLink().getTarget().setUrl(val);
					}
					// Each media element adds one item in document order, even when it has none of
					// the known attributes.
					result.getRichMediaList().getItems().add(media);
				}
			}
			return result;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Releases the parser.
	 */
	@Override
	public void finalize() {
		parser = null;
	}
}
