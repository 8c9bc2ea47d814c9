/*
 * Sets the layout's commitOnStop flag on touch down and clears it when the finger lifts outside
 * the view; it never consumes an event, so the view's own touch handling still runs.
 */
package jp.co.dalvozo.mcmagazine;

import android.view.MotionEvent;
import android.view.View;

// タッチがビューの範囲内で終わったかどうかをフラグに反映するリスナー
class TouchFlagListener implements View.OnTouchListener {
	final PageOverlayLayout owner;

	/**
	 * タッチイベントの処理のフラグを制御するリスナーのインスタンスを生成します。
	 * @param layout 親のビュー
	 */
	TouchFlagListener(PageOverlayLayout layout) {
		super();

		owner = layout;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
			owner.commitOnStop = true;

		} else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
			// ビュー範囲内での動作を判定
			int x = (int)event.getX();
			int y = (int)event.getY();
			// Edges count as outside: x or y of 0, or equal to the width or height, clears the
			// flag. E.g. width 100: x 99 keeps it, x 100 clears it.
			if (x <= 0 || y <= 0 || x >= v.getWidth() || y >= v.getHeight()) {
				owner.commitOnStop = false;
			}
		}

		return false;
	}
}
