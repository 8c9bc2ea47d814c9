package jp.co.dalvozo.mcmagazine;

/**
 * 更新タスク
 *
 */
class RefreshTask implements Runnable {
	/** オーナービュー */
	final PageViewer owner;
	
	/**
	 * コンストラクタ
	 *
	 * @param owner オーナービュー
	 */
	RefreshTask(PageViewer owner) {
		this.owner = owner;
	}
	
	/*
	 * (非 Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		// The rects are refreshed first, then the views, in one step.
		owner.updateRegionRects();
		owner.updateRegionViews();
	}
}
