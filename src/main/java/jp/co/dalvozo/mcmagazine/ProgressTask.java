package jp.co.dalvozo.mcmagazine;

/**
 * 進行中タスク
 *
 */
class ProgressTask implements Runnable {
	/** オーナービュー */
	final PageViewer owner;
	
	/**
	 * コンストラクタ
	 *
	 * @param owner オーナービュー
	 */
	ProgressTask(PageViewer owner) {
		this.owner = owner;
	}
	
	/*
	 * (非 Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		owner.requestVisibleTiles();
		// A tile load is requested only when the viewer reports that a redraw is needed.
		if(owner.needsRedraw()){
			owner.requestTileLoad();
		}
	}
}
