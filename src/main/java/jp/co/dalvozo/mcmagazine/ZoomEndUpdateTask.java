/*
 * Posted after ZoomEndTask when a zoom animation ends; tells the page view to stop its overlays.
 */
package jp.co.dalvozo.mcmagazine;

class ZoomEndUpdateTask implements Runnable {
	final ZoomAnimationListener owner;

	/**
	 * ズームアニメーションの終了処理を行うタスクのインスタンスを生成します。
	 * @param listener ズームアニメーションの状態を確認するリスナ
	 */
	ZoomEndUpdateTask(ZoomAnimationListener listener) {
		super();

		owner = listener;
	}

	@Override
	public void run() {
		owner.owner.stopOverlays();
	}
}
