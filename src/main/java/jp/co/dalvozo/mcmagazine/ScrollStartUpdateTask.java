/*
 * Posted when a scroll animation starts; tells the page view to start its overlays from the
 * message queue.
 */
package jp.co.dalvozo.mcmagazine;

class ScrollStartUpdateTask implements Runnable {
	final ScrollAnimationListener owner;

	/**
	 * パンアニメーションの開始処理を行うタスクのインスタンスを生成します。
	 * @param listener パンアニメーションの状態を確認するリスナ
	 */
	ScrollStartUpdateTask(ScrollAnimationListener listener) {
		super();

		owner = listener;
	}

	@Override
	public void run() {
		owner.owner.startOverlays();
	}
}
