/*
 * Java wrapper over the native library mecl, which keeps a document behind an int handle. Static
 * helpers work on files and IDs. Instances move through states: the constructor opens the root
 * path and checks the shop ID, initializeDoc sets the display size (state 1), setTargetContent
 * selects content (2), and a composition call lays out a sheet (3). Many public methods check the
 * state they need and throw IllegalStateException when called too early. The synchronized calls
 * share one static lock across all instances and the static helpers, and release frees the handle
 * and returns to state 0.
 */
package jp.co.dalvozo.mecl;

import android.content.res.AssetManager;
import android.graphics.Rect;
import android.util.Log;

import java.io.FileNotFoundException;
import java.security.InvalidKeyException;

public class MeCL {
	/**
	 * Static, so a synchronized call on one document blocks synchronized calls on any other and on
	 * the static helpers.
	 */
	static Object lock = new Object();
	
	static{
		// Runs once when the class is first used; the library must be loaded before
		// nativeClassInit or any other native method runs.
		System.loadLibrary("mecl");
		nativeClassInit();
	}

	private native static void nativeClassInit();
	private native static void nativeFinalizeClass();
	private native static int nativeDecodeFileToFile(String sourcePath, String outPath, int offset);
	private native static byte[] nativeGetEncryptFileBytes(String sourcePath, int offset);
	private native static String nativeEncodeMCMagazineUID(String moaId);
	
	public static void finalizeClass(){
		synchronized (lock) {
			nativeFinalizeClass();
		}
	}
	
	public static int decodeFileToFile(String sourcePath, String outPath, int offset){
		synchronized (lock) {
			return nativeDecodeFileToFile(sourcePath, outPath, offset);
		}
	}

	public static byte[] getEncryptFileBytes(String sourcePath, int offset){
		synchronized (lock){
			return nativeGetEncryptFileBytes(sourcePath, offset);
		}
	}
	
	public static String encodeMCMagazineUID(String moaId){
		synchronized (lock){
			return nativeEncodeMCMagazineUID(moaId);
		}
		
	}

	/**
	 * initializeDoc and updateDisplaySize set the area to the display size; updateAreaSize can
	 * later change the area alone.
	 */
	private int areaWidth;
	private int areaHeight;
	/**
	 * Native document handle; it is 0 before the constructor assigns it and after release.
	 */
	private int handle;
	private String targetContent;
	private int sheetNo;
	/**
	 * Output buffer that each composition call fills; the same array is handed to every
	 * ContentTable built by this instance.
	 */
	private int[] layoutBuffer;
	private boolean debugMode;
	// 0: created, 1: document initialized, 2: content set, 3: composed
	private int state;
	private int initMode;

	private int docMode;
	private int displayWidth;
	private int displayHeight;
	
	/**
	 * Changes the display and area size together. An unchanged size returns at once without
	 * checking state, while a change before initializeDoc throws; for example, going from 800x600
	 * to 600x800 in state 1 stores both sizes and passes them to the native side.
	 */
	public void updateDisplaySize(int width, int height){
        if (displayWidth != width || displayHeight != height) {
            synchronized (lock) {
                if (state < 1) {
                    throw new IllegalStateException(String.format("state = " + state));
                }
                displayWidth = width;
                areaWidth = width;
                displayHeight = height;
                areaHeight = height;
		
                nativeUpdateDisplaySize(handle, displayWidth, displayHeight);
            }
        }
	}
	
	/**
	 * Opens the native document at rootPath with the given resource paths and verifies shopId,
	 * leaving the state at 0. width, height and mode are only stored, so initializeDoc must still
	 * run. A failed shop check throws InvalidKeyException after the handle has been assigned.
	 */
	public MeCL(final String rootPath, final AssetManager mgr,
            int width, int height, int mode, int rootMode, final String shopId,
            final String fontPath, final String hyphenPath, final String gaijiPath,
            final String imagePath, final String wpagePath, final String anchorPath)
					throws InvalidKeyException {
        handle = 0;
        targetContent = null;
        sheetNo = -1;
        layoutBuffer = new int[13];

        debugMode = true;
        initMode = -1;
        state = 0;

        displayWidth = width;
        displayHeight = height;
        docMode = mode;
        initMode = 0;
		handle = nativeInitializeRootPath(
                rootPath, mgr, initMode, 1, rootMode, fontPath, hyphenPath,
				gaijiPath, imagePath, wpagePath, anchorPath);
		if (nativeCheckShopId(handle, shopId) != 0) {
			throw new InvalidKeyException();
		}
	}

	/**
	 * Always throws. It fetches five status ints for the handle and reports the first three in hex
	 * and the last two in decimal, as in "error status: 0x1A,0x0,0x3,5,2".
	 */
	private void throwDetailError() {
		int[] status = nativeGetDetailErrStatus(handle);
		throw new IllegalStateException(String.format("error status: 0x%X,0x%X,0x%X,%d,%d",
				status[0], status[1], status[2], status[3], status[4]));
	}

	/**
	 * Lays out one sheet into layoutBuffer, wraps the result in a ContentTable and moves to state
	 * 3. A sheet number below 1 means the last sheet, so with 12 sheets an argument of 0 composes
	 * sheet 12.
	 */
	public ContentTable compositionBySheetNo(int sheetNo){
		synchronized (lock) {
			if (state < 2) {
				throw new IllegalStateException(String.format("state = " + state));
			}
			
			if (sheetNo < 1) {
				sheetNo = nativeGetSheetCount(handle);
			}

			int errCode = nativeCompositionBySheetNo(handle, sheetNo, layoutBuffer);
			// on -2, retry with the last sheet
			if (errCode == 0xFFFFFFFE)
			{
				sheetNo = nativeGetSheetCount(handle);
				errCode = nativeCompositionBySheetNo(handle, sheetNo, layoutBuffer);
			}

			// Recorded before the error check, so a failed composition still updates the current
			// sheet number.
			this.sheetNo = sheetNo;
			if(errCode !=0){
				throwDetailError();
			}
			ContentTable table = new ContentTable(this, layoutBuffer, errCode);
			state = 3;
			return table;
		}
	}

	public int getSheetCount() {
		synchronized (lock) {
			return nativeGetSheetCount(handle);
		}
	}

	
	/**
	 * Composes the sheet that holds a given text number, treating negative positions as 0. The
	 * nested compositionBySheetNo call takes the same lock again and sets state 3 itself.
	 */
	public ContentTable compositionByTextNo(int position) {
		synchronized (lock) {
			if (state < 2) {
				throw new IllegalStateException(String.format("state = " + state));
			}

			if (position < 0) {
				position = 0;
			}

			int sheetNo = nativeGetSheetNoFromTextNo(handle, position);
			// Sheet numbers start at 1, so a smaller result is treated as a failure.
			if (sheetNo < 1) {
				throwDetailError();
			}
			ContentTable table = compositionBySheetNo(sheetNo);
			state = 3;
			return table;

		}
	}
	
    public void setBookform(Settings settings) {
		synchronized (lock) {
			if (state < 1) {
				throw new IllegalStateException(String.format("state = " + state));
			}
			nativeSetBookform(handle, settings.toArray());
		}
	}

	int[] loadBookform() {
		return nativeLoadBookform(handle);
	}
			
	public String getTextRangeStr(int startPosition, int validLength){
		synchronized (lock) {
			return nativeGetTextRangeStr(handle, startPosition, validLength);
		}
	}
	/**
	 * Needs a composed sheet (state 3). The native call fills a three-int buffer, and AnchorInfo
	 * keeps the first two ints as the page number and offset; a null target gives null instead of
	 * an AnchorInfo.
	 */
	public AnchorInfo getAnchorInfo(int sheetNo, int anchorIndex) {
		synchronized (lock) {
			if (state < 3) {
				throw new IllegalStateException(String.format("state = " + state));
			}
			int[] sizePosIndices = new int[3];
			String target = nativeGetAnchorInfo(handle, sheetNo, anchorIndex, sizePosIndices);
            return (target == null) ? null : new AnchorInfo(target, sizePosIndices);
		}
	}

	/**
	 * Frees the native document; afterwards handle and state are 0, so methods that check state
	 * throw as they did before initializeDoc.
	 */
	public void release() {
		synchronized (lock) {
			nativeRelease(handle);
			handle = 0;
			state = 0;
		}
	}

	/**
	 * A first call in state 0 stores the sizes and mode, initializes the native document and moves
	 * to state 1; a nonzero native status throws, so any value that is returned is 0. Later calls
	 * only resize through updateDisplaySize and ignore mode.
	 */
	public int initializeDoc(int width, int height, int mode) {
        int errStatus = 0;
		synchronized (lock) {
			if (state == 0) {
	            displayWidth = width;
	            areaWidth = width;
	            displayHeight = height;
	            areaHeight = height;
                docMode = mode;
				errStatus = nativeInitializeDoc(handle, displayWidth, displayHeight, docMode);
				if (errStatus != 0) {
					throw new IllegalStateException(String.format("state = "
							+ state));
				}
                state = 1;
            }
            else
            {
                updateDisplaySize(width, height);
            }
		}
		return errStatus;
	}

	int createLineInfo(int anchorIndex, int[] sizePosIndices){
		return nativeCreateLineInfo(handle, anchorIndex, sizePosIndices);
	}

	int createRectInfo(int anchorIndex, int[] sizePosIndices) {
		return nativeCreateRectInfo(handle, anchorIndex, sizePosIndices);
	}

	int createGaijiInfo(int anchorIndex, int[] sizePosIndices) {
		return nativeCreateGaijiInfo(handle, anchorIndex, sizePosIndices);
	}
	
	int createBgInfo(int anchorIndex, int[] sizePosIndices) {
		return nativeCreateBgInfo(handle, anchorIndex, sizePosIndices);
	}
	
	int createWPageInfo(int[] sizePosIndices) {
		return nativeCreateWPageInfo(handle, sizePosIndices);
	}
	
	int createImgInfo(int[] sizePosIndices) {
		return nativeCreateImgInfo(handle, sizePosIndices);
	}

	public int sizeThatFits(int minWidth, int minHeight, int maxWidth, int maxHeight, int offset, int[] sizePosIndices) {
		synchronized (lock) {
			return nativeSizeThatFits(handle, minWidth, minHeight, maxWidth, maxHeight, offset, sizePosIndices);
		}
	}

	/**
	 * Changes only the layout area; as in updateDisplaySize, an unchanged size returns without the
	 * state check.
	 */
	public void updateAreaSize(int newAreaWidth, int newAreaHeight) {
        if (newAreaWidth != areaWidth || newAreaHeight != areaHeight) {
            synchronized (lock) {
				if (state < 1) {
					throw new IllegalStateException(String.format("state = " + state));
				}

                areaWidth = newAreaWidth;
                areaHeight = newAreaHeight;
                nativeUpdateAreaSize(handle, areaWidth, areaHeight);
			}
		}
	}
	

	/**
	 * Needs state 3. The options go to the native search, detailedInformationList receives its
	 * details, and the native return value is passed back as it is.
	 */
	public int searchFullText(String word, int[] options, int[] detailedInformationList) {
		synchronized (lock) {
			if (state < 3) {
				throw new IllegalStateException(String.format("state = " + state));
			}
			
			return nativeSearchFullText(handle, word, options, detailedInformationList);
		}
	}

	// entries are packed as three ints each
	int rasterizeChar(int charIndex, int[] indices, RasterEntry[] entries, boolean enabled) {
		synchronized (lock) {
			int[] packed = null;
			if (entries != null) {
				// Two entries a and b become {a.first, a.second, a.third, b.first, b.second,
				// b.third}; null entries pass null through.
				packed = new int[entries.length * 3];
				for (int n = 0; n < entries.length; n++) {
					packed[n * 3] = entries[n].first;
					packed[n * 3 + 1] = entries[n].second;
					packed[n * 3 + 2] = entries[n].third;
				}
			}
			return nativeRasterizeChar(handle, charIndex, indices, packed, enabled ? 1 : 0);
		}
	}

	int getGaijiImage(String content, String name, byte[] buffer) {
		int ret;
		if (debugMode) {
			Log.i("MeCL", "test content=" + content);
			// Drops the last path segment, so "books/a/page.dat" gives "books/a"; content without
			// a slash makes substring throw StringIndexOutOfBoundsException.
			String path = content.substring(0, content.lastIndexOf("/"));
			Log.i("MeCL", "test path=" + path);
			Log.i("MeCL", "test name=" + name);
			ret = nativeGetGaijiImageMag(handle, path, name, buffer);
			Log.i("MeCL", "test ret=" + ret);
		} else {
			ret = nativeGetGaijiImage(handle, content, name, buffer);
		}
		return ret;
	}

    /**
     * Maps two touch points to a text range and returns its bounding rectangles; it needs state 3.
     * indices must hold at least two ints and receives the ordered start and end text numbers;
     * str, if given, receives the range text in str[0].
     */
    public Rect[] getDisplayRange(int f1_x, int f1_y, int f2_x, int f2_y, String[] str, int[] indices) {
		synchronized (lock) {
			if (state < 3) {
				throw new IllegalStateException(String.format("state = " + state));
			}

			indices[0] = nativeTextNoFromPos(handle, f1_x, f1_y);
			indices[1] = nativeTextNoFromPos(handle, f2_x, f2_y);

			Rect[] rects = null;

			// A -1 from either point means there is no range, so rects stays null and is returned.
			if (indices[0] != -1 && indices[1] != -1) {
				if (indices[0] > indices[1]) {
					int swap = indices[0];
					indices[0] = indices[1];
					indices[1] = swap;
				}

				// The range runs from the first point's text number for as many characters as reach
				// the second one's, both included.
				int length = indices[1] - indices[0] + 1;

				// This first pass with a null list only counts the rectangles, so the array can be
				// sized before the second pass fills it.
				int count = nativeGetTextRangeRect(handle, indices[0], length, null);

				if (count < 1) {
					return null;
				}

				// Each rectangle takes four ints in left, top, right, bottom order, so 3
				// rectangles need 12.
				int[] coords = new int[count * 4];
				nativeGetTextRangeRect(handle, indices[0], length, coords);

				int p = 0;
				rects = new Rect[count];
				for (int i = 0; i < count; ++i) {
					int left = coords[p++];
					int top = coords[p++];
					int right = coords[p++];
					int bottom = coords[p++];
					rects[i] = new Rect(left, top, right, bottom);
				}

				if (str != null) {
					str[0] = nativeGetTextRangeStr(handle, indices[0], length);
					if (str[0] == null) {
						str[0] = new String("");
					}
				}
			}

			return rects;
		}
    }
    
	public int[] getViewerOverrideValue(String listId, String keyId) {
		return nativeGetViewerOverrideValue(handle, listId, keyId);
	}

	private native int nativeInitializeRootPath(
			String path, AssetManager mgr, int offset, int rootPathMode, int option,
			String font, String dict, String gaiji, String image, String wpage, String anchor);
	
	private native int[] nativeLoadBookform(int handle);

	private native int nativeSetBookform(int handle, int[] settings);

	
	private native int nativeSizeThatFits(int handle, int x, int y, int width, int height,
			int offset, int[] indices);

	
	private native int nativeCompositionBySheetNo(int handle, int sheetNo, int[] indices);
	
	
	private native int nativeGetSheetCount(int handle);

	private native int nativeGetSheetNoFromTextNo(int handle, int textNo);
	
	private native int nativeCreateLineInfo(int handle, int indexedTI, int[] indices);
	

	private native int nativeCreateImgInfo(int handle, int[] indices);
	
	private native int nativeCreateRectInfo(int handle, int indexedRI, int[] indices);
	
	private native int nativeCreateGaijiInfo(int handle, int indexedGI, int[] sizePosIndices);

	private native int nativeCreateBgInfo(int handle, int indexedBI, int[] sizePosIndices);
	
	private native int nativeCreateWPageInfo(int handle, int[] sizePosIndices);
	
	private native void nativeUpdateDisplaySize(int handle, int displayWidth, int displayHeight);
	
	private native void nativeUpdateAreaSize(int handle, int areaWidth, int areaHeight);
	
	private native int[] nativeGetViewerOverrideValue(int handle, String listId, String keyId);
	
	private native int nativeInitializeDoc(int handle, int displayWidth, int displayHeight, int mode);

	private native int nativeSearchFullText(int handle, String word, int[] options,
			int[] detailedInformationList);
	private native String nativeGetTextRangeStr(int handle, int rangeTindexed, int rangeTLength);
	private native int nativeGetTextRangeRect(int handle, int rangeTindexed, int rangeTLength,
			int[] pList);

	private native int nativeCheckShopId(int handle, String sysShopId);
	
	private native String nativeGetAnchorInfo(int handle, int sheetNo, int sheetPos, int[] pos);
	
	private native int[] nativeGetDetailErrStatus(int handle);
	
    private native int nativeTextNoFromPos(int handle, int x, int y);
    private native int nativeSetTargetContentMag(int handle, String bookId);
	private native void nativeRelease(int handle);

	private native int nativeRasterizeChar(int handle, int charTindexed, int[] gTIndices, int[] entries, int options);

	private native int nativeGetGaijiImage(int handle, String content, String name, byte[] buffer);

	private native int nativeGetGaijiImageMag(int handle, String path, String name, byte[] buffer);

	private native String nativeGetGaijiFileName(int handle, int sheetNo, int anchorPos);
	
	private native String nativeGetCapString(int handle, int anchorPos);

	private native String nativeGetImgFileName(int handle, int anchorPos);

	private native String nativeGetWPageFileName(int handle, int anchorPos);

	private native String nativeGetWPageFileName2(int handle, int anchorPos);
	
	/**
	 * Selects the content to show; it needs state 1 or later and moves to state 2 on success.
	 * Calling it again after composition drops the state from 3 to 2, so anchor, search and range
	 * queries throw until the next composition.
	 */
	public void setTargetContent(String conId) throws FileNotFoundException {
		synchronized (lock) {
			if (state == 0) {
				throw new IllegalStateException(String.format("state = " + state));
			}
			targetContent = conId;
		    // targetContent is stored before this check, so a failed call still changes what
		    // getTargetContent returns while the state stays the same.
		    if (nativeSetTargetContentMag(handle, targetContent) != 0) {
		    	throw new FileNotFoundException();
			}
		    state = 2;
		}
	}

	String getTargetContent() {
		return targetContent;
	}

	String getImgFileName(int anchorPos) {
		return nativeGetImgFileName(handle, anchorPos);
	}

	String getCapString(int anchorPos) {
		return nativeGetCapString(handle, anchorPos);
	}

	String getWPageFileName(int anchorPos) {
		return nativeGetWPageFileName(handle, anchorPos);
	}

	String getGaijiFileName(int sheetNo, int anchorPos) {
		return nativeGetGaijiFileName(handle, sheetNo, anchorPos);
	}

	String getWPageFileName2(int anchorPos) {
		return nativeGetWPageFileName2(handle, anchorPos);
	}
	
}
