/*
 * Draws highlight rectangles over the owner PageView's current selection, scaled by the owner's
 * total scale and clipped to the displayed bitmap. Nothing is drawn unless an image drawable, a
 * page or thumbnail bitmap, and a selection are all present.
 */
package jp.co.dalvozo.mcmagazine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.widget.ImageView;

import jp.co.dalvozo.ui.DisplayUtils;

final class HighlightOverlayView extends ImageView {
	/** オーナービュー */
	final PageView owner;

	/** 描画用矩形 */
	private Rect drawBounds;
	/** クリップ用矩形 */
	private Rect clipRect;
	/** ハイライト用矩形 */
	private Rect highlightRect;
	/** ペイント */
	private Paint highlightPaint;

	/**
	 * コンストラクタ
	 *
	 * @param owner オーナービュー
	 * @param context コンテキスト
	 */
	public HighlightOverlayView(PageView owner, Context context) {
		super(context);

		this.owner = owner;
		drawBounds = new Rect();
		clipRect = new Rect();
		highlightRect = new Rect();
		highlightPaint = new Paint();

		// キャッシュされる（キャッシュが有効な場合は描画した結果が使いまわされる）ため、無効にする
		owner.setAnimationCacheEnabled(false);
	}

	/*
	 * (非 Javadoc)
	 * @see android.widget.ImageView#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// 無効な描画の場合はスキップ
		if (getDrawable() == null)
			return;
		if (owner.thumbBitmap == null && owner.pageBitmap == null)
			return;
		if (!owner.hasSelection)
			return;

		canvas.save();

		// ビットマップの表示サイズ
		drawBounds.set(getDrawable().getBounds());

		// スケールを反映
		clipRect.set(0, 0,
				DisplayUtils.roundToInt(drawBounds.width() * owner.scale),
				DisplayUtils.roundToInt(drawBounds.height() * owner.scale));
		// Clip to the drawable's size times the owner's scale, rounded; e.g. 800 × 600 at scale
		// 1.5 gives a 1200 × 900 clip.
		canvas.clipRect(clipRect);

		// 描画用ペイント
		highlightPaint.reset();
		highlightPaint.setAntiAlias(true);

		final int rectsLen = owner.selectionRects.size();
		for (int i = 0; i < rectsLen; i++) {
			
			Rect selectionRect = (Rect) owner.selectionRects.get(i);
			// A rect whose width times height is zero or less, such as 0 × 50, is skipped.
			if (selectionRect.width() * selectionRect.height() <= 0)
				continue;

			highlightRect.set(DisplayUtils.scaleRect(selectionRect,
					owner.getTotalScale()));
			// Preview mode fills with a flat faint blue; otherwise the shared rounded fill
			// drawable, loaded on first use into a PageView static, is stretched over the rect.
			if (!owner.previewMode) {
				if (PageView.fillDrawable == null)
					PageView.fillDrawable = getResources().getDrawable(
							DrawableRes.mrsw_roundrect_fill);
				PageView.fillDrawable.setBounds(highlightRect);
				PageView.fillDrawable.draw(canvas);
			} else {
				highlightPaint.setColor(DisplayUtils.faintBlue);
				highlightPaint.setStyle(Style.FILL);
				canvas.drawRect(highlightRect, highlightPaint);
			}
		}

		canvas.restore();
	}
}
