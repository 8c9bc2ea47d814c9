/*
 * Turns gestures reported by TouchGestureHandler into actions on the owning PageView: taps on
 * tweet icons, hotspots and grid cells, stepped double-tap zoom, pinch zoom, drag forwarding, and
 * swipes passed to the event listener. Each handler returns whether the gesture was consumed.
 * Methods on tweetLayer are reached by reflection through PageView.tweetLayerClass, and any
 * exception there is swallowed so the gesture falls through to the next step.
 */
package jp.co.dalvozo.mcmagazine;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;

import java.lang.reflect.Method;

import jp.co.dalvozo.ui.DisplayUtils;
import jp.co.dalvozo.ui.TouchGestureHandler;

/**
 * Most gestures call setHighlight(false, null) first unless previewMode is set.
 */
final class MagazineGestureListener extends TouchGestureHandler {
	final PageView owner;

	/**
	 * タッチイベントを処理するクラスのインスタンスを生成します。
	 * @param view ページビュー
	 * @param context アプリケーションコンテキスト
	 */
	public MagazineGestureListener(PageView view, Context context) {
		super(context);

		owner = view;
	}

	@Override
	public boolean onTwoFingerTap(float x, float y) {
		boolean consumedTouch = false;

		if (!owner.previewMode) {
			owner.setHighlight(false, null);
		}

		if (owner.pageListener != null) {
			// The result of onTap decides whether the two-finger tap is consumed.
			consumedTouch = owner.pageListener.onTap();
		}

		return consumedTouch;
	}

	/**
	 * Resolves a tap in a fixed order: tweet icon hit, closing an open balloon, hotspot action,
	 * then grid cell lookup; an earlier step that consumes the tap returns at once.
	 */
	@Override
	public boolean onSingleTap(float x, float y) {
		boolean consumedTouch = false;

		if (!owner.previewMode) {
			owner.setHighlight(false, null);
			if (owner.tweetLayer != null) {
				try {
					if (PageView.tweetLayerClass != null) {
						Object object = owner.tweetLayer;
						// The method is looked up by name on each tap; its (Float, Float)
						// signature means x and y are boxed to Float when invoked.
						Method method = PageView.tweetLayerClass.getMethod("existTappedTweetIconView", new Class[]{Float.class, Float.class});
						Boolean result = (Boolean)method.invoke(object, x, y);
						if (result) {
							consumedTouch = true;
							return consumedTouch;
						}

						// Checked only when no tweet icon was hit, so a tap while a balloon is
						// shown just closes it.
						method = PageView.tweetLayerClass.getMethod("isShownBalloon");
						result = (Boolean)method.invoke(object);
						if (result) {
							owner.hideTweetBalloon();
							consumedTouch = true;
							return consumedTouch;
						}
					}

				} catch (Exception e) {
					// なにもしない
				}
			}
		}

		NavigationListener listener = owner.pageListener;
		if (listener != null) {
			// Hotspots of type 0 do not trigger a zoom.
			if (owner.hotspot != null && owner.hotspot.getType() != 0) {
				// The highlight is set from the hotspot bounds before the page-bounds check, so it
				// is shown even when the tap lands outside the page.
				Rect zoomRect = owner.hotspot.getBounds();
				owner.setHighlight(true, zoomRect);
			}
			// Inside the page the hotspot gets the first chance; the grid cell lookup runs only if
			// nothing consumed the tap.
			if (owner.isInsidePage(x, y)) {
				consumedTouch = false;
				if (owner.hotspot != null) {
					// The onAnnotation result is the default; type 2 replaces it when a matching
					// overlay exists, and type 4 always consumes.
					consumedTouch = listener.onAnnotation(owner.pageIndex, owner.hotspot);
					switch (owner.hotspot.getType()) {
					case 1:
						break;
					case 2:
						if (owner.overlays != null) {
							int overlaySize = owner.overlays.size();
							OverlayItem foundItem = null;
							// The last overlay matching the hotspot identifier decides consumption
							// through isPlaying; every overlay needs non-null page info.
							for (int index = 0; index < overlaySize; index++) {
								OverlayItem item = (OverlayItem) owner.overlays.get(index);
								if (!item.getPageInfo().getRegionId().equals(owner.hotspot.getRegionId())) {
									// 対象ではないアイテム
									if (owner.hotspot.getMimeCode() == 769) {
										// With mime code 769, every overlay whose region does not
										// match and whose mode is 2 is told to stop playback.
										switch (item.getMode()) {
										case 2:
											item.stopPlayback();
											break;
										}
									}
									continue;
								}

								// 一致した最後のアイテムを対象にする
								foundItem = item;
							}

							if (foundItem != null) {
								// The tap is consumed only if the matched overlay reports it is
								// playing; otherwise false replaces the onAnnotation result.
								consumedTouch = foundItem.isPlaying();
							}
						}
						break;
					case 3:
						break;
					case 4:
						{
							// Type 4 zooms to the hotspot's target rect, or to its bounds when no
							// target is set, scaled by densityRatio into view pixels.
							Rect targetRect = new Rect();
							if (owner.hotspot.getTargetRect() != null) {
								targetRect.set(DisplayUtils.scaleRect(owner.hotspot.getTargetRect(), owner.densityRatio));
							} else {
								targetRect.set(DisplayUtils.scaleRect(owner.hotspot.getBounds(), owner.densityRatio));
							}

							// The scale at which the rect just fits the view: a 1000x800 view and
							// a 250x400 rect give min(4, 2) = 2. Float division means an empty
							// rect gives a non-finite ratio rather than an exception.
							float minRatio = Math.min((float)owner.getMeasuredWidth() / targetRect.width(), (float)owner.getMeasuredHeight() / targetRect.height());
							// The fit scale is capped at baseScale * maxZoom.
							float limitScale = owner.baseScale * PageView.maxZoom;
							float zoomScale = Math.min(minRatio, limitScale);
							// Below 95% of the target scale the tap zooms to the rect; otherwise
							// it fits the page. E.g. zoomScale 2: scale 1.8 is under 1.9 and
							// zooms, scale 1.95 fits.
							if (owner.scale < zoomScale * 0.95f) {
								owner.scheduleRectZoom(targetRect, true);
								consumedTouch = true;
								return consumedTouch;
							}

							owner.scheduleFit(true);
							consumedTouch = true;
						}
						break;
					}
				}

				// Only an unconsumed tap is mapped to a grid cell and passed to handleTouch.
				if (!consumedTouch) {
					// Column and row come from DisplayUtils.cellIndex using the tap in parent
					// coordinates, the scroll offset relative to the view's position and the total
					// scale.
					int columnIndex = DisplayUtils.cellIndex(owner.getLeft() + x, owner.getScrollX() - owner.getLeft(), owner.getTotalScale());
					int rowIndex = DisplayUtils.cellIndex(owner.getTop() + y, owner.getScrollY() - owner.getTop(), owner.getTotalScale());
					consumedTouch = listener.handleTouch(owner.pageIndex, columnIndex, rowIndex);
				}

			} else {
				// Taps outside the page are consumed according to onTap.
				consumedTouch = listener.onTap();
			}
		}

		return consumedTouch;
	}

	/**
	 * pageListener is told first, even in preview mode. The result is always false, so a long
	 * press is never reported as consumed.
	 */
	@Override
	public boolean onLongPress(float x, float y) {
		boolean consumedTouch = false;

		if (owner.pageListener != null) {
			owner.pageListener.onLongPress();
		}

		if (!owner.previewMode) {
			owner.setHighlight(false, null);

			// 書き込み位置の設定
			if (BookpicBridge.isUsingBookpic() && BookpicBridge.isPermitTweet()) {
				// The balloon is hidden even for presses outside the page; only setting the write
				// position needs an in-page press.
				owner.hideTweetBalloon();
				if (owner.tweetLayer != null && owner.isInsidePage(x, y)) {
					try {
						if (PageView.tweetLayerClass != null) {
							// A missing setTweetWritePosition or a failing invoke is ignored by
							// the catch below.
							Method method = PageView.tweetLayerClass.getMethod("setTweetWritePosition", new Class[]{Float.class, Float.class});
							method.invoke(owner.tweetLayer, x, y);
						}
					} catch (Exception e) {
						// なにもしない
					}
				}
			}
		}

		return consumedTouch;
	}

	/**
	 * Steps zoom relative to baseScale: below zoomStepSmall goes to zoomStepMedium, from
	 * zoomStepSmall up to zoomStepLarge goes to maxZoom, and at or above zoomStepLarge fits the
	 * page. Consumed only when zoom is enabled and smallPageFit is off.
	 */
	@Override
	public boolean onDoubleTap(float x, float y) {
		boolean consumedTouch = false;

		if (!owner.previewMode) {
			owner.setHighlight(false, null);
		}

		if (!owner.smallPageFit) {
			if (owner.zoomEnabled) {
				if (owner.scale >= owner.baseScale * PageView.zoomStepLarge) {
					owner.scheduleFit(true);

				} else {
					float overZoom;
					if (owner.scale >= owner.baseScale * PageView.zoomStepSmall) {
						// overZoom is the factor from the current scale to the target; the offset
						// (overZoom - 1) * x is how far the tapped point moves when scaled by it.
						// E.g. scale 1, target 3, x 100 gives an offset of 200.
						overZoom = ((owner.baseScale * PageView.maxZoom) / owner.scale);
						owner.scheduleZoomAt(owner.scale * overZoom, (overZoom - 1) * x, (overZoom - 1) * y, true);
					} else {
						overZoom = ((owner.baseScale * PageView.zoomStepMedium) / owner.scale);
						owner.scheduleZoomAt(owner.scale * overZoom, (overZoom - 1) * x, (overZoom - 1) * y, true);
					}
				}
				consumedTouch = true;
			}
		}

		return consumedTouch;
	}

	@Override
	public boolean onDrag(PointF touchPoint, PointF lastPoint, float dx, float dy) {
		boolean isScrolled = false;

		// touchDragging is set on every drag, before the preview check.
		owner.touchDragging = true;
		if (!owner.previewMode) {
			owner.setHighlight(false, null);
			owner.hideTweetBalloon();
			owner.showScrollIndicator();
		}

		if (owner.dragListener != null) {
			// 現在のスクロール位置を補正する
			float dragDx = touchPoint.x - lastPoint.x;
			float dragDy = touchPoint.y - lastPoint.y;
			float correctX = dragDx - (owner.pageImage.getScrollX() - owner.touchDownScroll.x);
			float correctY = dragDy - (owner.pageImage.getScrollY() - owner.touchDownScroll.y);
			isScrolled = owner.dragListener.onDrag(correctX, correctY);
		}

		return isScrolled;
	}

	@Override
	public boolean onPinch(PointF focusPoint, float distance, float scaleDelta) {
		boolean consumedTouch = false;

		// In preview mode a pinch is never consumed and changes nothing but the drag-independent
		// state.
		if (!owner.previewMode) {
			owner.setHighlight(false, null);
			// With smallPageFit the pinch returns unconsumed before the scroll indicator is shown.
			if (owner.smallPageFit) {
				return consumedTouch;
			}

			owner.showScrollIndicator();

			if (owner.zoomEnabled) {
				// The raw scaleDelta is replaced by DisplayUtils.scaleRatio of distance and delta
				// before it is applied.
				scaleDelta = DisplayUtils.scaleRatio(distance, scaleDelta);

				float newScale = owner.scale * scaleDelta;
				// Same offset rule as the double tap, around the pinch focus point; unlike taps it
				// passes false to scheduleZoomAt.
				float dx = (scaleDelta - 1) * focusPoint.x;
				float dy = (scaleDelta - 1) * focusPoint.y;
				owner.scheduleZoomAt(newScale, dx, dy, false);

				consumedTouch = true;
			}
		}

		return consumedTouch;
	}

	/**
	 * Swipes pass the current pageIndex to eventListener, whose result decides whether the swipe
	 * is consumed.
	 */
	@Override
	public boolean swipeLeft() {
		boolean consumedTouch = false;

		if (!owner.previewMode) {
			owner.setHighlight(false, null);
		}

		if (owner.eventListener != null) {
			consumedTouch = owner.eventListener.onSwipeLeft(owner.pageIndex);
		}

		return consumedTouch;
	}

	@Override
	public boolean swipeRight() {
		boolean consumedTouch = false;

		if (!owner.previewMode) {
			owner.setHighlight(false, null);
		}

		if (owner.eventListener != null) {
			consumedTouch = owner.eventListener.onSwipeRight(owner.pageIndex);
		}

		return consumedTouch;
	}
}
