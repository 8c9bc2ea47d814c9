/*
 * Posted when a zoom animation starts; tells the page view to start its overlays from the message
 * queue.
 */
package jp.co.dalvozo.mcmagazine;

class ZoomStartUpdateTask implements Runnable {
	final ZoomAnimationListener owner;

	/**
	 * ズームアニメーションの開始処理を行うタスクのインスタンスを生成します。
	 * @param listener ズームアニメーションの状態を確認するリスナ
	 */
	ZoomStartUpdateTask(ZoomAnimationListener listener) {
		super();

		owner = listener;
	}

	@Override
	public void run() {
		owner.owner.startOverlays();
	}
}
