package jp.co.dalvozo.mcmagazine;

/**
 * アニメーション後更新タスク
 *
 */
class ReflowAfterAnimTask implements Runnable {
	/** オーナー */
	final AnimationEndTask owner;
	
	/**
	 * コンストラクタ
	 * 
	 * @param owner オーナー
	 */
	ReflowAfterAnimTask(AnimationEndTask owner) {
		this.owner = owner;
	}
	
	/*
	 * (非 Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		// Runs the bitmap refresh that PostLoadTask deferred during the animation.
		owner.owner.owner.refreshBitmap();
	}
}
