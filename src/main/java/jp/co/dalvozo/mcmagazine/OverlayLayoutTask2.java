package jp.co.dalvozo.mcmagazine;

/**
 * オーバーレイレイアウトタスク
 *
 */
class OverlayLayoutTask2 implements Runnable {
	/** オーナー */
	final SelectionOverlay owner;
	
	/**
	 * コンストラクタ
	 * 
	 * @param owner オーナー
	 */
	OverlayLayoutTask2(SelectionOverlay owner) {
		this.owner = owner;
	}
	
	/*
	 * (非 Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		// The overlay may have been set to null before this posted task runs.
		if (owner.overlayView != null)
			owner.overlayView.requestLayout();
	}
}
