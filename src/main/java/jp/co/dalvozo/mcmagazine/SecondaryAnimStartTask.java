package jp.co.dalvozo.mcmagazine;

/**
 * 開始タスク
 *
 */
class SecondaryAnimStartTask implements Runnable {
	/** オーナー */
	final SecondaryAnimationHandler owner;
	
	/**
	 * コンストラクタ
	 * 
	 * @param owner オーナー
	 */
	SecondaryAnimStartTask(SecondaryAnimationHandler owner) {
		this.owner = owner;
	}
	
	/*
	 * (非 Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		// Runs after the animation start callback that posted it returns.
		owner.owner.startRegionViews();
	}
}
