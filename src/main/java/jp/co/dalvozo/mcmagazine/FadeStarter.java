/*
 * Fades the scroll indicator from opaque to clear over 200 ms.
 */
package jp.co.dalvozo.mcmagazine;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * フェード開始タスク
 *
 */
class FadeStarter implements Runnable {
	/** オーナービュー */
	final ScrollIndicatorView owner;
	
	/**
	 * コンストラクタ
	 * 
	 * @param owner オーナービュー
	 */
	FadeStarter(ScrollIndicatorView owner) {
		this.owner = owner;
	}
	
	/*
	 * (非 Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		// hideTask is posted with the same 200 ms delay, so it runs as the fade finishes.
		owner.postDelayed(owner.hideTask, 200);
		owner.clearAnimation();

		Animation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(200);
		owner.startAnimation(animation);
	}
}
