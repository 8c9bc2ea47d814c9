package jp.co.dalvozo.mcmagazine;

/**
 * 更新タスク
 *
 */
class UpdateTask implements Runnable {
	/** オーナー */
	final AnimationStartHandler owner;
	
	/**
	 * コンストラクタ
	 * 
	 * @param owner オーナー
	 */
	UpdateTask(AnimationStartHandler owner) {
		this.owner = owner;
	}
	
	/*
	 * (非 Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		// Runs after AnimationEndTask, which was posted just before it.
		owner.owner.stopRegionViews();
	}
}
