/*
 * Runs on the view's thread once BitmapLoadRunnable has left its result in the shared
 * FloatWindowView's pendingBitmap. A released view, or one that still has needsRedraw set, only
 * recycles that bitmap. Otherwise the page change is animated, the page ids of the text range are
 * reported and the indicator is updated. Unless the view was released, rendering is then cleared
 * and updateContent is called so the next request can start.
 */
package jp.co.dalvozo.mcmagazine;

import java.util.ArrayList;

class BitmapLoadDoneRunnable implements Runnable {
	final BitmapLoadRunnable owner;

	BitmapLoadDoneRunnable(BitmapLoadRunnable runnable) {
		owner = runnable;
	}

	@Override
	public void run() {
		if (owner.owner.released) {
			if (null != owner.owner.pendingBitmap) {
				owner.owner.pendingBitmap.recycle();
				owner.owner.pendingBitmap = null;
			}
		} else {
			if (owner.owner.needsRedraw) {
				if (null != owner.owner.pendingBitmap) {
					owner.owner.pendingBitmap.recycle();
					owner.owner.pendingBitmap = null;
				}
			} else {
				owner.owner.animatePageChange();
				final ArrayList<String> pageIds =
						MagazineLibrary.getInstance().getAttributeValues(
								owner.owner.bookId,
								owner.owner.startTextNo,
								owner.owner.endTextNo);
				// animatePageChange made the loaded bitmap current; without one no pages are
				// reported.
				if (null != owner.owner.currentBitmap && null != owner.owner.tapListener) {
					owner.owner.tapListener.onPagesLoaded(
							owner.owner.bookId, pageIds, true);
				}
				owner.owner.updateIndicator();
			}
			owner.owner.rendering = false;
			owner.owner.updateContent();
		}
	}

}
