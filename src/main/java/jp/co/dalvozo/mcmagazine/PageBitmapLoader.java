/*
 * Background loader for slide pages. It reads the requested slide's image from the content
 * directory under pathPrefix and decodes it into a bitmap. The bitmap is handed back through the
 * shared FloatWindowView's pendingBitmap, and PageBitmapReadyRunnable is posted to the view's
 * thread.
 */
package jp.co.dalvozo.mcmagazine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import jp.co.dalvozo.mcmagazine.issue.PageEntry;
import jp.co.dalvozo.mecl.MeCLController;

/**
 * Loads the page image straight from storage, decrypting through readEncryptedFile when cryptMode is
 * nonzero.
 */
class PageBitmapLoader implements Runnable {
	final FloatWindowView owner;

	PageBitmapLoader(FloatWindowView view) {
		owner = view;
	}

	@Override
	public void run() {
		int index;
		int width;
		int height;
		// Snapshots the request; width and height are not used for decoding and are only recorded
		// as the rendered size on success.
		synchronized (this) {
			index = owner.requestedIndex;
			width = owner.requestedWidth;
			height = owner.requestedHeight;
		}
		// A missing entry or path leaves bitmap null, yet currentPage is still set and the ready
		// runnable still posted.
		final PageEntry entry = owner.pageSet.getSlide(index);
		Bitmap bitmap = null;
		if (null != entry && null != entry.getPath()) {
			// E.g. content path /data/c, prefix book1 and entry path p/1.jpg give
			// /data/c/book1/p/1.jpg.
			final String path =
				String.format("%s/%s/%s", FloatWindowView.appState.getContentPath(),
						owner.pathPrefix, entry.getPath());
			InputStream inputStream = null;
			BitmapFactory.Options opts = null;
			final int cryptMode = MagazineLibrary.getInstance().getCryptMode();
			byte [] data = null;
			// Encrypted content is read fully into memory before the decode loop; if that runs out
			// of memory, data stays null, no stream is opened and no bitmap results.
			if (0 != cryptMode) {
				try {
					data = MeCLController.getInstance().readEncryptedFile(path, cryptMode);
				} catch (OutOfMemoryError e) {
					owner.pageChanging = true;
					if (null != owner.lowMemoryListener) {
						owner.lowMemoryListener.onLowMemory();
					}
				}
			}
			int sampleSize = 1;
			// On OutOfMemoryError retry once with a doubled sample size
			do {
				try {
					try {
						if (0 != cryptMode) {
							if (null != data) {
								inputStream = new BufferedInputStream(new ByteArrayInputStream(data));
							}
						} else {
							inputStream = new BufferedInputStream(new FileInputStream(path));
						}

						if (null != inputStream) {
							opts = new BitmapFactory.Options();
							opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
							// A sample size of 2 decodes at half width and height, using about a
							// quarter of the memory.
							opts.inSampleSize = sampleSize;
							bitmap = BitmapFactory.decodeStream(inputStream, null, opts);
						}
					} finally {
						if (null != inputStream) {
							inputStream.close();
						}
					}
				} catch (FileNotFoundException e) {
				} catch (IOException e) {
				} catch (OutOfMemoryError e) {
					// sampleSize only goes from 1 to 2; a second OutOfMemoryError gives up and reports
					// low memory.
					if (sampleSize < 2) {
						sampleSize *= 2;
						continue;
					} else {
						owner.pageChanging = true;
						if (null != owner.lowMemoryListener) {
							owner.lowMemoryListener.onLowMemory();
						}
					}
				}
				// Reached after a decode, a file error or the second OutOfMemoryError; only the
				// first OutOfMemoryError loops again through continue.
				break;
			} while (true);
		}
		// currentPage records the request even on failure, while the rendered size changes only
		// when a bitmap was decoded.
		owner.currentPage = index;
		if (null != bitmap) {
			owner.renderedWidth = width;
			owner.renderedHeight = height;
		}
		owner.pendingBitmap = bitmap;
		owner.post(new PageBitmapReadyRunnable(this));
	}
}
