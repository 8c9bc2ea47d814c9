package jp.co.dalvozo.mcmagazine;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;

import jp.co.dalvozo.ui.DisplayUtils;
import jp.co.dalvozo.ui.TouchGestureHandler;

/**
 * Turns touch gestures into zoom, pan, tap and swipe actions on the given PageViewer. Unless the
 * viewer is in fixed mode, every handler first calls setHighlight(false, null).
 */
final class PageGestureHandler extends TouchGestureHandler {

	final PageViewer pageView;

	public PageGestureHandler(PageViewer view, Context context) {
		super(context);

		pageView = view;
	}

	@Override
	public boolean onDoubleTap(float x, float y) {
		if (!pageView.fixedMode) {
			pageView.setHighlight(false, null);
		}

		boolean handled = false;

		// Double-tap zoom runs only while ready is false and panning is enabled. Otherwise false
		// is returned.
		if (!pageView.ready) {
			if (pageView.panEnabled) {
				handled = true;

				// The double tap cycles through three steps. At or above midScale times the fit
				// scale it goes back to fit. At or above thirdScale it zooms to maxScale. Below
				// that it zooms to halfScale. sf is the target scale over the current one: with
				// fitScale 1, scale 1 and halfScale 2, sf is 2, the target is 2 and the offsets
				// are (x, y).
				if (pageView.scale >= pageView.fitScale * PageViewer.midScale) {
					pageView.fitToView(true);
				} else if (pageView.scale >= pageView.fitScale * PageViewer.thirdScale) {
					final float sf = PageViewer.maxScale * pageView.fitScale / pageView.scale;
					pageView.scheduleZoomAt(sf * pageView.scale, (sf - 1) * x, (sf - 1) * y, true);
				} else {
					final float sf = PageViewer.halfScale * pageView.fitScale / pageView.scale;
					pageView.scheduleZoomAt(sf * pageView.scale, (sf - 1) * x, (sf - 1) * y, true);
				}
			}
		}

		return handled;
	}

	@Override
	public boolean onDrag(PointF current, PointF previous, float distanceX, float distanceY) {
		// Set before any other step, even when the drag is not claimed as an edge.
		pageView.dragging = true;

		if (!pageView.fixedMode) {
			pageView.setHighlight(false, null);
		}

		pageView.showScrollIndicator();

		boolean edge = false;

		if (pageView.dragListener != null) {
			// Passes the drag delta, less the scroll travelled since touchStart. Without a drag
			// listener a drag never reports an edge.
			edge = pageView.dragListener.onDrag(
					current.x - previous.x - (pageView.imageView.getScrollX() - pageView.touchStart.x),
					current.y - previous.y - (pageView.imageView.getScrollY() - pageView.touchStart.y));
		}

		return edge;
	}

	@Override
	public boolean onPinch(PointF center, float startSpan, float span) {
		boolean handled = false;

		if (!pageView.fixedMode) {
			pageView.setHighlight(false, null);
		}

		if (!pageView.ready) {
			pageView.showScrollIndicator();

			if (pageView.panEnabled) {
				final float sf = DisplayUtils.scaleRatio(startSpan, span);

				// Same target and offset maths as a double tap, but the last argument is false.
				pageView.scheduleZoomAt(sf * pageView.scale, (sf - 1) * center.x, (sf - 1) * center.y, false);
				handled = true;
			}
		}

		return handled;
	}

	@Override
	public boolean onSingleTap(float x, float y) {
		boolean handled = false;

		if (!pageView.fixedMode) {
			pageView.setHighlight(false, null);
		}

		// Without a listener no tap is handled and the result is false.
		if (pageView.listener != null) {
			// A selected region with a non-zero kind is highlighted before the hit test.
			if (pageView.selectedRegion != null
					&& pageView.selectedRegion.getType() != 0) {
				Rect bounds = pageView.selectedRegion.getBounds();

				pageView.setHighlight(true, bounds);
			}

			if (pageView.containsPoint(x, y)) {
				if (pageView.selectedRegion != null) {
					handled = pageView.listener.onAnnotation(pageView.pageIndex,
							pageView.selectedRegion);

					// Kinds 1 and 3 keep onAnnotation's result. Kind 2 asks the matching overlay.
					// Kind 4 toggles zoom.
					switch (pageView.selectedRegion.getType()) {
						case 1:
							break;

						case 2: {
							SelectionOverlay handler = null;

							// If several overlays share the identifier, the last one wins.
							if (pageView.regionViews != null) {
								final int n = pageView.regionViews.size();
								for (int i = 0; i < n; i++) {
									SelectionOverlay item = pageView.regionViews.get(i);
									if (!item.getItem().getRegionId()
											.equals(pageView.selectedRegion.getRegionId())) {
										// other region views in state 2 are notified when a mime code 769 region is tapped
										if (pageView.selectedRegion.getMimeCode() == 769) {
											switch (item.getState()) {
												case 2:
													item.stopPlayback();
													break;
											}
										}
										continue;
									}
									handler = item;
								}
							}
							if (handler != null) {
								handled = handler.isPlaying();
							}
						}
							break;

						case 4: {
							Rect boundRect = new Rect();
							if (pageView.selectedRegion.getTargetRect() != null) {
								boundRect.set(DisplayUtils.scaleRect(
										pageView.selectedRegion.getTargetRect(), pageView.bitmapScale));
							} else {
								boundRect.set(DisplayUtils.scaleRect(
										pageView.selectedRegion.getBounds(), pageView.bitmapScale));
							}

							// Largest scale at which the region fits the view, capped at maxScale
							// times fitScale. For a 1000x800 view and a 250x400 region, min(4, 2)
							// = 2.
							final float sf = Math.min(Math.min(
									(float) pageView.getMeasuredWidth() / (float) boundRect.width(),
									(float) pageView.getMeasuredHeight()
											/ (float) boundRect.height()), PageViewer.maxScale
									* pageView.fitScale);

							// Below 95% of that scale, zoom in and return at once, which skips
							// handleTouch. Otherwise a second tap returns to fit.
							if (pageView.scale < sf * 0.95f) {
								pageView.zoomToRect(boundRect, true);
								return true;
							} else {
								pageView.fitToView(true);
								handled = true;
							}
						}
							break;

						case 3:
							break;
					}
				}

				// Falls back to the listener only when nothing above handled the tap.
				if (!handled) {
					handled = pageView.listener.handleTouch(pageView.pageIndex,
							DisplayUtils.cellIndex(pageView.getLeft() + x, pageView.getScrollX()
									- pageView.getLeft(), pageView.getEffectiveScale()),
							DisplayUtils.cellIndex(pageView.getTop() + y, pageView.getScrollY()
									- pageView.getTop(), pageView.getEffectiveScale()));
				}
			} else {
				// A tap outside the page is answered by onTap().
				handled = pageView.listener.onTap();
			}
		}

		return handled;
	}

	@Override
	public boolean onTwoFingerTap(float x, float y) {
		if (!pageView.fixedMode) {
			pageView.setHighlight(false, null);
		}

		return pageView.listener != null ? pageView.listener.onTap() : false;
	}

	@Override
	public boolean swipeLeft() {
		if (!pageView.fixedMode) {
			pageView.setHighlight(false, null);
		}

		boolean handled = false;

		// Without a swipe listener, swipes are never handled.
		if (pageView.swipeListener != null) {
			handled = pageView.swipeListener.onSwipeLeft(pageView.pageIndex);
		}

		return handled;
	}

	@Override
	public boolean swipeRight() {
		if (!pageView.fixedMode) {
			pageView.setHighlight(false, null);
		}

		boolean handled = false;

		if (pageView.swipeListener != null) {
			handled = pageView.swipeListener.onSwipeRight(pageView.pageIndex);
		}

		return handled;
	}
}
