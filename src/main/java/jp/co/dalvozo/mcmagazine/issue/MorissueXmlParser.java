/*
 * Reads the XML files of a digital issue into model objects: the main issue document, its
 * metadata, slice layers, slideshows and string catalogs. Each kind of file has its own parse
 * method, and each one walks the same shared XmlPullParser event by event. Every parse loop keeps
 * the name of the latest container element in section, sets tagName at each start tag and blanks
 * it after each text event, and sends start tags, text and end tags to read and finish helpers
 * chosen by section. Read helpers create a working object for an opening element and fill it from
 * attributes or text. Finish helpers store a clone of that object on its parent or on the result
 * and set the field back to null. Because the parser and all these fields belong to the instance,
 * one object can run only one parse at a time, and any exception ends that parse with null.
 */
package jp.co.dalvozo.mcmagazine.issue;

import android.text.TextUtils;
import android.util.SparseArray;
import android.util.Xml;

import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

import jp.co.dalvozo.mecl.TextConfig;

public class MorissueXmlParser {
	/**
	 * Built lazily by the first getMimeCode call and shared by all instances; maps MIME type
	 * strings to Integer codes.
	 */
	private static HashMap mimeCodes = null;

	/**
	 * Returns the code for a MIME type, or 0 for any type not in the table. For example,
	 * "image/jpeg" gives 516 and "image/gif" gives 0. Matching is exact, so "IMAGE/JPEG" or a type
	 * with parameters appended also gives 0, and a null type finds no entry and gives 0 too.
	 */
	public static int getMimeCode(final String mimeType) {
		// The table is filled once, on the first call, and reused by every later call.
		if (mimeCodes == null) {
			// initialize the map of MIME type codes.
			mimeCodes = new HashMap();
			// Codes fall into bands by top-level type: text 257 to 260, image 515 to 517, video
			// 769, audio 1025 to 1030 and application 1281 to 1289.
			mimeCodes.put("text/url", 257);
			mimeCodes.put("text/plain", 258);
			mimeCodes.put("text/html", 259);
			mimeCodes.put("text/x-vnd.dalvozo.morissue.urlscheme", 260);
			mimeCodes.put("image/png", 515);
			mimeCodes.put("image/jpeg", 516);
			mimeCodes.put("image/bmp", 517);
			mimeCodes.put("video/mp4", 769);
			mimeCodes.put("audio/wav", 1025);
			mimeCodes.put("audio/mp3", 1027);
			mimeCodes.put("audio/3gp", 1029);
			mimeCodes.put("audio/m4a", 1030);
			mimeCodes.put("application/pdf", 1281);
			mimeCodes.put("application/x-vnd.dalvozo.morissue.mecl", 1282);
			mimeCodes.put("application/x-vnd.dalvozo.morissue.mecl.text", 1283);
			mimeCodes.put("application/x-vnd.dalvozo.morissue.mecl.text+mdoc", 1284);
			mimeCodes.put("application/x-vnd.dalvozo.morissue.slideshow", 1285);
			mimeCodes.put("application/x-vnd.dalvozo.morissue.slices", 1286);
			mimeCodes.put("application/x-vnd.dalvozo.morissue.image", 1287);
			mimeCodes.put("application/x-vnd.dalvozo.morissue.htmlpackage", 1288);
			mimeCodes.put("application/x-vnd.dalvozo.morissue.webpackage", 1289);
		}
		// The cast holds because every value put into the table is an autoboxed int.
		Integer value = (Integer)mimeCodes.get(mimeType);
		// No entry uses 0, so callers can treat 0 as "not a known type".
		return value != null ? value.intValue() : 0;
	}

    /** The name of the enclosing section element being parsed. */
    private String section = null;

    /** The current name of the element parsed. */
    private String tagName = null;

    /**
     * The current fields from here on hold the object for an element that is open; each read step
     * creates one only when its field is null, and a finish step stores a clone and sets the field
     * back to null. Vars, toc and bundles entries are built and stored within their own start tag.
     */
    private ServiceTemplate currentVariable = null;
	private IndexEntry currentHeading = null;

	private IssueBundle currentBundle = null;

	/**
	 * Shared by the collection-wide defaults and the per-asset defaults; which one it is depends
	 * on the section when the defaults element opens.
	 */
	private Stylesheet currentDefaults = null;
	/**
	 * Filled from a tables element and, when that element closes, attached as a clone to the open
	 * defaults, the open source, or both.
	 */
	private TextConfig currentTables = null;

	/**
	 * Open asset; its defaults, sources and loose ranges are attached to it before its end tag
	 * stores it under its id.
	 */
	private Manifest currentAsset = null;
	/**
	 * Open source of the current asset; while it is non-null, closing ranges and tables go to it
	 * rather than to the asset.
	 */
	private Section currentSource = null;
	/**
	 * Open range, filled from its attributes at the start tag and from its text by readRangeText.
	 */
	private Asset currentRange = null;

	/**
	 * Open sheet; pages, rectangles and overlay items are added to it, and finishSheet stores it
	 * in the issue.
	 */
	private PageLayout currentSheet = null;
	/**
	 * Created once per instance and then kept; a later pages element updates it in place, and it
	 * supplies the size each new page Region starts with.
	 */
	private Frame currentPages = null;
	/**
	 * Open page; when its metadata child closes, the page's playback is set from currentMetadata.
	 */
	private Region currentPage = null;
	private Playback currentMetadata = null;
	private Typography currentRectangle = null;
	private Anchor currentAnchor = null;
	private EmbeddedObject currentObject = null;
	private Caption currentLink = null;
	private Zoom currentZoom = null;

	/**
	 * Type of the open description element, "notice" when not given; cleared after the first text
	 * event so later text is ignored.
	 */
	private String descriptionType = null;

	/**
	 * Open layer of a slices document; each img that closes inside it is added to it.
	 */
	private Slice currentLayer = null;
	private Image currentImage = null;

	private PageEntry currentSlideImage = null;

	/**
	 * Open string entry of a strings document, created at its start tag and stored by
	 * finishString.
	 */
	private Hyperlink currentString = null;

	/**
	 * Latest heading id for each parser depth, used to find each heading's parent; entries are
	 * only added, and the map lives as long as this object.
	 */
	private SparseArray headingIds;

    /** The XML parser used for this processing. */
    private XmlPullParser parser = null;

    /**
     * Default constructor for {@code MorissueXmlParser}.
     */
    public MorissueXmlParser() {
        // One pull parser serves every parse method; each call points it at a new stream with
        // setInput.
        parser = Xml.newPullParser();
	}

    /**
     * Parses an issue XML document.
     * @param is InputStream of the file to parse.
     * @return An {@code Issue} object populated with all parsed entries,
     *         or {@code null} in case of error.
     */
    public Issue parseMorissue(final InputStream is) {
    	// The helpers return the same Issue they are given, so the reassignments below keep one
    	// object; it is replaced by null only when an exception ends the parse.
    	Issue result = new Issue();
        try {
            parser.setInput(is, "UTF-8");
            if (parser == null) {
                return result;
            }
    		// Each pass handles the current event and then advances with next(); text, including
    		// whitespace between tags, arrives as TEXT events, which is why tagName is cleared
    		// after each one.
    		for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
    			// getName gives the element name on START_TAG and END_TAG and null on TEXT, so
    			// section can only change at tags.
    			String name = parser.getName();
                // Section switches on both the opening and the closing tag of a listed element and
                // is not restored when a nested element ends; for example, after a region's end
                // tag the section stays "region" until the next listed tag is met.
                if ("morissue".equals(name)
                 || "vars".equals(name)
                 || "toc".equals(name)
                 || "bundles".equals(name)
                 || "assets".equals(name)
                 || "asset".equals(name)
                 || "sheets".equals(name)
                 || "sheet".equals(name)
                 || "pages".equals(name)
                 || "region".equals(name)
                 || "overlay".equals(name))
                	section = name;

    			switch(eventType){
    				case XmlPullParser.START_DOCUMENT:
    	                break;

    				case XmlPullParser.START_TAG:
    	            	// tagName is what lets the TEXT handlers tell an element's own text apart
    	            	// from whitespace that follows its end tag.
    	            	tagName = name;
                        // Every start tag met while the section is still "morissue", not only the
                        // root, has its version, type and xmlns attributes copied onto the issue.
                        if ("morissue".equals(section)) {
                            result = readMorissueAttributes(result);
                        } else if ("vars".equals(section)) {
                            result = readVariableElement(result);
                        } else if ("toc".equals(section)) {
                            result = readHeadingElement(result);
                        } else if ("bundles".equals(section)) {
                            result = readBundleElement(result);
                        } else if ("assets".equals(section)) {
                        	// The assets section holds only the collection-wide defaults and
                        	// tables. Once an asset opens, the section stays "asset" until the
                        	// assets end tag returns it here, so defaults for the whole collection
                        	// must come before the first asset.
                        	result = readDefaultsAndTables(result);
                        } else if ("asset".equals(section)) {
                        	result = readAssetElement(result);
                        } else if ("sheets".equals(section)) {
                            result = readSheetsAttributes(result);
                        } else if ("sheet".equals(section)) {
                        	// readSheetAttributes also creates the PageLayout that pages, regions
                        	// and overlays attach to, so a sheet must open before any of them.
                        	result = readSheetAttributes(result);
                        } else if ("pages".equals(section)) {
                        	result = readPagesElement(result);
                        } else if ("region".equals(section)) {
                        	result = readRectangleElement(result);
                        } else if ("overlay".equals(section)) {
                        	result = readOverlayElement(result);
                        }
                        break;

    				// In the issue document, only asset ranges and page metadata take text; all
    				// other text is skipped.
    				case XmlPullParser.TEXT:
                        if ("asset".equals(section)) {
                            readRangeText();
                        } else if ("pages".equals(section)) {
                            readPageMetadataText();
                        }
            			// Clearing tagName makes sure a later TEXT event, such as the newline
            			// after a range's end tag, is not taken as the range value.
            			tagName = "";
                        break;

    				// Each finish helper reads the name of the element that is closing, so nested
    				// elements of one section are attached in the order they close in the
    				// document.
    				case XmlPullParser.END_TAG:
                        if ("assets".equals(section)) {
                        	result = finishDefaultsAndTables(result);
                        } else if ("asset".equals(section)) {
                        	result = finishAssetElement(result);
                        } else if ("sheet".equals(section)) {
                        	// Any end tag met while the section is "sheet" finishes the sheet.
                        	// Normally this is the sheet's own end tag, because its child sections
                        	// move section away until that tag sets it back.
                        	result = finishSheet(result);
                        } else if ("pages".equals(section)) {
                        	result = finishPagesElement(result);
                        } else if ("region".equals(section)) {
                        	result = finishRectangle(result);
                        } else if ("overlay".equals(section)) {
                        	result = finishOverlayElement(result);
                        }
                        break;

    				case XmlPullParser.END_DOCUMENT:
        				section = null;
        				tagName = null;
                        break;

    				default:
    	                break;
    			}
    		}

    		return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Parses a metadata XML document.
     * @param is InputStream of the file to parse.
     * @return A {@code Metadata} object populated with all parsed entries,
     *         or {@code null} in case of error.
     */
    public Metadata parseMetadata(final InputStream is) {
    	Metadata result = new Metadata();
        try {
            parser.setInput(is, "UTF-8");
            if (parser == null) {
                return result;
            }
    		for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
    			String name = parser.getName();
                // Each metadata field element is its own section, so its text handler keeps
                // running until the next listed tag changes the section.
                if ("metadata".equals(name)
                 || "cover".equals(name)
                 || "title".equals(name)
                 || "title2".equals(name)
                 || "volume".equals(name)
                 || "number".equals(name)
                 || "author".equals(name)
                 || "publisher".equals(name)
                 || "keyword".equals(name)
                 || "genre1".equals(name)
                 || "genre2".equals(name)
                 || "rating".equals(name)
                 || "coverDate".equals(name)
                 || "description".equals(name)
                 || "uid".equals(name))
                    section = parser.getName();

    			switch(eventType){
    				case XmlPullParser.START_DOCUMENT:
    	                break;

    				case XmlPullParser.START_TAG:
    	            	tagName = name;
                        // Only metadata, cover and description carry attributes that are read;
                        // fields such as title hold their values in child text.
                        if ("metadata".equals(section)) {
                            result = readMetadataAttributes(result);
                        } else if ("cover".equals(section)) {
                            result = readCoverAttributes(result);
                        } else if ("description".equals(section)) {
                            result = readDescriptionAttributes(result);
                        }
                        break;

    				case XmlPullParser.TEXT:
                        // Each text handler compares tagName to find the element that owns the
                        // text. In a title whose ruby child holds "R" and whose name child holds
                        // "N", R goes to the title's ruby and N to its name. Whitespace between
                        // them arrives with tagName "title" or "" and is ignored.
                        if ("title".equals(section)) {
                            result = readTitleText(result);
                        } else if ("title2".equals(section)) {
                            result = readSubtitleText(result);
                        } else if ("volume".equals(section)) {
                            result = readVolumeText(result);
                        } else if ("number".equals(section)) {
                            result = readNumberText(result);
                        } else if ("author".equals(section)) {
                            result = readAuthorText(result);
                        } else if ("publisher".equals(section)) {
                            result = readPublisherText(result);
                        } else if ("keyword".equals(section)) {
                            result = readKeywordText(result);
                        } else if ("genre1".equals(section)) {
                            result = readGenre1Text(result);
                        } else if ("genre2".equals(section)) {
                            result = readGenre2Text(result);
                        } else if ("rating".equals(section)) {
                            result = readRatingText(result);
                        } else if ("coverDate".equals(section)) {
                            result = readCoverDateText(result);
                        } else if ("description".equals(section)) {
                            result = readDescriptionText(result);
                        } else if ("uid".equals(section)) {
                            result = readUidText(result);
                        }
            			// Blanking tagName means only the first text event after a start tag can
            			// be matched to that tag.
            			tagName = "";
                        break;

    				case XmlPullParser.END_DOCUMENT:
        				section = null;
        				tagName = null;
                        break;

    				default:
    	                break;
    			}
    		}

    		return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Parses a slices XML document.
     * @param is InputStream of the file to parse.
     * @return A {@code SliceList} object populated with all parsed entries,
     *         or {@code null} in case of error.
     */
    public SliceList parseSlices(final InputStream is) {
    	SliceList result = new SliceList();
        try {
            parser.setInput(is, "UTF-8");
            if (parser == null) {
                return result;
            }
    		for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
    			String name = parser.getName();
                // Sections here are the container and its layer and img elements; no text is read
                // from this document.
                if ("slices".equals(name)
                 || "layer".equals(name)
                 || "img".equals(name))
                    section = parser.getName();

    			switch(eventType){
    				case XmlPullParser.START_DOCUMENT:
    	                break;

    				case XmlPullParser.START_TAG:
                        // A layer must open before its images, because each img end tag adds its
                        // image to the current layer.
                        if ("slices".equals(section)) {
                            result = readSlicesAttributes(result);
                        } else if ("layer".equals(section)) {
                            result = readLayerAttributes(result);
                        } else if ("img".equals(section)) {
                            result = readLayerImageAttributes(result);
                        }
                        break;

    				case XmlPullParser.END_TAG:
                        // The end tags of layer and img each set section to their own name, so
                        // each reaches its finisher; an empty img tag still produces both a
                        // START_TAG and an END_TAG.
                        if ("layer".equals(section)) {
                        	result = finishLayer(result);
                        } else if ("img".equals(section)) {
                        	result = finishLayerImage(result);
                        }
                        break;

    				case XmlPullParser.END_DOCUMENT:
        				section = null;
                        break;

    				default:
    	                break;
    			}
    		}

    		return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Parses a slideshow XML document.
     * @param is InputStream of the file to parse.
     * @return A {@code Slideshow} object populated with all parsed entries,
     *         or {@code null} in case of error.
     */
    public Slideshow parseSlideshow(final InputStream is) {
    	Slideshow result = new Slideshow();
        try {
            parser.setInput(is, "UTF-8");
            if (parser == null) {
                return result;
            }
    		for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
    			String name = parser.getName();
                // Each img element is one slide; the slideshow attributes are read from the root
                // start tag.
                if ("slideshow".equals(name)
                 || "img".equals(name))
                    section = parser.getName();

    			switch(eventType){
    				case XmlPullParser.START_DOCUMENT:
    	                break;

    				case XmlPullParser.START_TAG:
                        if ("slideshow".equals(section)) {
                            result = readSlideshowAttributes(result);
                        } else if ("img".equals(section)) {
                            result = readSlideImageAttributes(result);
                        }
                        break;

    				case XmlPullParser.END_TAG:
                        // The img end tag adds the slide built from its start tag.
                        if ("img".equals(section)) {
                        	result = finishSlideImage(result);
                        }
                        break;

    				case XmlPullParser.END_DOCUMENT:
        				section = null;
                        break;

    				default:
    	                break;
    			}
    		}

    		return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Parses a strings XML document.
     * @param is InputStream of the file to parse.
     * @return A {@code Catalog} object populated with all entries, or
     *         {@code null} in case of error.
     */
    public Catalog parseStrings(final InputStream is) {
    	Catalog result = new Catalog();
        try {
            parser.setInput(is, "UTF-8");
            if (parser == null) {
                return result;
            }
    		for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
    			String name = parser.getName();
                if ("strings".equals(name)
                 || "string".equals(name))
                    section = parser.getName();

    			switch(eventType){
    				case XmlPullParser.START_DOCUMENT:
    	                break;

    				case XmlPullParser.START_TAG:
    	            	tagName = name;
                        // The strings root contributes only its version.
                        if ("strings".equals(section)) {
                            result = readStringsAttributes(result);
                        } else if ("string".equals(section)) {
                            result = readStringElement(result);
                        }
                        break;

    				case XmlPullParser.TEXT:
                        // Only text that comes straight after a string start tag is stored,
                        // because tagName must still be "string".
                        if ("string".equals(section)) {
                            result = readStringText(result);
                        }
            			tagName = "";
                        break;

    				case XmlPullParser.END_TAG:
                        // A string's end tag stores the entry even when no text was read for it.
                        if ("string".equals(section)) {
                        	result = finishString(result);
                        }
                        // Text after an end tag belongs to no string.
                        tagName = "";
                        break;

    				case XmlPullParser.END_DOCUMENT:
        				section = null;
                        break;

    				default:
    	                break;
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
		// Only the reference is cleared; the streams given to the parse methods are left to their
		// callers.
		parser = null;
	}

	/* XmlParser Sections */

    private Issue readMorissueAttributes(Issue result) {
    	// Copies version, type and xmlns from the current start tag onto the issue; other
    	// attributes are ignored.
    	for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
    		String name = parser.getAttributeName(i);
    		String val = parser.getAttributeValue(i);
    		if ("version".equals(name))
    			result.setVersion(val);
    		else if ("type".equals(name))
    			result.setMimeType(val);
    		else if ("xmlns".equals(name))
    			result.setNamespace(val);
    	}
    	return result;
    }

    private Metadata readMetadataAttributes(Metadata result) {
    	// Reads the same three attributes as the issue root and copies them onto the metadata.
    	for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
    		String name = parser.getAttributeName(i);
    		String val = parser.getAttributeValue(i);
    		if ("version".equals(name))
    			result.setVersion(val);
    		else if ("type".equals(name))
    			result.setMimeType(val);
    		else if ("xmlns".equals(name))
    			result.setNamespace(val);
    	}
    	return result;
    }

    private SliceList readSlicesAttributes(SliceList result) {
    	// Sizes are parsed as floats and truncated toward zero, so width "512.9" gives 512 and
    	// "-0.5" gives 0. A value that is not a number throws and ends the parse with null.
    	for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
    		String name = parser.getAttributeName(i);
    		String val = parser.getAttributeValue(i);
    		if ("version".equals(name))
    			result.setVersion(val);
    		else if ("type".equals(name))
    			result.setMimeType(val);
    		else if ("width".equals(name))
    			result.setWidth((int)Float.valueOf(val).floatValue());
    		else if ("height".equals(name))
    			result.setHeight((int)Float.valueOf(val).floatValue());
    		else if ("tileWidth".equals(name))
    			result.setTileWidth((int)Float.valueOf(val).floatValue());
    		else if ("tileHeight".equals(name))
    			result.setTileHeight((int)Float.valueOf(val).floatValue());
    		else if ("xmlns".equals(name))
    			result.setNamespace(val);
    	}
    	return result;
    }

    private Slideshow readSlideshowAttributes(Slideshow result) {
    	// Unlike the slices reader, width and height here must be whole numbers: "512" is
    	// accepted, but "512.0" throws NumberFormatException and the parse returns null. The spine
    	// attribute is stored as the slideshow's position.
    	for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
    		String name = parser.getAttributeName(i);
    		String val = parser.getAttributeValue(i);
    		if ("version".equals(name))
    			result.setVersion(val);
    		else if ("type".equals(name))
    			result.setMimeType(val);
    		else if ("width".equals(name))
    			result.setWidth(Integer.valueOf(val).intValue());
    		else if ("height".equals(name))
    			result.setHeight(Integer.valueOf(val).intValue());
    		else if ("spine".equals(name))
    			result.setPosition(val);
    		else if ("xmlns".equals(name))
    			result.setNamespace(val);
    	}
    	return result;
    }

    private Catalog readStringsAttributes(Catalog result) {
    	for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
    		String name = parser.getAttributeName(i);
    		String val = parser.getAttributeValue(i);
    		if ("version".equals(name))
    			result.setVersion(val);
    	}
    	return result;
    }

    private Catalog readStringElement(Catalog result) {
    	// finishString closes the open object, so each string starts empty and an attribute
    	// missing from it stays "".
    	if (currentString == null)
    		currentString = new Hyperlink();
    	// Page and region together form the key that finishString stores this entry under.
    	for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
    		String name = parser.getAttributeName(i);
    		String val = parser.getAttributeValue(i);
    		if ("page".equals(name))
    			currentString.setPage(val);
    		else if ("region".equals(name))
    			currentString.setRegion(val);
    	}
    	return result;
    }

    private Catalog readStringText(Catalog result) {
		// currentString is non-null here because tagName is "string" only right after a string
		// start tag, when readStringElement has already created it.
		if ("string".equals(tagName))
			currentString.setText(parser.getText());
		return result;
    }

    private Catalog finishString(Catalog result) {
		// Entries are keyed by page and region joined with "_". For example, page "p3" and region
		// "r1" give "p3_r1", and a missing attribute appears as "", as in "p3_".
		String ref = String.format("%s_%s", currentString.getPage(), currentString.getRegion());
		result.putEntry(ref, (Hyperlink)currentString.clone());
		currentString = null;
		return result;
    }

    /**
     * Handles each var entirely at its start tag: builds a ServiceTemplate from id and src and
     * puts a clone into the document info under its id. Other start tags in the vars section,
     * including vars itself, are ignored.
     */
    private Issue readVariableElement(Issue result) {
		String name = parser.getName();
    	if ("var".equals(name)) {
    		if (currentVariable == null)
    			currentVariable = new ServiceTemplate();
            for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
            	name = parser.getAttributeName(i);
                String val = parser.getAttributeValue(i);
        		if ("id".equals(name))
        			currentVariable.setId(val);
        		else if ("src".equals(name))
        			currentVariable.setSrc(val);
        	}
    		result.getDocumentInfo().putVariable(currentVariable.getId(), (ServiceTemplate)currentVariable.clone());
    		currentVariable = null;
    	}
		return result;
    }

    /**
     * Stores each heading at its start tag under its id. It records the heading's depth in the XML
     * tree and, as its parent, the id of the latest heading one level up.
     */
    private Issue readHeadingElement(Issue result) {
    	int count = parser.getAttributeCount();
    	if ("heading".equals(parser.getName())) {
            if (currentHeading == null) {
                currentHeading = new IndexEntry();
            }
        	// getDepth counts the root as 1, so in morissue, toc, heading order a top-level
        	// heading has depth 3 and a heading nested inside it has depth 4.
        	currentHeading.setDepth(parser.getDepth());
	    	for (int i = 0; i < count; i++) {
	    		String name = parser.getAttributeName(i);
	    		String val = parser.getAttributeValue(i);
	    		if ("id".equals(name)) {
	    			currentHeading.setId(val);
	                if (headingIds == null) {
	                    headingIds = new SparseArray<String>();
	                }
	                // Keep the latest heading per depth so the enclosing one can be looked up.
	        		headingIds.put(currentHeading.getDepth(), currentHeading.getId());
	                // Worked through: heading "h1" at depth 3 finds nothing at depth 2 and gets
	                // parent "". A nested "h2" at depth 4 gets parent "h1". A later sibling "h3"
	                // at depth 3 replaces "h1", so headings under it get "h3". The parent is set
	                // only when an id attribute is present.
	                currentHeading.setParentId((String)headingIds.get(currentHeading.getDepth() - 1, ""));
	            } else if ("title".equals(name)) {
	                currentHeading.setTitle(val);
	            } else if ("color".equals(name)) {
	                currentHeading.setColor(val);
	            } else if ("backgroundColor".equals(name)) {
			        currentHeading.setBackgroundColor(val);
	            } else if ("page".equals(name)) {
	            	currentHeading.setPage(val);
	    		}
	    	}
    		result.getChapters().putEntry(currentHeading.getId(), (IndexEntry)currentHeading.clone());
			currentHeading = null;
    	}

    	return result;
    }

	private Metadata readCoverAttributes(Metadata result) {
    	// Cover width and height must be integers; any other value throws and the metadata parse
    	// returns null.
    	for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
    		String name = parser.getAttributeName(i);
    		String val = parser.getAttributeValue(i);
    		if ("src".equals(name))
    			result.getCover().setSrc(val);
    		else if ("type".equals(name))
    			result.getCover().setType(val);
    		else if ("width".equals(name))
    			result.getCover().setWidth(Integer.valueOf(val).intValue());
    		else if ("height".equals(name))
    			result.getCover().setHeight(Integer.valueOf(val).intValue());
    	}

    	return result;
	}

	private Metadata readDescriptionAttributes(Metadata result) {
    	// Records the description type for readDescriptionText; a missing or empty type is taken
    	// as "notice".
    	for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
    		String name = parser.getAttributeName(i);
    		String val = parser.getAttributeValue(i);
            if ("type".equals(name))
            	descriptionType = val;
    	}
    	if (TextUtils.isEmpty(descriptionType))
    		descriptionType = "notice";
    	return result;
	}

    private SliceList readLayerAttributes(SliceList result) {
        // Starts a new Slice at a layer start tag; level must be an integer.
        if (currentLayer == null) {
        	currentLayer = new Slice();
        }
        for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
        	String name = parser.getAttributeName(i);
            String val = parser.getAttributeValue(i);
            if ("level".equals(name))
            	currentLayer.setLevel(Integer.valueOf(val).intValue());
            else if ("type".equals(name))
            	currentLayer.setType(val);
        }
        return result;
    }

    private Slideshow readSlideImageAttributes(Slideshow result) {
    	// Builds the slide for an img start tag; finishSlideImage stores it when the tag closes.
    	if (currentSlideImage == null)
    		currentSlideImage = new PageEntry();
    	for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
    		String name = parser.getAttributeName(i);
    		String val = parser.getAttributeValue(i);
    		if ("id".equals(name))
    			currentSlideImage.setId(val);
    		else if ("src".equals(name))
    			currentSlideImage.setSrc(val);
    		else if ("width".equals(name))
    			currentSlideImage.setWidth(Integer.valueOf(val).intValue());
    		else if ("height".equals(name))
    			currentSlideImage.setHeight(Integer.valueOf(val).intValue());
    		else if ("type".equals(name))
    			currentSlideImage.setType(val);
    	}
    	return result;
    }

    private SliceList readLayerImageAttributes(SliceList result) {
        // Only src is read for a layer image.
        if (currentImage == null) {
        	currentImage = new Image();
        }
        for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
        	String name = parser.getAttributeName(i);
            String val = parser.getAttributeValue(i);
            if ("src".equals(name))
            	currentImage.setSrc(val);
        }
        return result;
    }

    private Slideshow finishSlideImage(Slideshow result) {
		// Slides are appended in document order.
		result.addSlide((PageEntry)currentSlideImage.clone());
		currentSlideImage = null;
		return result;
    }

    private SliceList finishLayer(SliceList result) {
    	// Layers are appended in document order, each carrying every image its img elements added
    	// while it was open.
    	result.addSlice((Slice)currentLayer.clone());
		currentLayer = null;
		return result;
    }

    private SliceList finishLayerImage(SliceList result) {
    	// Needs an open layer; for an img outside a layer, currentLayer is null here and the parse
    	// returns null.
    	currentLayer.addImage((Image)currentImage.clone());
		currentImage = null;
		return result;
    }

    private Issue readBundleElement(Issue result) {
    	// Each bundle is stored at its start tag under its src, with src and alias read from its
    	// attributes.
    	String name = parser.getName();
    	if ("bundle".equals(name)) {
    		if (currentBundle == null)
    			currentBundle = new IssueBundle();
            for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
            	name = parser.getAttributeName(i);
                String val = parser.getAttributeValue(i);
        		if ("src".equals(name))
        			currentBundle.setSrc(val);
        		else if ("alias".equals(name))
                    currentBundle.setAlias(val);
        	}
    		result.getResources().putBundle(currentBundle.getSrc(), (IssueBundle)currentBundle.clone());
    		currentBundle = null;
    	}
		return result;
    }

    private Issue readSheetsAttributes(Issue result) {
    	// Any start tag in the sheets section may set the spine direction of the sheet list.
    	for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
    		String name = parser.getAttributeName(i);
    		String val = parser.getAttributeValue(i);
    		if ("spine".equals(name))
    			result.getSheets().setDirection(val);
    	}
    	return result;
    }

    private Issue readSheetAttributes(Issue result) {
    	// Creates the sheet at its start tag, or reuses one still open, and sets its size
    	// attributes. Width and height are parsed as integers; paperWidth, paperHeight,
    	// controlZoom and size stay strings.
    	if (currentSheet == null)
    		currentSheet = new PageLayout();
    	for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
    		String name = parser.getAttributeName(i);
    		String val = parser.getAttributeValue(i);
    		if ("width".equals(name))
    			currentSheet.setWidth(Integer.valueOf(val).intValue());
    		else if ("height".equals(name))
    			currentSheet.setHeight(Integer.valueOf(val).intValue());
    		else if ("paperWidth".equals(name))
    			currentSheet.setPaperWidth(val);
    		else if ("paperHeight".equals(name))
    			currentSheet.setPaperHeight(val);
    		else if ("controlZoom".equals(name))
    			currentSheet.setControlZoom(val);
    		else if ("size".equals(name))
    			currentSheet.setSize(val);
    	}
    	return result;
    }

    private Issue readPagesElement(Issue result) {
    	// Handles the three element kinds of a pages section: the pages container, each page, and
    	// a page's metadata.
    	String name = parser.getName();
    	if ("pages".equals(name)) {
	    	if (currentPages == null)
	    		currentPages = new Frame();
	    	for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
	    		name = parser.getAttributeName(i);
	    		String val = parser.getAttributeValue(i);
	    		if ("width".equals(name))
	    			currentPages.setWidth(Integer.valueOf(val).intValue());
	    		else if ("height".equals(name))
	    			currentPages.setHeight(Integer.valueOf(val).intValue());
	    	}
    	} else if ("page".equals(name)) {
	    	// A page Region is constructed with the pages width and height, and its own attributes
	    	// are set afterwards, so a pages element must come first. For example, pages 768 by
	    	// 1024 passes those sizes, and a page width attribute of 500 then replaces the width.
	    	if (currentPage == null)
	    		currentPage = new Region(currentPages.getWidth(), currentPages.getHeight());
	    	for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
	    		name = parser.getAttributeName(i);
	    		String val = parser.getAttributeValue(i);
	    		if ("id".equals(name))
	    			currentPage.setId(val);
	    		else if ("src".equals(name))
	    			currentPage.setSrc(val);
	    		else if ("thumbnail".equals(name))
	    			currentPage.setThumbnail(val);
	    		else if ("type".equals(name))
	    			currentPage.setType(val);
	    		else if ("x".equals(name))
	    			currentPage.setX(Integer.valueOf(val).intValue());
	    		else if ("y".equals(name))
	    			currentPage.setY(Integer.valueOf(val).intValue());
	    		else if ("width".equals(name))
	    			currentPage.setWidth(Integer.valueOf(val).intValue());
	    		else if ("height".equals(name))
	    			currentPage.setHeight(Integer.valueOf(val).intValue());
	    		else if ("toc".equals(name))
	    			currentPage.setToc(val);
	    	}
    	} else if ("metadata".equals(name)) {
    		// The playback object is filled from the text of its child elements by
    		// readPageMetadataText.
    		if (currentMetadata == null)
    			currentMetadata = new Playback();
    	}
    	return result;
    }

    private Issue readRectangleElement(Issue result) {
    	// Reads a rectangle's id and geometry. A value ending in "%" is stored without the sign
    	// and sets the rectangle's unit to 1.
    	String name = parser.getName();
    	if ("rectangle".equals(name)) {
    		if (currentRectangle == null) {
    			currentRectangle = new Typography();
    		}
        	for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
        		name = parser.getAttributeName(i);
        		String val = parser.getAttributeValue(i);
        		if ("id".equals(name)) {
            		currentRectangle.setId(val);
        		} else if ("x".equals(name)) {
        			// Example: x="12.5%" stores 12.5 and sets unit 1. The unit is never set to
        			// anything else here, so with x="10%" and width="200" both numbers are stored
        			// and the rectangle has unit 1.
        			if (val.endsWith("%")) {
            			currentRectangle.setX(Float.valueOf(val.substring(0, val.length() - 1)).floatValue());
            			currentRectangle.setUnit(1);
        			} else {
            			currentRectangle.setX(Float.valueOf(val).floatValue());
        			}
        		} else if ("y".equals(name)) {
        			if (val.endsWith("%")) {
            			currentRectangle.setY(Float.valueOf(val.substring(0, val.length() - 1)).floatValue());
            			currentRectangle.setUnit(1);
        			} else {
            			currentRectangle.setY(Float.valueOf(val).floatValue());
        			}
        		} else if ("width".equals(name)) {
        			if (val.endsWith("%")) {
            			currentRectangle.setWidth(Float.valueOf(val.substring(0, val.length() - 1)).floatValue());
            			currentRectangle.setUnit(1);
        			} else {
            			currentRectangle.setWidth(Float.valueOf(val).floatValue());
        			}
        		} else if ("height".equals(name)) {
        			if (val.endsWith("%")) {
            			currentRectangle.setHeight(Float.valueOf(val.substring(0, val.length() - 1)).floatValue());
            			currentRectangle.setUnit(1);
        			} else {
            			currentRectangle.setHeight(Float.valueOf(val).floatValue());
        			}
        		}
        	}
    	}
    	return result;
    }

    private Issue readOverlayElement(Issue result) {
    	// The overlay children a, object, link and zoom each get their own working object, filled
    	// from attributes here and added to the sheet by finishOverlayElement.
    	String name = parser.getName();
		if ("a".equals(name)) {
    		if (currentAnchor == null) {
    			currentAnchor = new Anchor();
    		}
        	for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
        		name = parser.getAttributeName(i);
        		String val = parser.getAttributeValue(i);
        		if ("asset".equals(name)) {
        			currentAnchor.setAsset(val);
        		} else if ("range".equals(name)) {
        			currentAnchor.setRange(val);
        		} else if ("page".equals(name)) {
        			currentAnchor.setPage(val);
        		} else if ("region".equals(name)) {
        			currentAnchor.setRegion(val);
        		} else if ("destination".equals(name)) {
        			currentAnchor.setDestination(val);
        		} else if ("target".equals(name)) {
        			currentAnchor.setTarget(val);
        		}
        	}
		} else if ("object".equals(name)) {
    		if (currentObject == null) {
    			currentObject = new EmbeddedObject();
    		}
        	for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
        		name = parser.getAttributeName(i);
        		String val = parser.getAttributeValue(i);
        		if ("asset".equals(name)) {
        			currentObject.setAsset(val);
        		} else if ("region".equals(name)) {
        			currentObject.setRegion(val);
        		}
        	}
		} else if ("link".equals(name)) {
    		if (currentLink == null) {
    			currentLink = new Caption();
    		}
        	for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
        		name = parser.getAttributeName(i);
        		String val = parser.getAttributeValue(i);
        		if ("page".equals(name)) {
        			currentLink.setPage(val);
        		} else if ("region".equals(name)) {
        			currentLink.setRegion(val);
        		}
        	}
		} else if ("zoom".equals(name)) {
    		if (currentZoom == null) {
    			currentZoom = new Zoom();
    		}
        	for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
        		name = parser.getAttributeName(i);
        		String val = parser.getAttributeValue(i);
        		if ("region".equals(name)) {
        			currentZoom.setRegion(val);
        		} else if ("destination".equals(name)) {
        			currentZoom.setDestination(val);
        		}
        	}
		}
		return result;
    }

    private Issue readAssetElement(Issue result) {
    	// Within an asset, the start tags of asset, defaults, tables, source and range each open a
    	// working object; the same element names in the assets section go to readDefaultsAndTables
    	// instead.
    	String name = parser.getName();
    	if ("asset".equals(name)) {
	    	if (currentAsset == null)
	    		currentAsset = new Manifest();
	    	for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
	    		name = parser.getAttributeName(i);
	    		String val = parser.getAttributeValue(i);
	    		if ("id".equals(name))
	    			currentAsset.setId(val);
	    	}
    	} else if ("defaults".equals(name)) {
	    	// Defaults opened here belong to the current asset and are attached to it when they
	    	// close.
	    	if (currentDefaults == null)
	    		currentDefaults = new Stylesheet();
	    	for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
	    		name = parser.getAttributeName(i);
	    		String val = parser.getAttributeValue(i);
	    		if ("type".equals(name))
	    			currentDefaults.setType(val);
	    	}
    	} else if ("tables".equals(name)) {
	    	// The tables attribute names map onto TextConfig setters the same way as in
	    	// readDefaultsAndTables.
	    	if (currentTables == null)
	    		currentTables = new TextConfig();
	    	for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
	    		name = parser.getAttributeName(i);
	    		String val = parser.getAttributeValue(i);
	    		if ("view".equals(name))
	    			currentTables.setFontFamily(val);
	    		else if ("form".equals(name))
	    			currentTables.setFontFile(val);
	    		else if ("composition".equals(name))
	    			currentTables.setFontStyle(val);
	    		else if ("paragraphStyle".equals(name))
	    			currentTables.setTextLanguage(val);
	    		else if ("characterStyle".equals(name))
	    			currentTables.setDictionary(val);
	    		else if ("fonts".equals(name))
	    			currentTables.setPathPrefix(val);
	    	}
    	} else if ("source".equals(name)) {
	    	// A source's height and width must be integers.
	    	if (currentSource == null)
	    		currentSource = new Section();
	    	for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
	    		name = parser.getAttributeName(i);
	    		String val = parser.getAttributeValue(i);
	    		if ("src".equals(name))
	    			currentSource.setSrc(val);
	    		else if ("type".equals(name))
	    			currentSource.setType(val);
	    		else if ("height".equals(name))
	    			currentSource.setHeight(Integer.valueOf(val).intValue());
	    		else if ("width".equals(name))
	    			currentSource.setWidth(Integer.valueOf(val).intValue());
	    	}
    	} else if ("range".equals(name)) {
	    	// A range opened here gets its start and end from its text in readRangeText.
	    	if (currentRange == null)
    			currentRange = new Asset();
	    	for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
	    		name = parser.getAttributeName(i);
	    		String val = parser.getAttributeValue(i);
	    		if ("id".equals(name))
	    			currentRange.setId(val);
	    		else if ("type".equals(name))
	    			currentRange.setType(val);
	    	}
    	}
    	return result;
    }

    private Issue readDefaultsAndTables(Issue result) {
    	// Opens the collection-wide defaults and the tables inside them; finishDefaultsAndTables
    	// attaches both.
    	String name = parser.getName();
    	if ("defaults".equals(name)) {
        	if (currentDefaults == null)
        		currentDefaults = new Stylesheet();
        	for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
        		name = parser.getAttributeName(i);
        		String val = parser.getAttributeValue(i);
        		if ("type".equals(name))
        			currentDefaults.setType(val);
        	}
    	} else if ("tables".equals(name)) {
        	if (currentTables == null)
        		currentTables = new TextConfig();
        	for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
        		name = parser.getAttributeName(i);
        		String val = parser.getAttributeValue(i);
        		if ("view".equals(name))
        			currentTables.setFontFamily(val);
        		else if ("form".equals(name))
        			currentTables.setFontFile(val);
        		else if ("composition".equals(name))
        			currentTables.setFontStyle(val);
        		else if ("paragraphStyle".equals(name))
        			currentTables.setTextLanguage(val);
        		else if ("characterStyle".equals(name))
        			currentTables.setDictionary(val);
        		else if ("fonts".equals(name))
        			currentTables.setPathPrefix(val);
        	}
    	}
		return result;
    }

    private Issue finishPagesElement(Issue result) {
    	// Metadata must sit inside a page, and a page inside an open sheet, because each end tag
    	// attaches to that enclosing object.
    	final String name = parser.getName();
    	if ("metadata".equals(name)) {
    		currentPage.setPlayback((Playback)currentMetadata.clone());
    		currentMetadata = null;
    	} else if ("page".equals(name)) {
    		currentSheet.addRegion((Region)currentPage.clone());
    		currentPage = null;
    	}
    	return result;
    }

    private Issue finishRectangle(Issue result) {
    	// Stores the closing rectangle in the current sheet's rectangles under its id.
    	final String name = parser.getName();
    	if ("rectangle".equals(name)) {
    		currentSheet.getRectangles().put(currentRectangle.getId(), (Typography)currentRectangle.clone());
    		currentRectangle = null;
    	}
    	return result;
    }

    private Issue finishOverlayElement(Issue result) {
    	// Each closing overlay child is appended to its own list on the current sheet, in document
    	// order.
    	final String name = parser.getName();
		if ("a".equals(name)) {
    		currentSheet.getAnchors().add((Anchor)currentAnchor.clone());
    		currentAnchor = null;
		} else if ("object".equals(name)) {
			currentSheet.getObjects().add((EmbeddedObject)currentObject.clone());
    		currentObject = null;
		} else if ("link".equals(name)) {
			currentSheet.getLinks().add((Caption)currentLink.clone());
    		currentLink = null;
		} else if ("zoom".equals(name)) {
			currentSheet.getZooms().add((Zoom)currentZoom.clone());
    		currentZoom = null;
		}
    	return result;
    }

    private Issue finishSheet(Issue result) {
    	// Adds the completed sheet to the issue's sheet list and clears the field, so the next
    	// sheet starts a new PageLayout.
    	result.getSheets().getSheets().add((PageLayout)currentSheet.clone());
		currentSheet = null;
    	return result;
    }

    private Issue finishAssetElement(Issue result) {
    	// Closes the elements opened by readAssetElement and attaches each one to its parent.
    	final String name = parser.getName();
    	if ("asset".equals(name)) {
    		result.getAssets().getAssets().put(currentAsset.getId(), (Manifest)currentAsset.clone());
    		currentAsset = null;
    	} else if ("defaults".equals(name)) {
    		currentAsset.setDefaults((Stylesheet)currentDefaults.clone());
    		currentDefaults = null;
    	} else if ("tables".equals(name)) {
    		// Tables attach to whichever of defaults and source is open, and to both when both
    		// are.
    		if (currentDefaults != null)
    			currentDefaults.setTextConfig((TextConfig)currentTables.clone());
    		if (currentSource != null)
    			currentSource.setTextConfig((TextConfig)currentTables.clone());
    		currentTables = null;
    	} else if ("source".equals(name)) {
    		currentAsset.addSource((Section)currentSource.clone());
    		currentSource = null;
    	} else if ("range".equals(name)) {
    		// A range inside a source belongs to that source's list. Otherwise it is stored on the
    		// asset under its id.
    		if (currentSource == null) {
    			currentAsset.putRange(currentRange.getId(), (Asset)currentRange.clone());
    		} else {
    			currentSource.addAsset((Asset)currentRange.clone());
    		}
    		currentRange = null;
    	}
    	return result;
    }

    private Issue finishDefaultsAndTables(Issue result) {
    	// Closes the collection-wide elements: defaults go onto the assets container and tables
    	// onto the open defaults, so tables must sit inside defaults.
    	final String name = parser.getName();
    	if ("defaults".equals(name)) {
    		result.getAssets().setDefaults((Stylesheet)currentDefaults.clone());
    		currentDefaults = null;
    	} else if ("tables".equals(name)) {
    		currentDefaults.setTextConfig((TextConfig)currentTables.clone());
    		currentTables = null;
    	}
    	return result;
    }

    private Metadata readTitleText(Metadata result) {
		// Title text comes from the ruby and name children; text placed directly in title, or
		// whitespace, is ignored.
		if ("ruby".equals(tagName)) {
			result.getTitle().setRuby(parser.getText());
		} else if ("name".equals(tagName)) {
			result.getTitle().setName(parser.getText());
		}
    	return result;
    }

    private Metadata readSubtitleText(Metadata result) {
		// Works like readTitleText, for the subtitle element title2.
		if ("ruby".equals(tagName)) {
			result.getSubtitle().setRuby(parser.getText());
		} else if ("name".equals(tagName)) {
			result.getSubtitle().setName(parser.getText());
		}
    	return result;
    }

    private Metadata readVolumeText(Metadata result) {
		// Only text directly after the volume start tag is kept, not whitespace after its end tag.
		if ("volume".equals(tagName)) {
			result.setVolume(parser.getText());
		}
    	return result;
    }

    private Metadata readNumberText(Metadata result) {
		if ("number".equals(tagName)) {
			result.setNumber(parser.getText());
		}
    	return result;
    }

    private Metadata readAuthorText(Metadata result) {
		// Author has the same ruby and name children as the title.
		if ("ruby".equals(tagName)) {
			result.getAuthor().setRuby(parser.getText());
		} else if ("name".equals(tagName)) {
			result.getAuthor().setName(parser.getText());
		}
    	return result;
    }

    private Metadata readPublisherText(Metadata result) {
		// Publisher uses the same ruby and name children as the title.
		if ("ruby".equals(tagName)) {
			result.getPublisher().setRuby(parser.getText());
		} else if ("name".equals(tagName)) {
			result.getPublisher().setName(parser.getText());
		}
    	return result;
    }

    private Metadata readKeywordText(Metadata result) {
		if ("keyword".equals(tagName)) {
			result.setKeyword(parser.getText());
		}
    	return result;
    }

    private Metadata readGenre1Text(Metadata result) {
		if ("genre1".equals(tagName)) {
			result.setGenre1(parser.getText());
		}
    	return result;
    }

    private Metadata readGenre2Text(Metadata result) {
		if ("genre2".equals(tagName)) {
			result.setGenre2(parser.getText());
		}
    	return result;
    }

    private Metadata readRatingText(Metadata result) {
		if ("rating".equals(tagName)) {
			result.setRating(parser.getText());
		}
    	return result;
    }

    private Metadata readCoverDateText(Metadata result) {
		if ("coverDate".equals(tagName)) {
			result.setCoverDate(parser.getText());
		}
    	return result;
    }

    private Metadata readDescriptionText(Metadata result) {
		// Stores the first text after a description start tag as notice or details, according to
		// its type; any other type stores nothing. The type is cleared either way, so whitespace
		// after the description's end tag is dropped.
		if (!TextUtils.isEmpty(descriptionType)) {
        	if (descriptionType.equals("notice")) {
        		result.getDescription().setNotice(parser.getText());
        	} else if (descriptionType.equals("details")) {
        		result.getDescription().setDetails(parser.getText());
        	}
		}
		descriptionType = null;
    	return result;
    }

    private Metadata readUidText(Metadata result) {
		if ("uid".equals(tagName)) {
			result.setUid(parser.getText());
		}
    	return result;
    }

	private void readPageMetadataText() {
		// Fills the open page's playback from title, hasVideo, hasAudio and isAdverts text. The
		// flags are set only for the exact text "true", so "True" or " true" leaves them at their
		// default.
		if ("title".equals(tagName)) {
			currentMetadata.setTitle(parser.getText());
		} else if ("hasVideo".equals(tagName)) {
			if ("true".equals(parser.getText())) {
				currentMetadata.setHasVideo(true);
			}
		} else if ("hasAudio".equals(tagName)) {
			if ("true".equals(parser.getText())) {
				currentMetadata.setHasAudio(true);
			}
		} else if ("isAdverts".equals(tagName)) {
			if ("true".equals(parser.getText())) {
				currentMetadata.setAdverts(true);
			}
		}
	}

	private void readRangeText() {
    	// Only text directly after a range start tag counts; currentRange was created at that tag.
    	if ("range".equals(tagName)) {
    		final String value = parser.getText();
    		// "start-end" is split at "-". For example, "10-abc" gives start "10" and end "abc",
    		// and "10-20-30" keeps only "10" and "20". A value ending in "-", such as
    		// "10-", splits into one part, so data[1] throws and the parse returns null.
    		if (value.contains("-")) {
	    		final String data[] = value.split("-");
	    		currentRange.setStart(data[0]);
	    		currentRange.setEnd(data[1]);
    		} else {
    			// Without a "-", the whole text becomes the start, as with "42", and no end is
    			// set.
    			currentRange.setStart(parser.getText());
    		}
    	}
	}
}
