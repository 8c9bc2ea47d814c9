/*
 * Overlay view that marks a page's interactive regions and draws scroll indicators. show() cancels
 * any fade and makes it visible; fadeOut() posts FadeOutRunnable 100 ms later unless show()
 * removes it first. onDraw works in view coordinates: content is the image drawable's bounds times
 * the page scale, shifted by the image scroll. It draws each region's outline or fill and a
 * centred icon, clipped to the content, then a thumb on each axis where the content exceeds the
 * view.
 */
package jp.co.dalvozo.mcmagazine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import jp.co.dalvozo.ui.DisplayUtils;

class ScrollOverlayView extends View {

	final PageViewer pageView;

	private Paint paint = new Paint();
	private Rect frame = new Rect();
	private Rect contentRect = new Rect();
	private Rect regionRect = new Rect();
	private Rect iconSrc = new Rect();
	private Rect iconDst = new Rect();
	private Rect visibleRect = new Rect();
	private RectF thumb = new RectF();

	/**
	 * One runnable instance is kept so that removeCallbacks in show() cancels exactly the fade
	 * that fadeOut() posted.
	 */
	private final Runnable fadeRunnable = new FadeOutRunnable(this);

	public ScrollOverlayView(PageViewer view, Context context) {
		super(context);

		pageView = view;

		setVisibility(View.INVISIBLE);

		pageView.setAnimationCacheEnabled(false);
	}

	private Bitmap loadIcon(int drawableId) {
		return BitmapFactory.decodeResource(getContext().getResources(), drawableId);
	}

	public void show() {
		// clearAnimation stops a fade already playing and removeCallbacks drops one still queued,
		// so an old fade never hides a fresh show().
		clearAnimation();
		removeCallbacks(fadeRunnable);

		setVisibility(View.VISIBLE);
	}

	public void fadeOut() {
		// isShown is false when this view or any ancestor is hidden; then there is nothing to
		// fade.
		if (isShown()) {
			clearAnimation();
			postDelayed(fadeRunnable, 100);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Nothing is drawn until the image has a drawable and the page has either bitmap.
		if (pageView.imageView.getDrawable() == null
				|| !(pageView.fallbackBitmap != null || pageView.tileBitmap != null)) {
			return;
		}

		paint.reset();

		frame.set(pageView.imageView.getDrawable().getBounds());

		// Truncated to int: an 800 by 1200 drawable at scale 1.5 gives content 1200 by 1800.
		contentRect.set(0, 0, (int) (frame.width() * pageView.scale),
				(int) (frame.height() * pageView.scale));

		// Moves content into view coordinates: with the image scrolled 300 right, the content's
		// left edge sits at -300.
		contentRect.offset(-pageView.imageView.getScrollX(), -pageView.imageView.getScrollY());

		if (pageView.regions != null) {
			canvas.save();

			canvas.clipRect(contentRect);

			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);

			// A sixteenth of viewBounds' height at the effective scale: height 1600 at scale 0.5
			// gives 50 px icons.
			final int iconSize = (int) (pageView.viewBounds.height() * pageView.getEffectiveScale() / 16.0f);
			final int numRegions = pageView.regions.size();

			for (int i = 0; i < numRegions; i++) {
				regionRect.set(DisplayUtils.scaleRectWithOffset(pageView.regions.get(i).getBounds(),
						pageView.getEffectiveScale(), pageView.imageView.getScrollX(),
						pageView.imageView.getScrollY()));

				// Kind 4 regions get the stroked outline and every other kind the fill; each
				// drawable is a static loaded on first use.
				if (pageView.regions.get(i).getType() == 4) {
					if (PageViewer.strokeDrawable == null) {
						PageViewer.strokeDrawable = getResources().getDrawable(
								DrawableRes.mrsw_roundrect_stroke);
					}
					PageViewer.strokeDrawable.setBounds(regionRect);
					PageViewer.strokeDrawable.draw(canvas);
				} else {
					if (PageViewer.fillDrawable == null) {
						PageViewer.fillDrawable = getResources().getDrawable(
								DrawableRes.mrsw_roundrect_fill);
					}
					PageViewer.fillDrawable.setBounds(regionRect);
					PageViewer.fillDrawable.draw(canvas);
				}

				// icon drawn in the middle of the region, chosen by its kind and mime code
				int iconResource = 0;

				// Only kinds 3 and 1 get icons. For kind 1 an unknown mime code gets none.
				if (pageView.regions.get(i).getType() == 3) {
					iconResource = DrawableRes.mrsw_asset_hyperlink;
				} else if (pageView.regions.get(i).getType() == 1) {
					switch (pageView.regions.get(i).getMimeCode()) {
						case 769:
							iconResource = DrawableRes.mrsw_asset_media_play_video;
							break;

						case 1025:
						case 1027:
						case 1029:
						case 1030:
							iconResource = DrawableRes.mrsw_asset_audio;
							break;

						case 515:
						case 516:
						case 517:
							iconResource = DrawableRes.mrsw_asset_image;
							break;

						case 1282:
						case 1283:
						case 1284:
							iconResource = DrawableRes.mrsw_asset_text;
							break;

						case 1288:
							iconResource = DrawableRes.mrsw_asset_html;
							break;

						case 1285:
							iconResource = DrawableRes.mrsw_asset_slideshow;
							break;

						case 257:
						case 258:
						case 259:
						case 260:
							iconResource = DrawableRes.mrsw_asset_externallink;
							break;

						default:
							iconResource = 0;
							break;
					}
				}

				Bitmap bitmap;

				// Each icon is decoded once per resource id, then served from appSettings' cache
				// keyed by that id.
				if (iconResource != 0) {
					if (PageViewer.appSettings.getResourceMap().containsKey(iconResource)) {
						bitmap = (Bitmap) PageViewer.appSettings.getResourceMap().get(iconResource);
					} else {
						bitmap = loadIcon(iconResource);
						PageViewer.appSettings.getResourceMap().put(iconResource, bitmap);
					}

					iconSrc.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
					iconDst.set(0, 0, iconSize, iconSize);
					// Centres the icon: region centre (300, 200) with size 50 puts its top-left
					// corner at (275, 175).
					iconDst.offset(regionRect.centerX() - iconSize / 2, regionRect.centerY()
							- iconSize / 2);

					canvas.drawBitmap(bitmap, iconSrc, iconDst, paint);
				}
			}

			canvas.restore();
		}

		paint.reset();

		// The on-screen part of the content, clamped to 0 and the measured size; the thumbs span
		// this part.
		visibleRect.set(Math.max(0, contentRect.left), Math.max(0, contentRect.top), Math.min(
				getMeasuredWidth(), contentRect.right), Math.min(getMeasuredHeight(), contentRect.bottom));

		// horizontal scroll indicator
		if (contentRect.width() > getMeasuredWidth()) {
			// The thumb is 8 px tall, 2 px above the bottom, and inset 2 px at each side. Integer
			// maths: view 1000 and content 2000 at left -500 give left 2+500*996/2000 = 251 and
			// right 749.
			thumb.top = getMeasuredHeight() - 8 - 2;
			thumb.bottom = getMeasuredHeight() - 2;

			thumb.left = 2 + (visibleRect.left - contentRect.left) * (getMeasuredWidth() - 4)
					/ contentRect.width();

			thumb.right = 2 + (visibleRect.right - contentRect.left) * (getMeasuredWidth() - 4)
					/ contentRect.width();

			// Where the content stops short of a view edge, the thumb follows it: content starting
			// at x 40 moves it 40 right.
			if (contentRect.left > 0) {
				thumb.offset(contentRect.left, 0);
			} else if (contentRect.right < getMeasuredWidth()) {
				thumb.offset(contentRect.right - getMeasuredWidth(), 0);
			}

			// Content ending above the view's bottom lifts the thumb so it rests on that edge.
			if (contentRect.bottom < getMeasuredHeight()) {
				thumb.offset(0, contentRect.bottom - getMeasuredHeight());
			}

			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.STROKE);
			paint.setARGB(128, 255, 255, 255);

			canvas.drawRoundRect(thumb, 4, 4, paint);

			// Shrunk by 1 px a side and filled half-transparent black, inside the half-transparent
			// white outline just drawn.
			thumb.set(thumb.left + 1, thumb.top + 1, thumb.right - 1, thumb.bottom - 1);

			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setARGB(128, 0, 0, 0);
			canvas.drawRoundRect(thumb, 4, 4, paint);
		}

		// vertical scroll indicator
		if (contentRect.height() > getMeasuredHeight()) {
			// Mirrors the horizontal thumb along y. View height 800 and content 1600 at top -400
			// give top 2+400*796/1600 = 201 and bottom 599.
			thumb.left = getMeasuredWidth() - 8 - 2;
			thumb.right = getMeasuredWidth() - 2;

			thumb.top = 2 + (visibleRect.top - contentRect.top) * (getMeasuredHeight() - 4)
					/ contentRect.height();

			thumb.bottom = 2 + (visibleRect.bottom - contentRect.top) * (getMeasuredHeight() - 4)
					/ contentRect.height();

			// Content ending left of the view's right edge moves the thumb onto that edge.
			if (contentRect.right < getMeasuredWidth()) {
				thumb.offset(contentRect.right - getMeasuredWidth(), 0);
			}

			if (contentRect.top > 0) {
				thumb.offset(0, contentRect.top);
			} else if (contentRect.bottom < getMeasuredHeight()) {
				thumb.offset(0, contentRect.bottom - getMeasuredHeight());
			}

			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.STROKE);
			paint.setARGB(128, 255, 255, 255);

			canvas.drawRoundRect(thumb, 4, 4, paint);

			thumb.set(thumb.left + 1, thumb.top + 1, thumb.right - 1, thumb.bottom - 1);

			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setARGB(128, 0, 0, 0);
			canvas.drawRoundRect(thumb, 4, 4, paint);
		}
	}
}
