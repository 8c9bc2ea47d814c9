package jp.co.dalvozo.mcmagazine;

/**
 * 更新タスク
 *
 */
class SecondaryUpdateTask implements Runnable {
	/** オーナー */
	final SecondaryAnimationHandler owner;
	
	/**
	 * コンストラクタ
	 * 
	 * @param owner オーナー
	 */
	SecondaryUpdateTask(SecondaryAnimationHandler owner) {
		this.owner = owner;
	}
	
	/*
	 * (非 Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		// Runs after SecondaryAnimEndTask, which was posted just before it.
		owner.owner.stopRegionViews();
	}
}
