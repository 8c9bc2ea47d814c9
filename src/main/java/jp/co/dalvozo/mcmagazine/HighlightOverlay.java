/*
 * Image view that paints selection highlights over a page. onDraw returns early unless there is a
 * drawable, the page has either bitmap and hasHighlight is set. Otherwise it clips to the
 * drawable's bounds times the page scale. It then draws each rect in highlightRects, scaled by the
 * effective scale, as the rounded fill drawable, or as a faint blue filled rect in fixed mode.
 */
package jp.co.dalvozo.mcmagazine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.ImageView;

import jp.co.dalvozo.ui.DisplayUtils;

final class HighlightOverlay extends ImageView {

	final PageViewer pageView;

	private Rect bounds = new Rect();
	private Rect clip = new Rect();
	private Rect dest = new Rect();
	private Paint paint = new Paint();

	public HighlightOverlay(PageViewer view, Context context) {
		super(context);

		pageView = view;
		pageView.setAnimationCacheEnabled(false);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (getDrawable() == null
				|| !(pageView.fallbackBitmap != null || pageView.tileBitmap != null)
				|| !pageView.hasHighlight) {
			return;
		}

		canvas.save();

		bounds.set(getDrawable().getBounds());

		clip.set(0, 0, DisplayUtils.roundToInt(bounds.width() * pageView.scale),
				DisplayUtils.roundToInt(bounds.height() * pageView.scale));

		canvas.clipRect(clip);

		paint.reset();
		paint.setAntiAlias(true);

		final int n = pageView.highlightRects.size();

		for (int i = 0; i < n; i++) {
			Rect selRect = (Rect) pageView.highlightRects.get(i);

			// Skips rects of zero area, or with exactly one negative side.
			if ((selRect.width() * selRect.height()) <= 0) {
				continue;
			}

			dest.set(DisplayUtils.scaleRect(selRect, pageView.getEffectiveScale()));

			if (!pageView.fixedMode) {
				// Loaded once on first use into a static field that ScrollOverlayView also draws
				// with.
				if (PageViewer.fillDrawable == null) {
					PageViewer.fillDrawable = getResources().getDrawable(
							DrawableRes.mrsw_roundrect_fill);
				}
				PageViewer.fillDrawable.setBounds(dest);
				PageViewer.fillDrawable.draw(canvas);
			} else {
				paint.setColor(DisplayUtils.faintBlue);
				paint.setStyle(Paint.Style.FILL);
				canvas.drawRect(dest, paint);
			}
		}

		canvas.restore();
	}
}
