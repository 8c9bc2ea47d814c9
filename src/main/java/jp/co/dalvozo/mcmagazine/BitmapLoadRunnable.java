/*
 * Background step of page rendering. It snapshots the requested index and size from the shared
 * FloatWindowView and loads the page layout through PageRenderer: a fresh layout for a redraw,
 * otherwise the cached one. It then checks that every linked file has been downloaded and renders
 * a bitmap. Results are written back into the view's fields and the bitmap is handed over through
 * pendingBitmap. BitmapLoadDoneRunnable is posted to the view's thread even when the view was
 * released or nothing was rendered, and the load itself holds the PageRenderer singleton's lock.
 */
package jp.co.dalvozo.mcmagazine;

import android.graphics.Bitmap;

import java.security.InvalidKeyException;

import jp.co.dalvozo.mecl.BitmapItem;

class BitmapLoadRunnable implements Runnable {
	final FloatWindowView owner;

	BitmapLoadRunnable(FloatWindowView view) {
		owner = view;
	}

	@Override
	public void run() {
		int requestedIndex, requestedWidth, requestedHeight;
		boolean needsRedraw;
		// Copies the request once and consumes the needsRedraw flag, so the rest of the load works
		// on one consistent snapshot even if the view changes those fields meanwhile.
		synchronized (this) {
			requestedIndex = owner.requestedIndex;
			requestedWidth = owner.requestedWidth;
			requestedHeight = owner.requestedHeight;
			needsRedraw = owner.needsRedraw;
			owner.needsRedraw = false;
		}

		synchronized (PageRenderer.getInstance()) {
			// A released view skips all work but still receives the done callback.
			if (!owner.released) {
				try {
					// Cleared first so a failed load cannot leave the previous page's table
					// behind.
					owner.contentTable = null;
					if (needsRedraw) {
						owner.contentTable = PageRenderer.getInstance().loadPage(
								owner.bookId,
								requestedWidth,
								requestedHeight,
								owner.textNo);
					} else {
						owner.contentTable = PageRenderer.getInstance().loadPageFromCache(
								owner.bookId,
								requestedWidth,
								requestedHeight,
								requestedIndex);
					}
				} catch (InvalidKeyException e) {
					// The licence is refused: renderPage stops here instead of retrying.
					owner.pageChanging = true;
				}

				Bitmap tempBitmap = null;
				if (null != owner.contentTable) {
					// downloadsDone starts true and is ANDed with each link's flag in
					// completedKeys, keyed by pathPrefix plus file name. A link not seen before is
					// marked false, requested from the downloader with 20000 and this view as
					// callback, and blocks rendering on this pass. For example, links in the
					// states true, false and unseen give false.
					boolean downloadsDone = true;
					IssueDownloader downloader = FloatWindowView.appState.getController();
					// Without a downloader no links are checked and rendering goes ahead.
					if (null != downloader) {
						final int downloadCount = owner.contentTable.getLinkCount();
						for (int i = 0; i < downloadCount; i++) {
							BitmapItem item = owner.contentTable.getLink(i);
							Boolean result = (Boolean) owner.completedKeys.get(String.format("%s%s",
									owner.pathPrefix, item.getFileName()));
							if (null == result) {
								downloadsDone = false;
								owner.completedKeys.put(String.format("%s%s",
										owner.pathPrefix, item.getFileName()), false);
								downloader.requestItem(String.format("%s%s",
										owner.pathPrefix, item.getFileName()),
										20000, owner);
							} else {
								downloadsDone = downloadsDone & result;
							}
						}
					}

					if (downloadsDone) {
						try {
							tempBitmap = PageRenderer.getInstance().renderBitmap(
									owner.contentTable,
									requestedWidth,
									requestedHeight);
						} catch (OutOfMemoryError e) {
							// Running out of memory while rendering blocks further page changes
							// and notifies the low-memory listener; the bitmap stays null.
							owner.pageChanging = true;
							if (null != owner.lowMemoryListener) {
								owner.lowMemoryListener.onLowMemory();
							}
						}
					}
				}

				// Only a successful render updates the view's page, rendered size, text range and
				// arrow direction.
				if (null != tempBitmap) {
					owner.currentPage = owner.contentTable.getSheetNo();
					owner.renderedWidth = requestedWidth;
					owner.renderedHeight = requestedHeight;
					owner.startTextNo = owner.contentTable.getStartTextNo();
					owner.endTextNo = owner.contentTable.getEndTextNo();

					// Direction 1 gives arrowDirection 1; any other value gives 2.
					if (1 == PageRenderer.getInstance().getDirection()) {
						owner.arrowDirection = 1;
					} else {
						owner.arrowDirection = 2;
					}
					// A normal load makes textNo follow the spread start; a redraw resets the
					// request indexes to the rendered page.
					if (!needsRedraw) {
						owner.textNo = owner.startTextNo;
					} else {
						owner.lastSelectedIndex = owner.currentPage;
						owner.requestedIndex = owner.currentPage;
						owner.selectedIndex = owner.currentPage;

						// After a redraw the index range spans sheet 1 through the renderer's
						// sheet count.
						owner.firstIndex = 1;
						owner.lastIndex = PageRenderer.getInstance().getSheetCount();
					}

				} else {
					// A failed redraw sets needsRedraw again so a later pass retries it; a failed
					// normal load still records the requested index as currentPage.
					if (needsRedraw) {
						synchronized (this) {
							owner.needsRedraw = true;
						}
					} else {
						owner.currentPage = requestedIndex;
					}
				}
				// Assigned even when null, so the done runnable always sees this pass's result.
				owner.pendingBitmap = tempBitmap;
			}
		}
		owner.post(new BitmapLoadDoneRunnable(this));
	}
}
