/*
 * Runs on the owner once a zoom animation ends: unlocks input, fades the scroll indicator, pans to
 * zoomPoint and applies pendingZoom to the tiles and hotspots.
 */
package jp.co.dalvozo.mcmagazine;

class AnimationEndTask implements Runnable {
	/** オーナー */
	final AnimationStartHandler owner;
	
	/**
	 * コンストラクタ
	 * 
	 * @param owner オーナー
	 */
	AnimationEndTask(AnimationStartHandler owner) {
		this.owner = owner;
	}
	
	/*
	 * (非 Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		owner.owner.inputLocked = false;
		owner.owner.fadeScrollIndicator();
		
		// パン座標を更新
		owner.owner.imageView.scrollTo(owner.owner.zoomPoint.x, owner.owner.zoomPoint.y);

		// タイル・ホットスポットのズーム / 位置を更新
		owner.owner.setScale(owner.owner.pendingZoom, true);
		owner.owner.updateRegionViews();
		
		// PostLoadTask sets this flag when a load finished while input was locked.
		if (owner.owner.refreshPending) {
			owner.owner.refreshPending = false;
			owner.owner.post(new ReflowAfterAnimTask(this));
		}
	}
}
