/*
 * Mirrors the engine's layout parameters as 63 int fields in one fixed order. The constructor
 * fetches the engine's array with loadBookform and applySettings assigns it field by field, so
 * every field initializer below is replaced on construction. toArray emits the same order, and
 * MeCLController hands the whole object back to the engine through setBookform after changes. Only
 * font size, column gap and ruby offset have setters; the last two are what MeCLController
 * snapshots into its Direction objects to detect when a relayout is needed.
 */
package jp.co.dalvozo.mecl;

public class Settings {
	private int layoutMode = 0;
	private int textDirection = 1;
	private int columnGap = 1;
	private int lineGap = 1;
	private int charSpacing = 1;
	private int wordSpacing = 1;
	private int rubySize = 1;
	private int rubyPosition = 1;
	private int kerning = 1;
	private int boldWeight = 1;
	private int italicSlant = 1;
	private int underlineStyle = 1;
	/**
	 * 130 * 0.352778 * 1000 is 45861.14 in double arithmetic, truncated to 45861 by the cast.
	 */
	private int fontSize = (int)(130 * 0.352778 * 1000);

	private int colorMode = 0;
	private int pageWidth = 10000;
	private int marginTop = 17000;
	private int marginBottom = 17000;
	private int marginLeft = 20000;
	private int marginRight = 20000;
	private int paperWidth = 20000;
	private int paperHeight = 20000;
	private int lineCount = 25;
	private int startPage = 0;

	private int blendMode = 1;
	private int shadowMode = 1;
	private int outlineMode = 1;
	private int dotMode = 1;
	private int emphasisMode = 1;
	private int hyphenMode = 1;
	private int autoIndent = 1;
	private int justifyMode = 1;

	private int scrollMode = 0;
	private int zoomMode = 0;
	private int pageOrientation = 1;
	private int pageCount = 2;
	private int cursorPos = 0;
	private int backColor = 0x6E3E;
	private int frameColor = 0x6E3E;
	private int selectionStart = 0;
	private int selectionEnd = 0;
	private int maxWidth = 10000;
	private int maxHeight = 30000;
	private int bufferWidth = 30000;
	private int bufferHeight = 30000;
	private int clipHeight = 30000;

	private int printMode = 0;
	private int printQuality = 0;
	private int printCopies = 0;
	private int inkMode = 0;
	private int paperType = 0;
	private int autoRotate = 1;
	private int gridEnabled = 1;
	private int snapEnabled = 1;

	private int rubyOffset = 1;
	private int sortMode = 1;
	private int wrapMode = 1;
	private int hyphenRule = 1;
	private int dictMode = 1;
	private int searchMode = 1;
	private int cacheSize = 1;
	private int verbose = 0;
	private int threadCount = 1;
	private int timeout = 2;

	/**
	 * A null or too short array from loadBookform makes applySettings throw, leaving no Settings
	 * object.
	 */
	public Settings(MeCL meCL) {
		int[] bookform = meCL.loadBookform();
		applySettings(bookform);
	}

	/**
	 * Reads positions 0 to 62 in declaration order; the array needs at least 63 entries and any
	 * beyond are ignored. A field added here must take the same slot in toArray, or values shift
	 * for every later field.
	 */
	private void applySettings(int[] bookform) {
		int position = 0;
		layoutMode = bookform[position++];
		textDirection = bookform[position++];
		columnGap = bookform[position++];
		lineGap = bookform[position++];
		charSpacing = bookform[position++];
		wordSpacing = bookform[position++];
		rubySize = bookform[position++];
		rubyPosition = bookform[position++];
		kerning = bookform[position++];
		boldWeight = bookform[position++];
		italicSlant = bookform[position++];
		underlineStyle = bookform[position++];
		fontSize = bookform[position++];
		colorMode = bookform[position++];
		pageWidth = bookform[position++];
		marginTop = bookform[position++];
		marginBottom = bookform[position++];
		marginLeft = bookform[position++];
		marginRight = bookform[position++];
		paperWidth = bookform[position++];
		paperHeight = bookform[position++];
		lineCount = bookform[position++];
		startPage = bookform[position++];
		blendMode = bookform[position++];
		shadowMode = bookform[position++];
		outlineMode = bookform[position++];
		dotMode = bookform[position++];
		emphasisMode = bookform[position++];
		hyphenMode = bookform[position++];
		autoIndent = bookform[position++];
		justifyMode = bookform[position++];
		scrollMode = bookform[position++];
		zoomMode = bookform[position++];
		pageOrientation = bookform[position++];
		pageCount = bookform[position++];
		cursorPos = bookform[position++];
		backColor = bookform[position++];
		frameColor = bookform[position++];
		selectionStart = bookform[position++];
		selectionEnd = bookform[position++];
		maxWidth = bookform[position++];
		maxHeight = bookform[position++];
		bufferWidth = bookform[position++];
		bufferHeight = bookform[position++];
		clipHeight = bookform[position++];
		printMode = bookform[position++];
		printQuality = bookform[position++];
		printCopies = bookform[position++];
		inkMode = bookform[position++];
		paperType = bookform[position++];
		autoRotate = bookform[position++];
		gridEnabled = bookform[position++];
		snapEnabled = bookform[position++];
		rubyOffset = bookform[position++];
		sortMode = bookform[position++];
		wrapMode = bookform[position++];
		hyphenRule = bookform[position++];
		dictMode = bookform[position++];
		searchMode = bookform[position++];
		cacheSize = bookform[position++];
		verbose = bookform[position++];
		threadCount = bookform[position++];
		timeout = bookform[position++];
	}

	/**
	 * Scales the size and truncates it. MeCLController.setFontSize passes font_size * 10, so a
	 * font_size of 13 becomes 130 and then 45861, which equals the field's default.
	 */
	public void setFontSize(int size) {
		fontSize = (int)(size * 0.352778 * 1000);
	}

	/**
	 * Same 63-value order as applySettings, so applySettings(toArray()) leaves every field
	 * unchanged.
	 */
	int[] toArray() {
		return new int[] {
				layoutMode, textDirection, columnGap, lineGap, charSpacing, wordSpacing,
				rubySize, rubyPosition, kerning, boldWeight, italicSlant, underlineStyle,
				fontSize, colorMode, pageWidth, marginTop, marginBottom, marginLeft,
				marginRight, paperWidth, paperHeight, lineCount, startPage, blendMode,
				shadowMode, outlineMode, dotMode, emphasisMode, hyphenMode, autoIndent,
				justifyMode, scrollMode, zoomMode, pageOrientation, pageCount, cursorPos,
				backColor, frameColor, selectionStart, selectionEnd, maxWidth, maxHeight,
				bufferWidth, bufferHeight, clipHeight, printMode, printQuality, printCopies,
				inkMode, paperType, autoRotate, gridEnabled, snapEnabled, rubyOffset,
				sortMode, wrapMode, hyphenRule, dictMode, searchMode, cacheSize,
				verbose, threadCount, timeout
		};
	}

	/**
	 * Position 2 of the array; MeCLController copies it into Direction.direction.
	 */
	public int getColumnGap() {
		return columnGap;
	}

	/**
	 * MeCLController sets this from a font override or a saved snapshot and then pushes the whole
	 * object via setBookform.
	 */
	public void setColumnGap(int columnGap) {
		this.columnGap = columnGap;
	}

	/**
	 * Position 53 of the array; MeCLController copies it into Direction.ruby.
	 */
	public int getRubyOffset() {
		return rubyOffset;
	}

	public void setRubyOffset(int rubyOffset) {
		this.rubyOffset = rubyOffset;
	}
}
