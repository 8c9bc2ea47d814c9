package jp.co.dalvozo.mcmagazine;

/**
 * 開始タスク
 *
 */
class AnimStartTask implements Runnable {
	/** オーナー */
	final AnimationStartHandler owner;
	
	/**
	 * コンストラクタ
	 * 
	 * @param owner オーナー
	 */
	AnimStartTask(AnimationStartHandler owner) {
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
