/*
 * Clears the animating flag and, unless pageChanging blocks page changes, asks the view to
 * updateContent when the shown bitmap is missing or is not the requested page.
 */
package jp.co.dalvozo.mcmagazine;

class DeferredUpdateRunnable implements Runnable {
	final FloatWindowView owner;

	DeferredUpdateRunnable(FloatWindowView view) {
		owner = view;
	}

	@Override
	public void run() {
		owner.animating = false;

		if (!owner.pageChanging) {
			if (owner.isSlideshow) {
				if (null == owner.currentBitmap ||
						owner.currentPage != owner.requestedIndex) {
					owner.updateContent();
				}
			} else {
				// Outside slideshow mode, a size change or a pending redraw also counts as out of
				// date.
				if (null == owner.currentBitmap ||
						owner.currentPage != owner.requestedIndex ||
						owner.renderedWidth != owner.requestedWidth ||
						owner.renderedHeight != owner.requestedHeight ||
						owner.needsRedraw) {
					owner.updateContent();
				}
			}
		}
	}

}
