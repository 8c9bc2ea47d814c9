/*
 * Posted by ScrollEndTask after a scroll animation ends; it follows the owner chain up to the page
 * view and runs its deferred finishLoad.
 */
package jp.co.dalvozo.mcmagazine;

class DeferredRelayoutTask implements Runnable {
	final ScrollEndTask owner;

	/**
	 * アニメーション終了後に保留していた読み込みの完了処理を行うタスクのインスタンスを生成します。
	 * @param endTask スクロール終了時の処理を行うタスク
	 */
	DeferredRelayoutTask(ScrollEndTask endTask) {
		super();

		owner = endTask;
	}

	@Override
	public void run() {
		owner.owner.owner.finishLoad();
	}
}
