/*
 * Animation listener that posts a PanelHideTask when the hide animation ends, so the seek bar
 * panel leaves the layout afterwards; start and repeat events do nothing.
 */
package jp.co.dalvozo.mcmagazine;

import android.view.animation.Animation;

class PanelHideAnimationListener implements Animation.AnimationListener {
	final PageOverlayLayout owner;

	/**
	 * 消去アニメーション終了のリスナを生成します。
	 * @param layout 親のビュー
	 */
	PanelHideAnimationListener(PageOverlayLayout layout) {
		super();

		owner = layout;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		owner.post(new PanelHideTask(this));
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		// なにもしない
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// なにもしない
	}
}
