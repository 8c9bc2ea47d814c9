/*
 * Ends a zoom animation: clears consumeTouch, fades the indicator and, if a load finished
 * meanwhile, calls finishLoad directly instead of posting it.
 */
package jp.co.dalvozo.mcmagazine;

class ZoomEndTask implements Runnable {
	final ZoomAnimationListener owner;

	/**
	 * ズーム終了時の処理を行うクラスのインスタンスを生成します。
	 * @param listener アニメーションリスナー
	 */
	ZoomEndTask(ZoomAnimationListener listener) {
		super();

		owner = listener;
	}

	@Override
	public void run() {
		owner.owner.consumeTouch = false;
		owner.owner.fadeScrollIndicator();
		if (owner.owner.finishLoadPending) {
			owner.owner.finishLoadPending = false;
			owner.owner.finishLoad();
		}
	}
}
