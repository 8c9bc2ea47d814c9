package jp.co.dalvozo.mcmagazine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import java.security.InvalidKeyException;

import jp.co.dalvozo.mecl.AnchorInfo;
import jp.co.dalvozo.mecl.ContentTable;
import jp.co.dalvozo.mecl.MeCLController;
import jp.co.dalvozo.mecl.TextConfig;

/**
 * Process-wide renderer of MeCL text contents, over MeCLController. The float window also locks
 * on the instance while it loads and renders. The engine is created on the first load, search or
 * measure; a refused licence (InvalidKeyException from the MeCL constructor) leaves it uncreated,
 * so every later call asks again and the answers stay empty.
 */
class PageRenderer {
	private static PageRenderer instance;

	private int width;
	private int height;
	private int dpi;
	// ReaderSettings.getRenderOptions: the character size, then the font type.
	private int[] options;
	private boolean ready;
	private String openedPath;

	static synchronized PageRenderer getInstance() {
		if (instance == null) {
			instance = new PageRenderer();
		}
		return instance;
	}

	void initialize(int width, int height, int dpi) {
		this.width = width;
		this.height = height;
		this.dpi = dpi;
	}

	void setRenderOptions(int[] options) {
		this.options = options;
		if (ready) {
			MeCLController.getInstance().setFontSize(options[0]);
		}
	}

	/**
	 * Creates the engine over the content folder with the text resources.
	 */
	private MeCLController engine() throws InvalidKeyException {
		MeCLController controller = MeCLController.getInstance();
		if (!ready) {
			ready = controller.initialize(AppSettings.getInstance().getContentPath(), width, height, 0, dpi,
					MagazineLibrary.getInstance().getManifestDefaults().getTextConfig());
			if (ready && options != null) {
				controller.setFontSize(options[0]);
			}
		}
		return controller;
	}

	private MeCLController open(String path, TextConfig config, int width, int height, boolean reload)
			throws InvalidKeyException {
		MeCLController controller = engine();
		if (reload || !path.equals(openedPath)) {
			controller.openFile(path, width, height, config);
			openedPath = path;
		}
		return controller;
	}

	/**
	 * Opens the entry's text afresh and composes the sheet holding text position page.
	 */
	ContentTable loadPage(String bookId, int width, int height, int page) throws InvalidKeyException {
		MagazineLibrary library = MagazineLibrary.getInstance();
		return open(library.getEntrySrc(bookId), library.getTextConfig(bookId), width, height, true)
				.getPage(page);
	}

	/**
	 * Composes sheet page of the entry's text, opening it only when another text is open.
	 */
	ContentTable loadPageFromCache(String bookId, int width, int height, int page)
			throws InvalidKeyException {
		MagazineLibrary library = MagazineLibrary.getInstance();
		return open(library.getEntrySrc(bookId), library.getTextConfig(bookId), width, height, false)
				.getLayout(page);
	}

	Bitmap renderBitmap(ContentTable table, int width, int height) {
		MeCLController controller = MeCLController.getInstance();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		controller.drawLines(canvas, table);
		controller.drawRects(canvas, table);
		controller.drawImages(canvas, table);
		return bitmap;
	}

	/**
	 * Measures the text at path within minWidth..maxWidth by minHeight..maxHeight into size.
	 * Returns 0 on success; any other value (-1 when the engine is refused) leaves size unset.
	 */
	int queryLayout(String path, int minWidth, int minHeight, int maxWidth, int maxHeight, int offset,
			int[] size) {
		try {
			return open(path, MagazineLibrary.getInstance().getManifestDefaults().getTextConfig(),
					maxWidth, maxHeight, false)
					.queryLayout(minWidth, minHeight, maxWidth, maxHeight, offset, size);
		} catch (InvalidKeyException e) {
			return -1;
		}
	}

	/**
	 * Searches the text at path; null when nothing is found.
	 */
	SearchHit[] findSearchResults(String path, String query) throws InvalidKeyException {
		MeCLController controller = open(path,
				MagazineLibrary.getInstance().getManifestDefaults().getTextConfig(), width, height, true);
		if (controller.getLayout(0) == null) {
			return null;
		}
		// The first call counts the hits, the second fills a start and an end per hit.
		int count = controller.searchFullText(query, null, null);
		if (count < 1) {
			return null;
		}
		int[] positions = new int[count * 2];
		controller.searchFullText(query, null, positions);
		SearchHit[] hits = new SearchHit[count];
		for (int i = 0; i < count; i++) {
			hits[i] = new SearchHit(positions[i * 2], positions[i * 2 + 1]);
		}
		return hits;
	}

	String getPageText(int start, int end) {
		return MeCLController.getInstance().getText(start, end);
	}

	AnchorInfo getCharInfo(int x, int y) {
		return MeCLController.getInstance().getCharInfo(x, y);
	}

	Rect[] findTextRects(int startX, int startY, int endX, int endY, String[] text, int[] positions) {
		return MeCLController.getInstance().getCharRects(startX, startY, endX, endY, text, positions);
	}

	/**
	 * The writing direction of the open text (1 lays the selection ends out vertically).
	 */
	int getDirection() {
		return MeCLController.getInstance().getDirection();
	}

	/**
	 * The number of sheets of the open text.
	 */
	int getSheetCount() {
		return MeCLController.getInstance().getPageCount();
	}

	/**
	 * Forgets the open text, so the next load opens it again.
	 */
	void release() {
		openedPath = null;
	}

	@Override
	public void finalize() {
		if (ready) {
			MeCLController.getInstance().close();
			ready = false;
		}
		openedPath = null;
	}
}
