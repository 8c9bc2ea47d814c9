/*
 * Posted after ScrollEndTask when a scroll animation ends; tells the page view to stop its
 * overlays.
 */
package jp.co.dalvozo.mcmagazine;

class ScrollEndUpdateTask implements Runnable {
	final ScrollAnimationListener owner;

	/**
	 * パンアニメーションの終了処理を行うタスクのインスタンスを生成します。
	 * @param listener パンアニメーションの状態を確認するリスナ
	 */
	ScrollEndUpdateTask(ScrollAnimationListener listener) {
		super();

		owner = listener;
	}

	@Override
	public void run() {
		owner.owner.stopOverlays();
	}
}
