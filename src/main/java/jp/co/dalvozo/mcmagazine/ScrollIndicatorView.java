/*
 * Draws the page's hotspot markers and scroll bars over a PageView's page image, and shows or
 * fades itself. onDraw maps the drawable's bounds through the owner's scale and the image's scroll
 * into view coordinates, draws each hotspot as a rounded frame or fill with an optional centered
 * icon, then draws a thumb for each axis where the scaled content overflows the view.
 */
package jp.co.dalvozo.mcmagazine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import jp.co.dalvozo.ui.DisplayUtils;

/**
 * スクロールインジケータ用ビュー
 *
 */
class ScrollIndicatorView extends View {
	/** オーナービュー */
	final PageView owner;

	/** ペイント */
	private Paint paint;
	/** サーフェス表示領域 */
	private Rect viewportRect;
	/** コンテンツ表示領域 */
	private Rect contentRect;
	/** 描画ホットスポット表示領域 */
	private Rect itemRect;
	/** 元ビットマップ描画領域 */
	private Rect sourceRect;
	/** 描画先ビットマップ描画領域 */
	private Rect targetRect;
	/** 実際に表示されている領域 */
	private Rect visibleRect;
	/** インジケータ */
	private RectF thumbRect;

	/** アニメーション開始タスク */
	private final Runnable fadeStarter;
	/** 非表示タスク */
	final Runnable hideTask;

	/**
	 * コンストラクタ
	 *
	 * @param owner オーナービュー
	 * @param context コンテキスト
	 */
	public ScrollIndicatorView(PageView owner, Context context) {
		super(context);

		this.owner = owner;
		paint = new Paint();
		viewportRect = new Rect();
		contentRect = new Rect();
		itemRect = new Rect();
		sourceRect = new Rect();
		targetRect = new Rect();
		visibleRect = new Rect();
		thumbRect = new RectF();
		fadeStarter = new FadeStarter(this);
		// FadeStarter reads hideTask from this view, so both tasks are built here once and reused
		// by every show and scheduleFade.
		hideTask = new ScrollIndicatorHideTask(this);

		// Starts hidden; scheduleFade does nothing until show has made it visible, since it checks
		// isShown.
		setVisibility(View.INVISIBLE);

		// キャッシュされる（キャッシュが有効な場合は描画した結果が使いまわされる）ため、無効にする
		owner.setAnimationCacheEnabled(false);
	}

	/**
	 * リソースからビットマップを読み込む。
	 *
	 * @param resId リソースＩＤ
	 * @return ビットマップ
	 */
	private Bitmap loadBitmap(int resId) {
		return BitmapFactory.decodeResource(getContext().getResources(), resId);
	}

	/**
	 * ビューを表示する。
	 */
	public void show() {
		clearAnimation();
		removeCallbacks(fadeStarter);
		setVisibility(View.VISIBLE);
	}

	/**
	 * ビューの表示を一定時間後に停止する。
	 */
	public void scheduleFade() {
		if (isShown()) {
			clearAnimation();
			// FadeStarter waits 100 ms before its 200 ms fade; a show in that gap removes the
			// queued fade and keeps the view visible.
			postDelayed(fadeStarter, 100);
		}
	}

	/*
	 * (非 Javadoc)
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// 無効な描画の場合はスキップ
		if (owner.pageImage.getDrawable() == null)
			return;
		if (owner.thumbBitmap == null && owner.pageBitmap == null)
			return;

		int buttonSize;

		// ビットマップの表示サイズ
		viewportRect.set(owner.pageImage.getDrawable().getBounds());

		// スケールを反映
		contentRect.set(0,
				0,
				(int) (viewportRect.width() * owner.scale),
				(int) (viewportRect.height() * owner.scale));
		// Shifts by the image's scroll into this view's coordinates; e.g. content 1200 wide
		// scrolled 300 right spans -300 to 900.
		contentRect.offset(-owner.pageImage.getScrollX(), -owner.pageImage.getScrollY());

		if (owner.hotspots != null) {

			canvas.save();
			// Hotspots are clipped to the page content, and the save/restore pair keeps that clip
			// off the scroll bars drawn afterwards.
			canvas.clipRect(contentRect);

			// 描画用ペイント
			paint.reset();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);

			// ボタンの大きさ
			buttonSize = (int) (owner.fullRect.height()*owner.getTotalScale() / 16);
			if (BookpicBridge.isUsingBookpic()) {
				buttonSize = (int) (owner.fullRect.height()*owner.getTotalScale() / 32);
			}

			final int itemCount = owner.hotspots.size();
			Bitmap buttonImage;

			for (int i = 0; i < itemCount; i++) {

				itemRect.set(DisplayUtils.scaleRectWithOffset(owner.hotspots.get(i).getBounds(),
							 owner.getTotalScale(),
							owner.pageImage.getScrollX(),
							owner.pageImage.getScrollY()));

				/*
				 * 種別 4 のときは枠線を描画
				 * その他は塗りつぶしを描画
				 */
				if (owner.hotspots.get(i).getType() == 4) {
					// The frame and fill drawables are loaded on first use into PageView statics
					// and then shared, the fill also with HighlightOverlayView.
					if (PageView.strokeDrawable == null)
						PageView.strokeDrawable = getResources().getDrawable(DrawableRes.mrsw_roundrect_stroke);
					PageView.strokeDrawable.setBounds(itemRect);
					PageView.strokeDrawable.draw(canvas);
				} else {
					// ホットスポット描画位置を塗りつぶす
					if (PageView.fillDrawable == null)
						PageView.fillDrawable = getResources().getDrawable(DrawableRes.mrsw_roundrect_fill);
					PageView.fillDrawable.setBounds(itemRect);
					PageView.fillDrawable.draw(canvas);
				}

				/*
				 * ボタン画像のリソースＩＤを決定する
				 *
				 */
				buttonImage = null;
				final int buttonResId;

				// Only type 1, chosen by getMimeCode, and type 3 get an icon; any other type or
				// unlisted code yields 0, which skips the button.
				if (owner.hotspots.get(i).getType() == 1) {

					switch (owner.hotspots.get(i).getMimeCode()) {
					case 515:
					case 516:
					case 517:
						buttonResId = DrawableRes.mrsw_asset_image; break;
					case 1025:
					case 1027:
					case 1029:
					case 1030:
						buttonResId = DrawableRes.mrsw_asset_audio; break;
					case 769:
						buttonResId = DrawableRes.mrsw_asset_media_play_video; break;
					case 1288:
						buttonResId = DrawableRes.mrsw_asset_html; break;
					case 1282:
					case 1283:
					case 1284:
						buttonResId = DrawableRes.mrsw_asset_text; break;
					case 1285:
						buttonResId = DrawableRes.mrsw_asset_slideshow; break;
					case 257:
					case 258:
					case 259:
					case 260:
						buttonResId = DrawableRes.mrsw_asset_externallink; break;
					default:    buttonResId = 0;
					}

				} else if (owner.hotspots.get(i).getType() == 3) {

					buttonResId = DrawableRes.mrsw_asset_hyperlink;

				} else {

					switch (owner.hotspots.get(i).getType()) {
					default: buttonResId = 0;
					}

				}

				// ボタン描画
				if (buttonResId != 0) {
					// Decoded icons are cached in the app settings' resource map by resource ID,
					// so later draws reuse the bitmap instead of decoding again.
					if (PageView.appSettings.getResourceMap().containsKey(buttonResId))
						buttonImage = (Bitmap) PageView.appSettings.getResourceMap().get(buttonResId);
					else {
						buttonImage = loadBitmap(buttonResId);

						PageView.appSettings.getResourceMap().put(buttonResId, buttonImage);
					}

					// The whole icon is scaled into a buttonSize square centered on the hotspot;
					// e.g. size 32 at center (100, 80) spans 84..116 by 64..96.
					sourceRect.set(0, 0, buttonImage.getWidth(), buttonImage.getHeight());
					targetRect.set(0, 0, buttonSize, buttonSize);
					targetRect.offset(
							itemRect.centerX() - buttonSize / 2, itemRect.centerY() - buttonSize / 2);

					canvas.drawBitmap(buttonImage, sourceRect,
							targetRect, paint);
				}
			}

			canvas.restore();
		}

		paint.reset();

		// 実際に表示されている領域を算出
		visibleRect.set(Math.max(0, contentRect.left),
				        Math.max(0, contentRect.top),
				        Math.min(getMeasuredWidth(), contentRect.right),
				        Math.min(getMeasuredHeight(), contentRect.bottom));

		/*
		 * 横にはみ出る場合はスクロールバーを描画
		 */
		if (contentRect.width() > getMeasuredWidth()) {

			// The horizontal thumb is an 8 px bar 2 px above the bottom edge; its span maps the
			// visible part onto the width minus 2 px on each side.
			thumbRect.top = getMeasuredHeight() - 8 - 2;
			thumbRect.bottom = getMeasuredHeight() - 2;
			// Integer math; e.g. width 100, content -50..150: left = 50 × 96 / 200 + 2 = 26, right
			// = 150 × 96 / 200 + 2 = 74.
			thumbRect.left = (visibleRect.left - contentRect.left) *
					(getMeasuredWidth() - 4) / contentRect.width() + 2;
			thumbRect.right = (visibleRect.right - contentRect.left) *
					(getMeasuredWidth() - 4) / contentRect.width() + 2;

			// 画面の端に合わせる
			if (contentRect.left > 0) {
				thumbRect.offset(contentRect.left, 0);
			} else if (contentRect.right < getMeasuredWidth()) {
				thumbRect.offset(contentRect.right - getMeasuredWidth(), 0);
			}
			if (contentRect.bottom < getMeasuredHeight())
				thumbRect.offset(0, contentRect.bottom - getMeasuredHeight());

			// Drawn twice: a half-transparent white outline, then the rect inset by 1 px filled
			// half-transparent black, both with 4 px corners.
			paint.setAntiAlias(true);
			paint.setStyle(Style.STROKE);
			paint.setARGB(128, 255, 255, 255);
			canvas.drawRoundRect(thumbRect, 4, 4, paint);

			thumbRect.set(thumbRect.left + 1, thumbRect.top + 1, thumbRect.right - 1, thumbRect.bottom - 1);

			paint.setStyle(Style.FILL_AND_STROKE);
			paint.setARGB(128, 0, 0, 0);
			canvas.drawRoundRect(thumbRect, 4, 4, paint);

		}

		/*
		 * 縦にはみ出す場合はスクロールバーを描画
		 */
		if (contentRect.height() > getMeasuredHeight()) {

			// The vertical thumb mirrors the horizontal one along the right edge, with heights in
			// place of widths.
			thumbRect.left = getMeasuredWidth() - 8 - 2;
			thumbRect.right = getMeasuredWidth() - 2;
			thumbRect.top = (visibleRect.top - contentRect.top) *
					(getMeasuredHeight() - 4) / contentRect.height() + 2;
			thumbRect.bottom = (visibleRect.bottom - contentRect.top) *
					(getMeasuredHeight() - 4) / contentRect.height() + 2;

			// 画面の端に合わせる
			if (contentRect.right < getMeasuredWidth())
				thumbRect.offset(contentRect.right - getMeasuredWidth(), 0);
			if (contentRect.top > 0) {
				thumbRect.offset(0, contentRect.top);
			} else if (contentRect.bottom < getMeasuredHeight()) {
				thumbRect.offset(0, contentRect.bottom - getMeasuredHeight());
			}

			paint.setAntiAlias(true);
			paint.setStyle(Style.STROKE);
			paint.setARGB(128, 255, 255, 255);
			canvas.drawRoundRect(thumbRect, 4, 4, paint);

			thumbRect.set(thumbRect.left + 1, thumbRect.top + 1, thumbRect.right - 1, thumbRect.bottom - 1);

			paint.setStyle(Style.FILL_AND_STROKE);
			paint.setARGB(128, 0, 0, 0);
			canvas.drawRoundRect(thumbRect, 4, 4, paint);
		}
	}
}
