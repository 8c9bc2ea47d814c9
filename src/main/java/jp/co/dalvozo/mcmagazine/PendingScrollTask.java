package jp.co.dalvozo.mcmagazine;

class PendingScrollTask implements Runnable {
	final PageLoaderThread owner;

	/**
	 * 遅延読み込みを制御するクラスのインスタンスを生成します。
	 * @param thread ページデータ読み込みのバックグラウンドスレッド
	 */
	PendingScrollTask(PageLoaderThread thread) {
		super();

		owner = thread;
	}

	@Override
	public void run() {
		// During an animation, finishLoadPending defers finishLoad to ScrollEndTask or ZoomEndTask.
		if (owner.owner.consumeTouch) {
			// アニメーション中のため、終了後に再度行う
			owner.owner.finishLoadPending = true;
		} else {
			owner.owner.finishLoad();
		}
	}
}
