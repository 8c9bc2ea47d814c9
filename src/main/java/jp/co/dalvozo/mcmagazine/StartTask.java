package jp.co.dalvozo.mcmagazine;

/**
 * 開始タスク
 *
 */
class StartTask implements Runnable {
	/** オーナービュー */
	final PageViewer owner;
	
	/**
	 * コンストラクタ
	 *
	 * @param owner オーナービュー
	 */
	StartTask(PageViewer owner) {
		this.owner = owner;
	}
	
	/*
	 * (非 Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		// Starting the same thread twice throws, so this task must run only once.
		owner.decodeThread.start();
	}
}
