/*
 * Posted by OverlayItem.layoutView to request a new layout pass for the overlay view; does nothing
 * when no view is set.
 */
package jp.co.dalvozo.mcmagazine;

class OverlayLayoutTask implements Runnable {
	final OverlayItem owner;

	/**
	 * オーバーレイビューの再レイアウトを処理するクラスのインスタンスを生成します。
	 * @param item オーバーレイアイテム
	 */
	OverlayLayoutTask(OverlayItem item) {
		super();

		owner = item;
	}

	@Override
	public void run() {
		if (owner.view != null) {
			owner.view.requestLayout();
		}
	}
}
