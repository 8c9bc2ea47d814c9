/*
 * Runs on the view's thread after PageBitmapLoader. If the view was released, the loaded bitmap is
 * recycled. Otherwise a loaded page's id is looked up from its slide entry and reported to the tap
 * listener as a one-item list. Then, loaded or not, the page change is animated, the indicator
 * updated, rendering cleared and updateContent called for any further request.
 */
package jp.co.dalvozo.mcmagazine;

import java.util.ArrayList;
import java.util.List;

import jp.co.dalvozo.mcmagazine.issue.PageEntry;

class PageBitmapReadyRunnable implements Runnable {
	final PageBitmapLoader owner;

	PageBitmapReadyRunnable(PageBitmapLoader runnable) {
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
			if (null != owner.owner.pendingBitmap) {
				PageEntry entry = null;
				if (null != owner.owner.pageSet) {
					List<PageEntry> entries = owner.owner.pageSet.getSlides();
					// currentPage holds the index the loader used, which indexes the slide list
					// directly.
					entry = entries.get(owner.owner.currentPage);
					if (entry != null) {
						final String rid = entry.getPageId();
						owner.owner.pageId = MagazineLibrary.getInstance().getIdentifierName(
								owner.owner.bookId, rid);
					}
				}
				if (null != owner.owner.tapListener) {
					ArrayList<String> pageIds = new ArrayList<String>();
					pageIds.add(owner.owner.pageId);
					owner.owner.tapListener.onPagesLoaded(
							owner.owner.bookId, pageIds, true);
				}
			}
			owner.owner.animatePageChange();
			owner.owner.updateIndicator();
			owner.owner.rendering = false;
			owner.owner.updateContent();
		}
	}

}
