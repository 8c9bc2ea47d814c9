/*
 * Builds a frame that stacks three children in a fixed order and hands out the same instances
 * through its getters.
 */
package jp.co.dalvozo.mcmagazine;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * ビューワを表す要素単体に対応するクラスです。<br />
 */
class ViewerLayer extends FrameLayout {

	private PageOverlayLayout overlay = null;
	private ImageView imageView = null;
	private View snapshotView = null;

    /**
     * コンストラクタ。<br />
     * <br />
     *
     * @param context
     *     ビューワのコンテキスト。<br />
     */
	public ViewerLayer(Context context) {
		// All three constructors chain to the three-argument one, so each path builds the same
		// children.
		this(context, null);
	}

    /**
     * コンストラクタ。<br />
     * <br />
     *
     * @param context
     *     ビューワのコンテキスト。<br />
     * @param attrs
     *     要素の属性。<br />
     */
	public ViewerLayer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

    /**
     * コンストラクタ。<br />
     * <br />
     *
     * @param context
     *     ビューワのコンテキスト。<br />
     * @param attrs
     *     要素の属性。<br />
     * @param defStyle
     *     要素のスタイル。<br />
     */
	public ViewerLayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		overlay = new PageOverlayLayout(getContext());
		overlay.setBackgroundColor(Color.BLACK);
		overlay.setVisibility(View.INVISIBLE);
		// Index 0 places the black overlay at the bottom of the stack; it starts invisible, so it
		// shows only after a caller changes its visibility.
		addView(overlay, 0);
		imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setBackgroundColor(Color.WHITE);
		// Index 1 draws the image above the overlay; CENTER_INSIDE shrinks the image to fit
		// without cropping and never enlarges it, and white fills the margins.
		addView(imageView, 1);
		snapshotView = new View(getContext());
		snapshotView.setBackgroundColor(Color.TRANSPARENT);
		snapshotView.setDrawingCacheEnabled(true);
		// Index 2 is drawn last and so sits on top; it is transparent, and its drawing cache is
		// enabled so a bitmap of it can be read back.
		addView(snapshotView, 2);
	}

    /**
     * オーバーレイ要素を取得します。<br />
     * <br />
     *
     * @return
     *     オーバーレイ要素。<br />
     */
	public PageOverlayLayout getOverlayLayout() {
		return overlay;
	}

    /**
     * イメージビューを取得します。<br />
     * <br />
     *
     * @return
     *     イメージビュー。<br />
     */
	public ImageView getImageView() {
		return imageView;
	}

    /**
     * スナップショット用のビューを取得します。<br />
     * <br />
     *
     * @return
     *     スナップショット用のビュー。<br />
     */
	public View getSnapshotView() {
		return snapshotView;
	}
}
