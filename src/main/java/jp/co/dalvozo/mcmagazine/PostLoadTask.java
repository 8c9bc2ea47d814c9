package jp.co.dalvozo.mcmagazine;

/**
 * ポストロード待機タスク
 *
 */
class PostLoadTask implements Runnable {
	/** オーナー */
	final LoadThread owner;
	
	/**
	 * コンストラクタ
	 * 
	 * @param owner オーナー
	 */
	PostLoadTask(LoadThread owner) {
		this.owner = owner;
	}
	
	/*
	 * (非 Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		// While input is locked for an animation, the refresh is deferred; the animation end tasks
		// run it later.
		if (owner.owner.inputLocked) {
			owner.owner.refreshPending = true;
		} else {
			owner.owner.refreshBitmap();
		}
	}
}
