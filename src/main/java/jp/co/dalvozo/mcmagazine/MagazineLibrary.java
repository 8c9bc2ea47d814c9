/*
 * Holds one loaded magazine issue and answers page, spread and asset questions about it. Content
 * format 2 reads an edition index through loadIndex: a list of issue entries with per-page XML and
 * .dx images, shown as spreads of a lone first page followed by pairs. Other formats read a
 * manifest through loadMetadata: sections that each hold regions, flattened into one page list. In
 * pdfMode indices name spreads or sections rather than single pages, and toPageIndex and
 * toSectionIndex convert between the two. The shared cryptMode is set by detectEncryption and read
 * by later file loads, so it must run for an entry before that entry's files are read.
 */
package jp.co.dalvozo.mcmagazine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.dalvozo.mcmagazine.issue.Anchor;
import jp.co.dalvozo.mcmagazine.issue.Asset;
import jp.co.dalvozo.mcmagazine.issue.Catalog;
import jp.co.dalvozo.mcmagazine.issue.ChapterIndex;
import jp.co.dalvozo.mcmagazine.issue.DocumentInfo;
import jp.co.dalvozo.mcmagazine.issue.Issue;
import jp.co.dalvozo.mcmagazine.issue.Manifest;
import jp.co.dalvozo.mcmagazine.issue.ManifestIndex;
import jp.co.dalvozo.mcmagazine.issue.Metadata;
import jp.co.dalvozo.mcmagazine.issue.MorissueXmlParser;
import jp.co.dalvozo.mcmagazine.issue.PageLayout;
import jp.co.dalvozo.mcmagazine.issue.Region;
import jp.co.dalvozo.mcmagazine.issue.ResourceTable;
import jp.co.dalvozo.mcmagazine.issue.Section;
import jp.co.dalvozo.mcmagazine.issue.SliceList;
import jp.co.dalvozo.mcmagazine.issue.Slideshow;
import jp.co.dalvozo.mcmagazine.issue.Stylesheet;
import jp.co.dalvozo.mcmagazine.issue.Typography;
import jp.co.dalvozo.mcmagazine.metadata.Article;
import jp.co.dalvozo.mcmagazine.metadata.ArticleMap;
import jp.co.dalvozo.mcmagazine.metadata.Edition;
import jp.co.dalvozo.mcmagazine.metadata.IssueEntry;
import jp.co.dalvozo.mcmagazine.metadata.MaskedInputStream;
import jp.co.dalvozo.mcmagazine.metadata.MetadataParser;
import jp.co.dalvozo.mcmagazine.metadata.PageDetail;
import jp.co.dalvozo.mecl.MeCLController;
import jp.co.dalvozo.mecl.TextConfig;
import jp.co.dalvozo.ui.DisplayUtils;

/**
 * Only one instance exists, built by getInstance. The constructor fills the static settings and
 * parser fields, so they stay unset until the first getInstance call.
 */
class MagazineLibrary {
	
	private static MagazineLibrary instance = null;
	
	private static AppSettings settings = null;
	private static MorissueXmlParser xmlParser = null;
	private static MetadataParser metadataParser = null;
	
	/**
	 * The parsed manifest for content formats other than 2. It is null until loadMetadata
	 * succeeds, and each load replaces it and clears the section and page caches.
	 */
	private Issue manifest = null;
	/**
	 * The parsed edition index used when the content format is 2. It is set by loadIndex.
	 */
	private Edition edition = null;
	/**
	 * These are lazy caches: sections and pages follow manifest, and issueEntries follows edition.
	 * Each is null until first requested and is reset when its source is reloaded.
	 */
	private ArrayList sections = null;
	private ArrayList pages = null;
	private ArrayList issueEntries = null;
	
	/**
	 * A value of 0 reads files as plain data. The values 1, 2 and 3 are set by detectEncryption
	 * from the mimetype suffix and passed to MeCLController.readEncryptedFile. It holds whatever
	 * entry detectEncryption examined last.
	 */
	private int cryptMode = 0;
	
	private MagazineLibrary(){
		settings = AppSettings.getInstance();
		xmlParser = new MorissueXmlParser();
		metadataParser = new MetadataParser();
	}
	
	/**
	 * The method is synchronized so that two threads calling it first cannot each build an
	 * instance and replace the static parsers.
	 */
	public static synchronized MagazineLibrary getInstance(){
		if (instance == null) {
			instance = new MagazineLibrary();
		}
		return instance;
	}
	
	private boolean loadManifest(InputStream is){
		manifest = xmlParser.parseMorissue(is);
		// The cached lists belong to the manifest read before.
		sections = null;
		pages = null;
		return manifest != null;
	}
	
	private Metadata parseMetadata(InputStream is) {
		return xmlParser.parseMetadata(is);
	}
	
	private boolean loadEdition(InputStream is){
		edition = metadataParser.parseEdition(is);
		// The cached entry list belongs to the index read before.
		issueEntries = null;
		return edition != null;
	}
	
	private PageDetail parsePageDetail(InputStream is) {
		return metadataParser.parsePages(is);
	}
	
	/**
	 * Only the image header is decoded (inJustDecodeBounds), so no pixel memory is allocated.
	 * Decryption follows cryptMode as in loadBitmap's non-2 branch. Errors are swallowed, and the
	 * Rect then carries whatever the options hold, which can be zero or negative; loadScaledBitmap
	 * treats such sizes as unknown.
	 */
	private Rect readImageSize(String filePath){
		InputStream is = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		
		try {
			
			if (cryptMode != 0) {
				byte[] buffer = MeCLController.getInstance().readEncryptedFile(filePath, cryptMode);
				if (buffer != null) is = new BufferedInputStream(new ByteArrayInputStream(buffer));
			} else {
				is = new BufferedInputStream(new FileInputStream(filePath));
			}
			
			BitmapFactory.decodeStream(is, null, options);
		} catch (Exception e) {
		} finally {
			try {
				if (is != null) is.close();
			} catch (Exception e) {
			}
		}
		return new Rect(0, 0, options.outWidth, options.outHeight);
	}
	
	/**
	 * getSections returns null while no manifest is loaded, so this check needs a successful
	 * loadMetadata first.
	 */
	private boolean isValidSection(int section){
		return 0 <= section && section < getSections().size();
	}
	
	/**
	 * The same precondition holds here through getPages.
	 */
	private boolean isValidPage(int page){
		return 0 <= page && page < getPages().size();
	}

	/**
	 * Only the suffixes .dx and .DX match; a mixed-case .Dx does not.
	 */
	private boolean isDxFile(String path) {
		return path.endsWith(".dx".toLowerCase()) || path.endsWith(".dx".toUpperCase());
	}

	private boolean hasManifest(){
		return manifest != null;
	}
	
	/**
	 * Returns null without a manifest. Otherwise the sheet list is fetched once and reused until
	 * the next loadManifest.
	 */
	private ArrayList getSections() {
		if (hasManifest() && sections == null) {
			sections = manifest.getSheets().getSheets();
		}
		
		return sections;
	}
	
	/**
	 * The flat page list is every section's regions in section order. It is built once per
	 * manifest that loadMetadata reads.
	 */
	private ArrayList getPages() {
		if (hasManifest() && pages == null) {
			pages = new ArrayList();
			int sectionCount = getSections().size();
			// With sections of 1, 2 and 2 regions, the flat pages 0 to 4 are region 0 of section
			// 0, regions 0 and 1 of section 1, then regions 0 and 1 of section 2.
			for (int i = 0; i < sectionCount; i++) {
				PageLayout section = (PageLayout) getSections().get(i);
				int regionCount = section.getRegions().size();
				for (int j = 0; j < regionCount; j++) {
					pages.add((Region) section.getRegions().get(j));
				}
			}
		}
		
		return pages;
	}
	
	private boolean hasEdition(){
		return edition != null;
	}

	/**
	 * Tests the point against each region's rectangle in list order and returns the first hit as a
	 * flat page index: the section's first page from toPageIndex plus the region's position. In a
	 * section whose first page is 3, a point inside its second region gives 4. A miss or an
	 * invalid section gives -1.
	 */
	public int findPageAt(int section, int x, int y) {
		int page = -1;
		
		if (isValidSection(section)) {
			PageLayout layout = getSection(section);
			int regionCount = layout.getRegions().size();
			for (int region = 0; region < regionCount; region++) {
				if (((Region) layout.getRegions().get(region)).getRect().contains(x, y)) {
					page = toPageIndex(section, true) + region;
					break;
				}
			}
		}
		
		return page;
	}
	
	/**
	 * Only the assets of the entry's first source are searched, and the first one whose id equals
	 * attribute is taken. Byte and identifier assets both give their start parsed as an integer,
	 * and any other type or no match gives 0. A start that is not a number throws
	 * NumberFormatException out of this method.
	 */
	public int getIntAttribute(String itemId, String attribute){
		int value = 0;
		
		Manifest entry = getEntry(itemId);
		if (entry != null) {
			Asset asset = null;
			ArrayList assets = entry.getSource(0).getAssets();
			int count = assets.size();
			for (int i = 0; i < count; i++) {
				String assetId = ((Asset) assets.get(i)).getId();
				if (attribute.equals(assetId)) {
					asset = (Asset) assets.get(i);
					break;
				}
			}
			if (asset != null) {
				if (asset.getType().equals("byte")) {
					value = Integer.valueOf(asset.getStart());
				} else if (asset.getType().equals("identifier")) {
					value = Integer.valueOf(asset.getStart());
				}
			}
		}
		
		return value;
	}

	/**
	 * Matches pageId against issue entry ids in format 2, or region ids otherwise, skipping empty
	 * ids. When pdfMode asks for a spread or section, the matching single-page index is converted
	 * with toSectionIndex(i, false). An id not found gives 0, the first page, whereas
	 * findPageIndexById gives -1.
	 */
	public int findPageIndex(String pageId, boolean pdfMode) {
		int page = 0;
		
		if (settings.getContentFormat() == 2) {
			ArrayList issues = getIssueEntries();
			int pageCount = issues.size();
			for (int i = 0; i < pageCount; i++) {
				String entryId = ((IssueEntry) issues.get(i)).getId();
				if (!TextUtils.isEmpty(entryId)) {
					if (entryId.equals(pageId)) {
						page = pdfMode ? toSectionIndex(i, false) : i;
						break;
					}
				}
			}
		} else {
			ArrayList pages = getPages();
			int pageCount = pages.size();
			for (int i = 0; i < pageCount; i++) {
				if (!TextUtils.isEmpty(((Region) pages.get(i)).getId())) {
					if (((Region) pages.get(i)).getId().equals(pageId)) {
						page = pdfMode ? toSectionIndex(i, false) : i;
						break;
					}
				}
			}
		}
		
		return page;
	}

	/**
	 * In format 2 with pdfMode this counts spreads: a lone first page, then pairs. The division by
	 * 2 is integer division before roundToInt sees it, so 5 entries pass 2 and 6 entries pass 3.
	 * Other formats count sections in pdfMode and flat pages otherwise. With no loaded data the
	 * count is 0.
	 */
	public int getPageCount(boolean pdfMode) {
		int pages = 0;
		if (settings.getContentFormat() == 2) {
			if (hasEdition()) {
				pages = pdfMode ? DisplayUtils.roundToInt(edition.getPages().size() / 2) + 1: edition.getPages().size();
			}
		} else {
			if (hasManifest()) {
				pages = pdfMode ? getSections().size() : getPages().size();
			}
		}
		return pages;
	}

	/**
	 * Decodes the whole file at 1/inSampleSize resolution in RGB_565, which has no alpha channel.
	 * Any exception leaves image null, so callers see null for missing or undecodable files.
	 */
	public Bitmap loadBitmap(String filePath, float fScale) {
		Bitmap image = null;
		InputStream is = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		
		options.inJustDecodeBounds = false;
		// The sample size is the truncated inverse of fScale, at least 1. For fScale 0.3, 1/0.3 =
		// 3.33 truncates to 3; fScale 1 or above gives 1.
		options.inSampleSize = Math.max((int) (1.0f / fScale), 1);
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		
		// A content format of 0 falls back to the one that ReadingLog holds for the content
		// id. Only a resulting 2 takes the plain-file path, and every other value goes
		// through cryptMode.
		int contentFormat = settings.getContentFormat();
		if (contentFormat == 0) {
			contentFormat = ReadingLog.getContentFormatType(settings.getContentId());
		}
		
		if (contentFormat == 2) {
			try {
				is = new BufferedInputStream(new FileInputStream(filePath));
				// Only .dx files are wrapped in MaskedInputStream; other files in format 2 are
				// decoded as read from disk.
				if (isDxFile(filePath)) {
					is = new MaskedInputStream(is);
				}
				
				image = BitmapFactory.decodeStream(is, null, options);
				
			} catch (Exception e) {
			} finally {
			try {
				if (is != null) is.close();
				} catch (Exception e) {
				}
			}
		} else {
			try {
				// This branch depends on cryptMode, so detectEncryption for the same entry must
				// have run first.
				if (cryptMode != 0) {
					byte[] buffer = MeCLController.getInstance().readEncryptedFile(filePath, cryptMode);
					if (buffer != null) is = new BufferedInputStream(new ByteArrayInputStream(buffer));
				} else {
					is = new BufferedInputStream(new FileInputStream(filePath));
				}
				
				image = BitmapFactory.decodeStream(is, null, options);
				
			} catch (Exception e) {
			} finally {
				try {
					if (is != null) is.close();
				} catch (Exception e) {
				}
			}
		}
		return image;
	}

	/**
	 * Fits an image inside width by height without enlarging it. It sets cryptMode for entryName,
	 * reads the stored size, loads the image at full resolution, then shrinks it in three passes.
	 * A missing file gives null, and a scale of 1 or more returns the full-size bitmap.
	 */
	public Bitmap loadScaledBitmap(String entryName, String fileName,
			int width, int height) {
		
		Bitmap image = null;
		if (FileUtils.exists(entryName, fileName)) {
			detectEncryption(entryName);
			
			String filePath = String.format("%s/%s", entryName, fileName);
			
			Rect size = readImageSize(filePath);
			
			// The percentages are integers: a 1000-pixel-wide image fitted into a width of 300
			// gives 30, so the scale is 0.3. An unknown size counts as 100, so no shrinking
			// happens.
			int widthPercent = size.width() > 0 ? width * 100 / size.width() : 100;
			int heightPercent = size.height() > 0 ? height * 100 / size.height() : 100;
			float scale = Math.min(widthPercent, heightPercent) / 100.0f;
			
			try {
				// An fScale of 1.0 makes inSampleSize 1, so the scaling below starts from every
				// pixel.
				image = loadBitmap(filePath, 1.0f);
				if (image != null && scale < 1.0f) {
					Bitmap scaled = image;
					
					int longSide = Math.max(size.width(), size.height());
					Matrix matrix = new Matrix();
					
					// Scale down in three equal steps for a smoother result
					float targetScale = (float) (int) (scale * longSide) / longSide;
					// The factor is the cube root of targetScale, so the three passes below
					// multiply out to the full reduction. For example, scale 0.4567 on a
					// 1000-pixel long side gives targetScale 456/1000 = 0.456 and stepScale ≈ 0.7697,
					// and 0.7697³ ≈ 0.456.
					float stepScale = (float)Math.exp(Math.log(targetScale) / 3);
					
					matrix.postScale(stepScale, stepScale);
					
					// This first pass and the two loop passes each apply stepScale once, giving
					// three multiplications in total.
					scaled = Bitmap.createBitmap(scaled, 0, 0, scaled.getWidth(), scaled.getHeight(), matrix, true);
					
					for(int i = 0; i < 2; i++) {
						scaled = Bitmap.createBitmap(scaled, 0, 0, scaled.getWidth(), scaled.getHeight(), matrix, true);
					}
					// The full-size original is recycled only after every pass succeeds. An
					// OutOfMemoryError during a pass skips this step, so the method returns the
					// unscaled original. One raised while loading leaves image null.
					image.recycle();
					image = scaled;
				}
			} catch (OutOfMemoryError e) {
			}
		}
		
		return image;
	}

	/**
	 * Joins page images side by side into one RGB_565 bitmap, each path resolved under the content
	 * path and loaded with fScale. If any image fails to load, the ones already loaded are
	 * recycled and null is returned, so the caller gets either the whole spread or nothing.
	 */
	public Bitmap composeSpread(String[] imagePaths, float fScale) {
		Bitmap image = null;
		
		Bitmap[] buffer = new Bitmap[imagePaths.length];
		for (int i = 0; i < imagePaths.length; i++) {
			String filePath = String.format("%s/%s", settings.getContentPath(), imagePaths[i]);
			buffer[i] = loadBitmap(filePath, fScale);
			
			if (buffer[i] == null) {
				for (int j = 0; j < i; j++) {
					buffer[j].recycle();
				}
				
				return null;
			}
		}
		
		// The result width is the sum of the image widths and its height is the tallest image. An
		// empty imagePaths array yields null.
		int width = 0;
		int height = 0;
		// For example, images of 400x600 and 420x580 give an 820x600 result, and the shorter image
		// is drawn from the top edge.
		for (int i = 0; i < imagePaths.length; i++) {
			if (buffer[i] != null) {
				width += buffer[i].getWidth();
				height = (height < buffer[i].getHeight()) ? buffer[i].getHeight() : height;
			}
		}
		
		if (width * height > 0) {
			image = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(image);
			
			// Direction 0 draws the images in the given order from the left. Otherwise the last
			// image is drawn leftmost. Each source bitmap is recycled once it has been drawn.
			boolean leftToRight = (getPageDirection() == 0);
			int step = leftToRight ? 1 : -1;
			int index = leftToRight ? 0 : imagePaths.length - 1;
			
			int offset = 0;
			for (int i = 0; i < imagePaths.length; i++) {
				if (buffer[index] != null) {
					canvas.drawBitmap(buffer[index], offset, 0, null);
					offset += buffer[index].getWidth();
					buffer[index].recycle();
					index += step;
				}
			}
		}
		
		return image;
	}

	/**
	 * Returns the id of the first byte asset, in list order, whose end is greater than index;
	 * start is not checked. With byte assets ending at 10 and 20, index 12 gives the second id and
	 * index 25 gives null.
	 */
	public String getStringAttribute(String itemId, int index){
		String value = null;
		
		Manifest entry = getEntry(itemId);
		if (entry != null) {
			ArrayList assets = entry.getSource(0).getAssets();
			int count = assets.size();
			for (int i = 0; i < count; i++) {
				Asset asset = (Asset) assets.get(i);
				if (asset.getType().equals("byte")) {
					if (index < Integer.valueOf(asset.getEnd())) {
						value = asset.getId();
						break;
					}
				}
			}
		}
		
		return value;
	}

	/**
	 * Collects the ids of byte assets whose start-to-end range overlaps minValue to maxValue, with
	 * both ends inclusive. An asset spanning 5 to 9 matches a query of 9 to 12 but not one of 10
	 * to 12. Start or end text that is not a number throws NumberFormatException.
	 */
	public ArrayList getAttributeValues(String itemId, int minValue, int maxValue) {
		ArrayList attributes = new ArrayList();
		Manifest entry = getEntry(itemId);
		if (entry != null) {
			ArrayList assets = entry.getSource(0).getAssets();
			int count = assets.size();
			for (int i = 0; i < count; i++) {
				Asset asset = (Asset) assets.get(i);
				if (asset.getType().equals("byte")) {
					int startKey = Integer.valueOf(asset.getStart());
					if (minValue <= Integer.valueOf(asset.getEnd()) && maxValue >= startKey) {
						attributes.add(asset.getId());
					}
				}
			}
		}
		return attributes;
	}
	
	/**
	 * Returns null for an index outside the section list.
	 */
	public PageLayout getSection(int section) {
		return isValidSection(section) ? (PageLayout) getSections().get(section) : null;
	}
	
	/**
	 * The rectangle map is keyed by id. An absent id or an invalid section gives null.
	 */
	public Typography getSectionRectangle(int section, String id){
		PageLayout layout = getSection(section);
		return (layout != null) ? (Typography) layout.getRectangles().get(id) : null;
	}
	
	/**
	 * The stream is parsed as given, with no decryption, unlike loadDocument.
	 */
	public SliceList parseDocument(InputStream is){
		return xmlParser.parseSlices(is);
	}
	
	/**
	 * cryptMode is reset to 0 first, so an entry without a mimetype file, or one that cannot be
	 * read, is treated as plain. The file is read in one call sized by available(), decoded as
	 * UTF-8 and matched by suffix.
	 */
	public void detectEncryption(String entryName) {
		cryptMode = 0;
		
		File file = new File(entryName, "mimetype");
		if (file.exists()) {
			FileInputStream is = null;
			try {
				is = new FileInputStream(file);
				
				int fileSize = is.available();
				byte[] buffer = new byte[fileSize];
				is.read(buffer, 0, buffer.length);
				
				// Skip a UTF-8 byte order mark
				if (buffer.length >= 3 && (buffer[0] == (byte) 0xEF && buffer[1] == (byte) 0xBB && buffer[2] == (byte) 0xBF)) {
					byte[] buf = new byte[fileSize - 3];
					System.arraycopy(buffer, 3, buf, 0, buf.length);
					buffer = buf;
				}
				
				// The suffix test runs on the whole text, so a trailing newline after the suffix
				// leaves cryptMode at 0.
				String mime = new String(buffer, "UTF-8");
				if (mime.endsWith("+municrypt2")) {
					cryptMode = 3;
				} else if (mime.endsWith("+municrypt")) {
					cryptMode = 2;
				} else if (mime.endsWith("+mcrypt")) {
					cryptMode = 1;
				}
			} catch (Exception e) {
			} finally {
				try {
					if (is != null) is.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * In pdfMode the argument is a section index, and the result holds each region's thumbnail in
	 * region order. Otherwise it is a flat page index, and the result holds one thumbnail. An
	 * invalid index gives null, not an empty array.
	 */
	public String[] getImagePaths(int section, boolean pdfMode) {
		String[] images = null;
		
		if (pdfMode) {
			if (isValidSection(section)) {
				ArrayList items = getSectionItems(section);
				
				int count = items.size();
				images = new String[count];
				for (int i = 0; i < count; i++) {
					images[i] = ((Region) items.get(i)).getThumbnail();
				}
			}
		} else {
			if (isValidPage(section)) {
				images = new String[1];
				images[0] = getPage(section).getThumbnail();
			}
		}
		
		return images;
	}

	public int getCryptMode() {
		return cryptMode;
	}

	/**
	 * The start text goes through Integer so that it compares in plain decimal form. A start of
	 * "007" matches identifier "7" but not "007".
	 */
	public String getIdentifierName(String itemId, String identifier) {
		String name = null;
		
		Manifest entry = getEntry(itemId);
		if (entry != null) {
			ArrayList assets = entry.getSource(0).getAssets();
			int count = assets.size();
			for (int i = 0; i < count; i++) {
				Asset asset = (Asset) assets.get(i);
				if (asset.getType().equals("identifier")
						&& TextUtils.equals(identifier, String.valueOf(Integer.valueOf(asset.getStart()).intValue()))) {
					name = asset.getId();
					break;
				}
			}
		}
		
		return name;
	}

	/**
	 * The region references are copied into a new list, so callers may change the list without
	 * altering the section. An invalid section gives an empty list.
	 */
	public ArrayList getSectionItems(int section){
		ArrayList items = new ArrayList();
		if (isValidSection(section)) {
			PageLayout layout = getSection(section);
			int count = layout.getRegions().size();
			for (int i = 0; i < count; i++) {
				items.add((Region) layout.getRegions().get(i));
			}
		}
		
		return items;
	}

	public Catalog parseStrings(InputStream is){
		return xmlParser.parseStrings(is);
	}

	/**
	 * Reads the issue file named by settings inside entryName, decrypting with the current
	 * cryptMode, so detectEncryption(entryName) belongs before this call. A missing file, or an
	 * exception before parsing, returns false and keeps the previous manifest. A parse that yields
	 * null leaves no manifest.
	 */
	public boolean loadMetadata(String entryName){
		String filePath = String.format("%s/%s", entryName, settings.getIssueFileName());
		
		boolean result = false;
		if (FileUtils.exists(filePath)) {
			InputStream is = null;
			try {
				if (cryptMode != 0) {
					byte[] buffer = MeCLController.getInstance().readEncryptedFile(filePath, cryptMode);
					if (buffer != null) is = new BufferedInputStream(new ByteArrayInputStream(buffer));
				} else {
					is = new BufferedInputStream(new FileInputStream(filePath));
				}
				result = loadManifest(is);
			} catch (Exception e) {
			} finally {
				try {
					if (is != null) is.close();
				} catch (Exception e) {
				}
			}
		}
		
		return result;
	}

	/**
	 * Uses the same indexing as getImagePaths but returns each region's src.
	 */
	public String[] getSourcePaths(int section, boolean pdfMode) {
		String[] sources = null;
		
		if (pdfMode) {
			if (isValidSection(section)) {
				ArrayList items = getSectionItems(section);
				
				int count = items.size();
				sources = new String[count];
				for (int i = 0; i < count; i++) {
					sources[i] = ((Region) items.get(i)).getSrc();
				}
			}
		} else {
			if (isValidPage(section)) {
				sources = new String[1];
				sources[0] = getPage(section).getSrc();
			}
		}
		
		return sources;
	}

	/**
	 * Finds the section holding sectionId through findPageIndex in pdfMode. It then returns the
	 * range of the first anchor there whose page equals sectionId and whose region id equals
	 * assetId, or null if none does. An unknown sectionId falls to section 0, because
	 * findPageIndex returns 0 for it.
	 */
	public String getAnchorPath(String sectionId, String assetId) {
		String path = null;
		
		ArrayList anchors = getSectionAnchors(findPageIndex(sectionId, true));
		int count = anchors.size();
		for (int i = 0; i < count; i++) {
			if (sectionId.equals(((Anchor) anchors.get(i)).getPage())) {
				if (assetId.equals(((Anchor) anchors.get(i)).getRegionId())) {
					path = ((Anchor) anchors.get(i)).getRange();
					break;
				}
			}
		}
		
		return path;
	}

	/**
	 * Returns null for an index outside the flat page list.
	 */
	public Region getPage(int index) {
		return isValidPage(index) ? (Region) getPages().get(index) : null;
	}

	public ResourceTable getCatalog(){
		return hasManifest() ? manifest.getResources() : null;
	}

	/**
	 * Reads metadata.xml from the named entry under the cache path. The detectEncryption call on
	 * that directory leaves the shared cryptMode set for this entry, and it affects later loads of
	 * other entries until detectEncryption runs again. Any error gives null.
	 */
	public Metadata loadBookMetadata(String entryName) {
		Metadata metadata = null;
		InputStream is = null;
		try {
			String path = String.format("%s/%s", settings.getCachePath(), entryName);
			detectEncryption(path);
			
			String filePath = String.format("%s/%s", path, "metadata.xml");
			
			// This local copy shadows the field but holds the value just set.
			int cryptMode = getCryptMode();
			if (cryptMode != 0) {
				byte[] buffer = MeCLController.getInstance().readEncryptedFile(filePath, cryptMode);
				if (buffer != null) is = new BufferedInputStream(new ByteArrayInputStream(buffer));
			} else {
				is = new BufferedInputStream(new FileInputStream(filePath));
			}
			
			if (is != null) {
				metadata = parseMetadata(is);
			}
			
		} catch (Exception e) {
		} finally {
			try {
				if (is != null) is.close();
			} catch (Exception e) {
			}
		}
		
		return metadata;
	}

	/**
	 * The stream is parsed into a separate Issue, so the loaded manifest and its caches stay as
	 * they are.
	 */
	public DocumentInfo parseDocumentInfo(InputStream is){
		Issue issue = xmlParser.parseMorissue(is);
		return (issue != null) ? issue.getDocumentInfo() : null;
	}

	/**
	 * Each image path is derived from an entry's XML path: "pages_xml" becomes "pages_images",
	 * ".xml" is removed and "/lv1_0_0.dx" is appended, so pages_xml/0001.xml becomes
	 * pages_images/0001/lv1_0_0.dx. Spread 0 shows page 0 alone, and a middle spread s shows pages
	 * 2s-1 and 2s.
	 */
	public String[] getPageImagePaths(int index, boolean pdfMode) {
		String[] imagePaths = null;
		
		if (hasEdition()) {
			if (pdfMode) {
				int page = toPageIndex(index, pdfMode);
				if (index == 0) {
					imagePaths = new String[1];
					imagePaths[0] = String.format("%s/lv1_0_0.dx",
							edition.getPage(page).getXmlPath().replace("pages_xml", "pages_images").replace(".xml", ""));
				} else if (index == (getPageCount(pdfMode) - 1)) {
					if (getPageCount(false) % 2 == 0) {
						imagePaths = new String[1];
						imagePaths[0] = String.format("%s/lv1_0_0.dx",
								edition.getPage(page).getXmlPath().replace("pages_xml", "pages_images").replace(".xml", ""));
					} else {
						imagePaths = new String[2];
						imagePaths[0] = String.format("%s/lv1_0_0.dx",
								edition.getPage(page).getXmlPath().replace("pages_xml", "pages_images").replace(".xml", ""));
						imagePaths[1] = String.format("%s/lv1_0_0.dx",
								edition.getPage(page + 1).getXmlPath().replace("pages_xml", "pages_images").replace(".xml", ""));
					}
				} else {
					imagePaths = new String[2];
					imagePaths[0] = String.format("%s/lv1_0_0.dx",
							edition.getPage(page).getXmlPath().replace("pages_xml", "pages_images").replace(".xml", ""));
					imagePaths[1] = String.format("%s/lv1_0_0.dx",
							edition.getPage(page + 1).getXmlPath().replace("pages_xml", "pages_images").replace(".xml", ""));
				}
			} else {
				// Without pdfMode, index is the page itself.
				imagePaths = new String[1];
				imagePaths[0] = String.format("%s/lv1_0_0.dx",
						edition.getPage(index).getXmlPath().replace("pages_xml", "pages_images").replace(".xml", ""));
			}
		}
		
		return imagePaths;
	}

	/**
	 * Performs the same lookup as getAnchorPath but returns the anchor's item id instead of its
	 * range.
	 */
	public String getAssetFile(String sectionId, String assetId) {
		String file = null;
		
		ArrayList anchors = getSectionAnchors(findPageIndex(sectionId, true));
		int count = anchors.size();
		for (int i = 0; i < count; i++) {
			if (sectionId.equals(((Anchor) anchors.get(i)).getPage())) {
				if (assetId.equals(((Anchor) anchors.get(i)).getRegionId())) {
					file = ((Anchor) anchors.get(i)).getItemId();
					break;
				}
			}
		}
		
		return file;
	}

	public ArrayList getSectionAnchors(int section){
		PageLayout layout = getSection(section);
		return (layout != null) ? layout.getAnchors() : null;
	}

	public ChapterIndex getChapters(){
		return hasManifest() ? manifest.getChapters() : null;
	}

	/**
	 * Decrypts with the current cryptMode. Any error gives null.
	 */
	public SliceList loadDocument(String filePath) {
		SliceList document = null;
		InputStream is = null;
		try {
			if (cryptMode != 0) {
				byte[] buffer = MeCLController.getInstance().readEncryptedFile(filePath, cryptMode);
				if (buffer != null) is = new BufferedInputStream(new ByteArrayInputStream(buffer));
			} else {
				is = new BufferedInputStream(new FileInputStream(filePath));
			}
			document = parseDocument(is);
		} catch (Exception e) {
		} finally {
			try {
				if (is != null) is.close();
			} catch (Exception e) {
			}
		}
		
		return document;
	}

	/**
	 * Returns the raw XML paths of the pages in a spread, grouped the same way as in
	 * getPageImagePaths.
	 */
	public String[] getPageDxPaths(int index, boolean pdfMode) {
		String[] dxPaths = null;
		
		if (hasEdition()) {
			if (pdfMode) {
				int page = toPageIndex(index, pdfMode);
				if (index == 0) {
					dxPaths = new String[1];
					dxPaths[0] = edition.getPage(0).getXmlPath();
				} else if (index == (getPageCount(pdfMode) - 1)) {
					if (getPageCount(false) % 2 == 0) {
						dxPaths = new String[1];
						dxPaths[0] = edition.getPage(page).getXmlPath();
					} else {
						dxPaths = new String[2];
						dxPaths[0] = edition.getPage(page).getXmlPath();
						dxPaths[1] = edition.getPage(page + 1).getXmlPath();
					}
				} else {
					dxPaths = new String[2];
					dxPaths[0] = edition.getPage(page).getXmlPath();
					dxPaths[1] = edition.getPage(page + 1).getXmlPath();
				}
			} else {
				dxPaths = new String[1];
				dxPaths[0] = ((IssueEntry) getIssueEntries().get(index)).getXmlPath();
			}
		}
		
		return dxPaths;
	}

	/**
	 * Scans every section's anchors for item id file. Each matching anchor updates the remembered
	 * page, and one whose range also equals path returns at once. With no range match, the page of
	 * the last anchor for file is returned; with no anchor for file, the result is -1. The
	 * anchor's page text must parse as an int.
	 */
	public int findAnchorPage(String file, String path) {
		int page = -1;
		
		if (hasManifest()) {
			// The sheet list is read from the manifest directly rather than through the sections
			// cache.
			ArrayList sections = manifest.getSheets().getSheets();
			if (sections != null) {
				int count = sections.size();
				for (int i = 0; i < count; i++) {
					ArrayList anchors = ((PageLayout) sections.get(i)).getAnchors();
					int anchorCount = anchors.size();
					for (int j = 0; j < anchorCount; j++) {
						Anchor anchor = (Anchor) anchors.get(j);
						if (anchor.getItemId().equals(file)) {
							page = Integer.parseInt(anchor.getPage());
							if (anchor.getRange().equals(path)) {
								return page;
							}
						}
					}
				}
			}
		}
		
		return page;
	}

	/**
	 * In pdfMode, format 2 names a spread by its first page's entry id, and other formats name a
	 * section by its first region's id.
	 */
	public String getPageName(int index, boolean pdfMode) {
		String name;
		switch (settings.getContentFormat()) {
		case 2:
			name = pdfMode ? ((IssueEntry) getIssueEntries().get(toPageIndex(index, pdfMode))).getId()
					: ((IssueEntry) getIssueEntries().get(index)).getId();
			break;
		default:
			name = pdfMode ? ((Region) getSectionItems(index).get(0)).getId() : getPage(index).getId();
			break;
		}
		
		return name;
	}

	/**
	 * Returns the section's anchor list through the same call that getSectionAnchors makes.
	 */
	public ArrayList getSectionImages(int section){
		PageLayout layout = getSection(section);
		return (layout != null) ? layout.getAnchors() : null;
	}

	public ResourceTable getResources(){
		return hasManifest() ? manifest.getResources() : null;
	}

	/**
	 * Parses the entry's first source file, resolved under the content path, as a slideshow using
	 * the current cryptMode. A missing entry, no sources or any error gives null.
	 */
	public Slideshow loadEntryContent(String itemId) {
		Slideshow content = null;
		
		Manifest entry = getEntry(itemId);
		if (entry != null) {
			ArrayList entrySections = entry.getSources();
			if (entrySections != null && entrySections.size() > 0) {
				InputStream is = null;
				try {
					String filePath = String.format("%s/%s", settings.getContentPath(), ((Section) entrySections.get(0)).getSrc());
					if (cryptMode != 0) {
						byte[] buffer = MeCLController.getInstance().readEncryptedFile(filePath, cryptMode);
						if (buffer != null) is = new BufferedInputStream(new ByteArrayInputStream(buffer));
					} else {
						is = new BufferedInputStream(new FileInputStream(filePath));
					}
					content = xmlParser.parseSlideshow(is);
				} catch (Exception e) {
				} finally {
					try {
						if (is != null) is.close();
					} catch (Exception e) {
					}
				}
			}
		}
		
		return content;
	}

	/**
	 * Maps a single-page index to the spread or section that holds it; in pdfMode the index
	 * already names one and is returned as given. In format 2, page 0 is spread 0 and pages 1 and
	 * 2, 3 and 4 and so on share a spread, so page 4 gives (4-1)/2+1 = 2.
	 */
	public int toSectionIndex(int pageIndex, boolean pdfMode) {
		int section = pageIndex;
		if (!pdfMode) {
			switch (settings.getContentFormat()) {
			case 2:
				section = (pageIndex == 0) ? 0 : (pageIndex - 1) / 2 + 1;
				break;
			// Other formats count regions section by section: with sections of 1, 2 and 2 regions,
			// page 3 falls in section 2. An invalid page gives -1.
			default:
				section = -1;
				if (isValidPage(pageIndex)) {
					ArrayList sections = getSections();
					int count = sections.size();
					
					int index = 0;
					// The label lets a match end both loops at once.
					search:
					for (int i = 0; i < count; i++) {
						int regionCount = ((PageLayout) sections.get(i)).getRegions().size();
						for (int j = 0; j < regionCount; j++, index++) {
							if (pageIndex == index) {
								section = i;
								break search;
							}
						}
					}
				}
				break;
			}
		}
		
		return section;
	}

	public ArrayList getSectionObjects(int section){
		PageLayout layout = getSection(section);
		return (layout != null) ? layout.getObjects() : null;
	}

	/**
	 * Collects the page of every anchor that matches both file and path, in section order and then
	 * anchor order; repeated pages are kept. With no manifest or no match, the list is empty.
	 */
	public ArrayList findAnchorPages(String file, String path) {
		ArrayList pageList = new ArrayList();
		
		if (hasManifest()) {
			ArrayList sections = manifest.getSheets().getSheets();
			if (sections != null) {
				int count = sections.size();
				for (int i = 0; i < count; i++) {
					ArrayList anchors = ((PageLayout) sections.get(i)).getAnchors();
					int anchorCount = anchors.size();
					for (int j = 0; j < anchorCount; j++) {
						Anchor anchor = (Anchor) anchors.get(j);
						if (anchor.getItemId().equals(file) && anchor.getRange().equals(path)) {
							pageList.add(Integer.valueOf(Integer.parseInt(anchor.getPage())));
						}
					}
				}
			}
		}
		
		return pageList;
	}

	/**
	 * Looks up itemId in the manifest's asset map. Without a manifest the result is null.
	 */
	public Manifest getEntry(String itemId){
		return hasManifest() ? (Manifest) manifest.getAssets().getAssets().get(itemId) : null;
	}

	public Stylesheet getManifestDefaults(){
		return hasManifest() ? manifest.getAssets().getDefaults() : null;
	}

	/**
	 * Finalizes both parsers and clears their static references, which every caller of getInstance
	 * shares.
	 */
	@Override
	public void finalize() {
		if (xmlParser != null) {
			xmlParser.finalize();
			xmlParser = null;
		}
		if (metadataParser != null) {
			metadataParser.finalize();
			metadataParser = null;
		}
	}
	
	/**
	 * The inverse of toSectionIndex: in pdfMode it returns the first single page of a spread or
	 * section, and otherwise the index unchanged. Format 2 gives max(2s-1, 0), so spread 2 starts
	 * at page 3 and spread 0 at page 0. Other formats add the region counts of the earlier
	 * sections, so with 1, 2 and 2 regions section 2 starts at page 3; an invalid section gives 0.
	 */
	public int toPageIndex(int pageIndex, boolean pdfMode) {
		int page = pageIndex;
		if (pdfMode) {
			switch (settings.getContentFormat()) {
			case 2:
				page = Math.max(pageIndex * 2 - 1, 0);
				break;
			default:
				page = 0;
				if (isValidSection(pageIndex)) {
					ArrayList sections = getSections();
					int count = sections.size();
					
					int index = 0;
					for (int i = 0; i < count; i++) {
						PageLayout section = (PageLayout) sections.get(i);
						if (pageIndex == i) {
							page = index;
							break;
						}
						int regionCount = section.getRegions().size();
						// Only sections before the target reach this line, so index ends as the
						// total region count before it.
						for (int j = 0; j < regionCount; j++) index++;
					}
				}
				break;
			}
		}
		
		return page;
	}

	public ArrayList getZooms(int section){
		PageLayout layout = getSection(section);
		return (layout != null) ? layout.getZooms() : null;
	}

	public DocumentInfo getBookInfo(){
		return hasManifest() ? manifest.getDocumentInfo() : null;
	}

	public ArrayList getSectionLinks(int section){
		PageLayout layout = getSection(section);
		return (layout != null) ? layout.getLinks() : null;
	}

	public ManifestIndex getManifestIndex(){
		return hasManifest() ? manifest.getAssets() : null;
	}

	/**
	 * Only the entry's first source is read.
	 */
	public TextConfig getTextConfig(String itemId) {
		TextConfig config = null;
		
		Manifest entry = getEntry(itemId);
		if (entry != null) {
			Section section = entry.getSource(0);
			if (section != null) {
				config = section.getTextConfig();
			}
		}
		
		return config;
	}

	public String getEditionName(){
		return hasEdition() ? edition.getName() : "";
	}

	/**
	 * Without pdfMode the result is the 1-based page number. In pdfMode, format 2 gives an empty
	 * string, and other formats list the 1-based numbers of the section's regions.
	 */
	public String getPageNumbers(int index, boolean pdfMode) {
		StringBuilder builder = new StringBuilder();
		
		if (!pdfMode) {
			builder.append(index + 1);
		} else {
			switch (settings.getContentFormat()) {
			case 2:
				break;
			default:
				if (isValidSection(index)) {
					ArrayList items = getSectionItems(index);
					int count = items.size();
					for (int i = 0; i < count; i++) {
						// The result is a comma-separated list such as "4,5". A page id not in
						// the page list shows as "0".
						builder.append(findPageIndexById(((Region) items.get(i)).getId()) + 1);
						if (i != count - 1) {
							builder.append(",");
						}
					}
				}
				break;
			}
		}
		
		return builder.toString();
	}

	/**
	 * Returns the first source's src, or null when the entry or that source is absent.
	 */
	public String getEntrySrc(String itemId) {
		String src = null;
		
		Manifest entry = getEntry(itemId);
		if (entry != null) {
			Section section = entry.getSource(0);
			if (section != null) {
				src = section.getSrc();
			}
		}
		
		return src;
	}

	public HashMap getSectionRectangles(int section){
		PageLayout layout = getSection(section);
		return (layout != null) ? layout.getRectangles() : null;
	}

	public int getPageScale(){
		return hasEdition() ? edition.getScale() : 0;
	}
	
	/**
	 * An invalid page gives an empty Rect rather than null. The Rect is new on each call, so
	 * callers may change it.
	 */
	public Rect getPageBounds(int pageIndex) {
		Rect bounds = new Rect();
		
		Region page = getPage(pageIndex);
		if (page != null) {
			bounds.set(page.getRect());
		}
		
		return bounds;
	}
	
	/**
	 * Only src, type, width and height are copied into new Sections. Edits to the copies
	 * leave the manifest unchanged.
	 */
	public ArrayList copyEntries(String itemId){
		ArrayList entries = new ArrayList();
		Manifest entry = getEntry(itemId);
		if (entry != null) {
			for (int i = 0; i < entry.getSources().size(); i++) {
				Section section = (Section) entry.getSources().get(i);
				if (section != null) {
					Section content = new Section();
					content.setSrc(section.getSrc());
					content.setType(section.getType());
					content.setWidth(section.getWidth());
					content.setHeight(section.getHeight());
					entries.add(content);
				}
			}
		}
		
		return entries;
	}

	public float getPageWidth(){
		return hasEdition() ? edition.getWidth() : 0.0f;
	}

	/**
	 * Returns the first flat page whose region id equals name. Empty ids are skipped, and no match
	 * gives -1.
	 */
	public int findPageIndexById(String name) {
		int pageIndex = -1;
		
		ArrayList pages = getPages();
		int pageCount = pages.size();
		for (int i = 0; i < pageCount; i++) {
			if (!TextUtils.isEmpty(((Region) pages.get(i)).getId())) {
				if (((Region) pages.get(i)).getId().equals(name)) {
					pageIndex = i;
					break;
				}
			}
		}
		
		return pageIndex;
	}
	
	/**
	 * An invalid section gives an empty Rect rather than null.
	 */
	public Rect getSectionBounds(int section){
		Rect bounds = new Rect();
		PageLayout layout = getSection(section);
		if(layout != null) {
			bounds.set(layout.getBounds());
		}
		
		return bounds;
	}

	public float getPageHeight(){
		return hasEdition() ? edition.getHeight() : 0.0f;
	}
	
	/**
	 * Reads the edition index from the given path as a plain file, with no decryption. Success
	 * replaces the edition and clears the cached entry list.
	 */
	public boolean loadIndex(String entryName){
		boolean result = false;
		if (FileUtils.exists(entryName)) {
			InputStream is = null;
			try {
				is = new BufferedInputStream(new FileInputStream(entryName));
				result = loadEdition(is);
			} catch (Exception e) {
			} finally {
				try {
					if (is != null) is.close();
				} catch (Exception e) {
				}
			}
		}
		
		return result;
	}

	public String[] getSectionInfo(int section){
		String[] info = null;
		if (isValidSection(section)) {
			PageLayout layout = getSection(section);
			// The array holds paper width, paper height and the zoom flag as text, or is null for an
			// invalid section.
			info = new String[] { layout.getPaperWidth(), layout.getPaperHeight(), layout.getControlZoom() };
		}
		
		return info;
	}
	
	/**
	 * The size depends only on where the spread falls. The first spread is single width, and so is
	 * the last when the page total is even. Every other spread is twice as wide, 594 against 297,
	 * at the same height. No section data is consulted.
	 */
	public Rect getPaperSize(int section){
		Rect bounds = new Rect();
		
		if (section == 0) {
			bounds.right = 297;
			bounds.bottom = 396;
		} else if (section == getPageCount(true) - 1) {
			if (getPageCount(false) % 2 == 0) {
				bounds.right = 297;
				bounds.bottom = 396;
			} else {
				bounds.right = 594;
				bounds.bottom = 396;
			}
		} else {
			bounds.right = 594;
			bounds.bottom = 396;
		}
		
		return bounds;
	}
	
	public String getFirstPageName(){
		return hasEdition() ? edition.getPage(0).getFileName() : "";
	}

	/**
	 * This synchronizes on the instance around the shared metadataParser.
	 */
	public synchronized PageDetail loadPageFile(String filePath) {
		PageDetail information = null;
		if (FileUtils.exists(filePath)) {
			InputStream is = null;
			try {
				is = new BufferedInputStream(new FileInputStream(filePath));
				information = parsePageDetail(is);
			} catch (Exception e) {
			} finally {
				try {
					if (is != null) is.close();
				} catch (Exception e) {
				}
			}
		}
		
		return information;
	}

	/**
	 * In format 2 it finds the entry with this id, loads its page file under the content path, and
	 * joins the page's image directory text directly to lv1_0_0.dx with no separator added. Other
	 * formats return the thumbnail of the page with that id. No match gives the empty string.
	 */
	public String getPageDxPath(String id){
		String path = "";
		
		if (settings.getContentFormat() == 2) {
			ArrayList issues = getIssueEntries();
			int pageCount = issues.size();
			for (int i = 0; i < pageCount; i++) {
				String entryId = ((IssueEntry) issues.get(i)).getId();
				if (!TextUtils.isEmpty(entryId)) {
					if (entryId.equals(id)) {
						String filePath = ((IssueEntry) issues.get(i)).getXmlPath();
						PageDetail information = loadPageFile(String.format("%s/%s", settings.getContentPath(), filePath));
						path = String.format("%slv1_0_0.dx", information.getLevelImages().getDirectory());
						break;
					}
				}
			}
		} else {
			int index = findPageIndexById(id);
			if (isValidPage(index)) path = getPage(index).getThumbnail();
		}
		
		return path;
	}

	/**
	 * Builds one article for each run of equal titles: an entry is added when its non-empty title
	 * differs from the last added title, keyed by the entry id. Entries with empty titles are
	 * skipped and do not end a run. Titles A, A, B, empty, B, A add entries 0, 2 and 5.
	 */
	public ArticleMap buildNavigation(){
		ArticleMap articles = new ArticleMap();
		
		// The starting value is the text "null", so a first page actually titled "null" is not
		// added.
		String title = "null";
		if (hasEdition()) {
			ArrayList pages = getIssueEntries();
			int pageCount = pages.size();
			for (int i = 0; i < pageCount; i++) {
				try {
					Article page = new Article();
					page.setOrder(((IssueEntry)pages.get(i)).getOrder());
					page.setSummary(((IssueEntry)pages.get(i)).getId());
					page.setTitle(((IssueEntry)pages.get(i)).getTitle());
					if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(page.getTitle())) {
						if (!title.equals(page.getTitle())) {
							articles.put(page.getSummary(), (Article) page.clone());
							title = page.getTitle();
						}
					}
				} catch (CloneNotSupportedException e) 	{
				}
			}
		}
		
		return articles;
	}

	/**
	 * Resolves the entry's XML path under the content path and parses it with no decryption and
	 * without the lock that loadPageFile takes. A missing file gives null.
	 */
	public PageDetail loadPageData(int index) {
		String filePath = String.format("%s/%s", settings.getContentPath(), ((IssueEntry) getIssueEntries().get(index)).getXmlPath());
		
		PageDetail detail = null;
		if (FileUtils.exists(filePath)) {
			InputStream is = null;
			
			try {
				is = new BufferedInputStream(new FileInputStream(filePath));
				detail = parsePageDetail(is);
			} catch (Exception e) {
			} finally {
				try {
					if (is != null) is.close();
				}catch (Exception e) {
				}
			}
		}
		return detail;
	}

	/**
	 * Returns null while no edition is loaded, so format 2 callers need loadIndex to have
	 * succeeded first.
	 */
	public ArrayList getIssueEntries(){
		if (hasEdition() && issueEntries == null) {
			issueEntries = edition.getPages();
		}
		
		return issueEntries;
	}

	/**
	 * Gives 0 for left, 1 for right, 2 for top and 3 for bottom, or -1 when no data for the
	 * current format is loaded. Format 2 recognises only left and treats every other value as 1.
	 * Other formats treat an unknown value as 0.
	 */
	public int getPageDirection(){
		int direction = -1;
		
		if (settings.getContentFormat() == 2) {
			if (hasEdition()) {
				direction = edition.getPageDirection().equals("left") ? 0 : 1;
			}
		} else {
			if (hasManifest()) {
				String value = manifest.getSheets().getDirection();
				direction = 0;
				if (!value.equals("left")) {
					if (value.equals("right")) {
						direction = 1;
					} else if (value.equals("top")) {
						direction = 2;
					} else if (value.equals("bottom")) {
						direction = 3;
					}
				}
			}
		}
		
		return direction;
	}
}
