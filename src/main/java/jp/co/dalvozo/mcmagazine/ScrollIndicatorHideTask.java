/*
 * Runnable posted for ScrollIndicatorView that makes the owner invisible when it runs; INVISIBLE
 * keeps the view's space in the layout.
 */
package jp.co.dalvozo.mcmagazine;

import android.view.View;

/**
 * 非表示タスク
 *
 */
class ScrollIndicatorHideTask implements Runnable {
	/** オーナービュー */
	final ScrollIndicatorView owner;

	/**
	 * コンストラクタ
	 *
	 * @param owner オーナービュー
	 */
	ScrollIndicatorHideTask(ScrollIndicatorView owner) {
		this.owner = owner;
	}
	
	/*
	 * (非 Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		// Completes the fade; show makes the view visible again.
		owner.setVisibility(View.INVISIBLE);
	}
}
