/*
 * Touch listener that marks every event as consumed, so touches on the view it is attached to
 * never reach the views beneath it.
 */
package jp.co.dalvozo.mcmagazine;

import android.view.MotionEvent;
import android.view.View;

class ConsumeTouchListener implements View.OnTouchListener {
	final PageOverlayLayout owner;

	/**
	 * タッチイベントにより、このオブジェクトよりも下にあるビューにイベントを伝播させないクラスのインスタンスを生成します。
	 * @param view 親ビュー
	 */
	ConsumeTouchListener(PageOverlayLayout view) {
		super();

		owner = view;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
