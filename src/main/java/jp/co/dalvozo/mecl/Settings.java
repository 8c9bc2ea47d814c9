package jp.co.dalvozo.mecl;

/**
 * Holds the 63 layout values exchanged with MeCL as one flat int array. applySettings and toArray
 * must list the fields in the same order, because each value is identified only by its position.
 */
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
	 * Same conversion as setFontSize: 130 * 0.352778 * 1000 = 45861.14, truncated to 45861.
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

	public Settings(MeCL meCL) {
		int[] books = meCL.loadBookform();
		applySettings(books);
	}

	/**
	 * Copies the engine's array into the fields by position, in the order toArray writes them. An
	 * array with fewer than 63 entries throws ArrayIndexOutOfBoundsException partway through and
	 * leaves earlier fields already overwritten. Entries past index 62 are ignored.
	 */
	private void applySettings(int[] books) {
		int position = 0;
		layoutMode = books[position++];
		textDirection = books[position++];
		columnGap = books[position++];
		lineGap = books[position++];
		charSpacing = books[position++];
		wordSpacing = books[position++];
		rubySize = books[position++];
		rubyPosition = books[position++];
		kerning = books[position++];
		boldWeight = books[position++];
		italicSlant = books[position++];
		underlineStyle = books[position++];
		fontSize = books[position++];
		colorMode = books[position++];
		pageWidth = books[position++];
		marginTop = books[position++];
		marginBottom = books[position++];
		marginLeft = books[position++];
		marginRight = books[position++];
		paperWidth = books[position++];
		paperHeight = books[position++];
		lineCount = books[position++];
		startPage = books[position++];
		blendMode = books[position++];
		shadowMode = books[position++];
		outlineMode = books[position++];
		dotMode = books[position++];
		emphasisMode = books[position++];
		hyphenMode = books[position++];
		autoIndent = books[position++];
		justifyMode = books[position++];
		scrollMode = books[position++];
		zoomMode = books[position++];
		pageOrientation = books[position++];
		pageCount = books[position++];
		cursorPos = books[position++];
		backColor = books[position++];
		frameColor = books[position++];
		selectionStart = books[position++];
		selectionEnd = books[position++];
		maxWidth = books[position++];
		maxHeight = books[position++];
		bufferWidth = books[position++];
		bufferHeight = books[position++];
		clipHeight = books[position++];
		printMode = books[position++];
		printQuality = books[position++];
		printCopies = books[position++];
		inkMode = books[position++];
		paperType = books[position++];
		autoRotate = books[position++];
		gridEnabled = books[position++];
		snapEnabled = books[position++];
		rubyOffset = books[position++];
		sortMode = books[position++];
		wrapMode = books[position++];
		hyphenRule = books[position++];
		dictMode = books[position++];
		searchMode = books[position++];
		cacheSize = books[position++];
		verbose = books[position++];
		threadCount = books[position++];
		timeout = books[position++];
	}

	/**
	 * Scales the size and truncates it. setFontSize passes font_size * 10, so a font_size of 13
	 * becomes 130 and then 45861, which equals the field's default.
	 */
	public void setFontSize(int size) {
		fontSize = (int)((double)size * 0.352778 * 1000);
	}

	/**
	 * Order must stay identical to applySettings, so that a load followed by a write-back keeps
	 * every value in its own slot.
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

	public int getColumnGap() {
		return columnGap;
	}

	public void setColumnGap(int columnGap) {
		this.columnGap = columnGap;
	}

	public int getRubyOffset() {
		return rubyOffset;
	}

	public void setRubyOffset(int rubyOffset) {
		this.rubyOffset = rubyOffset;
	}
}
