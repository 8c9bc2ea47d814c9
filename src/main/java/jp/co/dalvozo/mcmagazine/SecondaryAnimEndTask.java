/*
 * Ends a secondary animation: unlocks input, fades the scroll indicator and runs any bitmap
 * refresh deferred during it; unlike AnimationEndTask, no pan or zoom is applied.
 */
package jp.co.dalvozo.mcmagazine;

class SecondaryAnimEndTask implements Runnable {
	/** オーナー */
	final SecondaryAnimationHandler owner;
	
	/**
	 * コンストラクタ
	 * 
	 * @param owner オーナー
	 */
	SecondaryAnimEndTask(SecondaryAnimationHandler owner) {
		this.owner = owner;
	}
	
	/*
	 * (非 Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		owner.owner.inputLocked = false;
		owner.owner.fadeScrollIndicator();

		if (owner.owner.refreshPending) {
			owner.owner.refreshPending = false;
			owner.owner.refreshBitmap();
		}
	}
}
