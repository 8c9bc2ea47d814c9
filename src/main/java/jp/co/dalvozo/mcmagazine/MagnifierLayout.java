/*
 * A RelativeLayout that paints, beneath its children, a set of selection rectangles with a handle
 * bitmap at each end, plus a loupe that magnifies the area around a touch point. Callers push
 * state in through setSelection, setOrientation, setHighlightColor, setMagnifierEnabled and
 * updateMagnifier, and each of these schedules a redraw. dispatchDraw then paints the handles and
 * the loupe before the children. The public setters and both draw helpers synchronize on the
 * instance, and the selection array is also swapped under a separate lock object.
 */
package jp.co.dalvozo.mcmagazine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

class MagnifierLayout extends RelativeLayout {
	private float density = 0;
	private int orientation = LinearLayout.VERTICAL;
	private int highlightColor = Color.BLACK;
	/**
	 * Used in place of highlightColor when the selection is not highlighted.
	 */
	private int dimColor = 0x7FFFFF00;

	/**
	 * Guards replacement of selectionRects between setSelection and drawHandles.
	 */
	private Object lock = new Object();
	private boolean highlighted = true;

	private Rect [] selectionRects = null;
	/**
	 * Copies of the first and last selection rectangles, taken under the lock so the handles can
	 * be placed after it is released.
	 */
	private Rect firstRect = new Rect();
	private Rect lastRect = new Rect();
	private Bitmap handleBitmap = null;
	/**
	 * Bounds of the end handle as last drawn.
	 */
	private Rect handleBounds = new Rect();
	private boolean magnifierEnabled = false;
	/**
	 * True while updateMagnifier captures the root view, so drawMagnifier draws nothing into its
	 * own capture.
	 */
	private boolean magnifying = false;
	private int magnifierX = 0;
	private int magnifierY = 0;
	private Bitmap magnifierBitmap = null;
	private Bitmap glassBitmap = null;
	private Bitmap glassMaskBitmap = null;

	public MagnifierLayout(Context context) {
		this(context, null);
	}

	public MagnifierLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MagnifierLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		density = getContext().getResources().getDisplayMetrics().density;
	}

	/**
	 * Non-horizontal orientation puts the start handle centred on the top of the first rectangle
	 * and the end handle on the bottom of the last. Horizontal orientation centres the handles on
	 * the left edge of the first rectangle and the right edge of the last. For example, with a
	 * 60-pixel-high handle and a 20-pixel-high rectangle at top 100, horizontal y = 100 - 40*3/4 =
	 * 70.
	 */
	synchronized private void drawHandles(Canvas canvas) {
		if (null == selectionRects || 0 == selectionRects.length) {
			return;
		}

		final Paint paint = new Paint();
		if (!highlighted) {
			paint.setColor(dimColor);
		} else {
			paint.setColor(highlightColor);
		}

		synchronized (lock) {
			// Checked again under the lock, which setSelection also takes to replace the array.
			if (null == selectionRects || 0 == selectionRects.length) {
				return;
			} 

			for (int i = 0; i < selectionRects.length; i++) {
				canvas.drawRect(selectionRects[i], paint);
			}
			firstRect.set(selectionRects[0]);
			lastRect.set(selectionRects[selectionRects.length - 1]);
		}

		// The handle is decoded once and reused until setSelection clears the selection and
		// recycles it, so an orientation change picks the other drawable only after that.
		if (null == handleBitmap) {
			final int orientedDrawable = (LinearLayout.HORIZONTAL != orientation ?
					DrawableRes.mrsw_text_selector_vertical :
					DrawableRes.mrsw_text_selector_horizontal);
			handleBitmap = BitmapFactory.decodeResource(
					getContext().getResources(),
					orientedDrawable);
		}

		int x = 0, y = 0;
		final int handleWidth = handleBitmap.getWidth();
		final int handleHeight = handleBitmap.getHeight();

		x = firstRect.left;
		if (LinearLayout.HORIZONTAL != orientation) {
			x -= ((handleWidth - firstRect.width()) / 4);
			y = firstRect.top - (handleHeight / 2);
		} else { // LinearLayout.HORIZONTAL
			x -= (handleWidth / 2);
			y = firstRect.top - ((handleHeight - firstRect.height()) * 3 / 4);
		}

		canvas.drawBitmap(handleBitmap, x, y, null);

		x = lastRect.left;
		if (LinearLayout.HORIZONTAL != orientation) {
			x -= ((handleWidth - lastRect.width()) / 4);
			y = lastRect.bottom - (handleHeight / 2);
		} else { // LinearLayout.HORIZONTAL
			x = lastRect.right - (handleWidth / 2);
			y = lastRect.top - ((handleHeight - lastRect.height()) * 3 / 4);
		}

		canvas.drawBitmap(handleBitmap, x, y, null);
		// x and y hold the end handle's position here, so handleBounds covers only that handle.
		handleBounds.set(0, 0, handleBitmap.getWidth(), handleBitmap.getHeight());
		handleBounds.offset(x, y);
	}

	/**
	 * Draws the loupe centred horizontally on the touch point, 30dp above it.
	 */
	synchronized private void drawMagnifier(Canvas canvas) {
		if (!magnifierEnabled) {
			return;
		} else {
			if (magnifying || null == magnifierBitmap) {
				return;
			}
		}

		final int width = magnifierBitmap.getWidth();
		final int height = magnifierBitmap.getHeight();
		int x = magnifierX - (width / 2);
		int y = magnifierY - height + (int)(-30 * density);
		// If the loupe would cross the top edge it moves to 30dp below the point instead. E.g.
		// density 2, magnifierY 50, height 200: y = 50-200-60 = -210, so y becomes 50+60 = 110.
		if (y < 0) {
			y = magnifierY - (int)(-30 * density);
		}

		canvas.drawBitmap(magnifierBitmap, x, y, null);
	}

	synchronized public void setOrientation(int orientation) {
		this.orientation = orientation;
		postInvalidate();
	}

	/**
	 * Rebuilds the loupe image for the touch point. It captures the root view's drawing cache,
	 * enlarges the area around the point, keeps only the pixels under the mask's white area and
	 * overlays the glass frame.
	 */
	synchronized public void updateMagnifier(int x, int y) {
		magnifierX = x;
		magnifierY = y;

		// The loupe is 100dp square; the bitmap is created once and reused until
		// setMagnifierEnabled(false) recycles it.
		final int width = (int)(100 * density);
		final int height = (int)(100 * density);
		if (null == magnifierBitmap) {
			magnifierBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}

		Canvas canvas = new Canvas(magnifierBitmap);

		int dstX = 0;
		int dstY = 0;
		int dstW = width;
		int dstH = height;
		// The source is a loupe-sized square centred on the point, shifted into parent coordinates
		// by getLeft and getTop. Any part past the left or top edge is trimmed and the destination
		// is moved to match. E.g. width 100, x 20, left 0: srcX = -30 becomes 0, with dstX 30 and
		// dstW 70.
		int srcX = getLeft() + x - dstW / 2;
		int srcY = getTop() + y - dstH / 2;

		if (srcX < 0) {
			dstX = -srcX;
			dstW += srcX;
			srcX = 0;
		}

		if (srcY < 0) {
			dstY = -srcY;
			dstH += srcY;
			srcY = 0;
		}

		canvas.drawColor(Color.BLACK);
		// Shrinks the source by 1/1.5 around its centre, so fitting it into the destination
		// enlarges it 1.5 times. E.g. dstW 100 gives offsetX about 16.7 and a source about 66.7
		// wide.
		final float offsetX = (dstW - dstW / 1.5f) / 2;
		final float offsetY = (dstH - dstH / 1.5f) / 2;
		RectF src = new RectF(srcX + offsetX, srcY + offsetY,
				srcX + dstW - offsetX, srcY + dstH - offsetY);
		RectF dst = new RectF(dstX, dstY, width, height);
		Matrix matrix = new Matrix();
		matrix.setScale(1.5f, 1.5f);
		matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);

		Paint paint = new Paint();
		paint.setFilterBitmap(true);

		View rootView = getRootView();
		// Set before the capture so that drawing this layout into the cache skips the loupe.
		magnifying = true;
		rootView.setDrawingCacheEnabled(true);
		final Bitmap cache = rootView.getDrawingCache();
		// With no cache available the loupe shows plain white.
		if (null != cache) {
			canvas.drawBitmap(cache, matrix, paint);
		} else {
			canvas.drawColor(Color.WHITE);
		}

		if (null == glassBitmap) {
			glassBitmap = BitmapFactory.decodeResource(
					getContext().getResources(),
					DrawableRes.mrsw_magnifying_glass);
		}
		if (null == glassMaskBitmap) {
			glassMaskBitmap = BitmapFactory.decodeResource(
					getContext().getResources(),
					DrawableRes.mrsw_magnifying_glass_mask);
		}

		// Reads the mask at the loupe size, so the mask drawable must decode to at least width by
		// height pixels.
		int[] maskPixels = new int[width * height];
		glassMaskBitmap.getPixels(maskPixels, 0, width, 0, 0, width, height);

		int[] pixels = new int[width * height];
		magnifierBitmap.getPixels(pixels, 0, width, 0, 0, width, height);

		// Keep only the pixels covered by the white area of the mask
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = (maskPixels[i] == Color.WHITE ? pixels[i] : 0);
		}

		magnifierBitmap.setPixels(pixels, 0, width, 0, 0, width, height);

		// The glass frame is drawn after masking so its outline lies over the magnified content.
		canvas.drawBitmap(glassBitmap, 0, 0, null);
		rootView.setDrawingCacheEnabled(false);
		magnifying = false;
		postInvalidate();
	}

	/**
	 * Disabling also recycles the loupe bitmap, so the next updateMagnifier creates a new one.
	 */
	synchronized public void setMagnifierEnabled(boolean enabled) {
		magnifierEnabled = enabled;
		if (!magnifierEnabled && null != magnifierBitmap) {
			magnifierBitmap.recycle();
			magnifierBitmap = null;
		}
		postInvalidate();
	}

	/**
	 * Copies each rectangle, so later changes by the caller do not move the drawn selection. Null
	 * clears the selection and recycles the handle; an empty array keeps the handle but draws
	 * nothing.
	 */
	synchronized public void setSelection(Rect [] rects, boolean highlighted) {
		Rect [] tmp = null;
		if (null != rects) {
			tmp = new Rect [rects.length];
			for (int i = 0; i < rects.length; i++) {
				tmp[i] = new Rect(rects[i]);
			}
		}
		synchronized (lock) {
			selectionRects = tmp;
		}
		this.highlighted = highlighted;
		if (null == selectionRects && null != handleBitmap) {
			handleBitmap.recycle();
			handleBitmap = null;
		}
		postInvalidate();
	}

	public boolean getMagnifierEnabled() {
		return magnifierEnabled;
	}

	synchronized public void setHighlightColor(int color) {
		highlightColor = color;
		postInvalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		drawHandles(canvas);
		drawMagnifier(canvas);
		super.dispatchDraw(canvas);
	};

}
