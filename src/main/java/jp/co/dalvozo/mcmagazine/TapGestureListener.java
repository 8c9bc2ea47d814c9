/*
 * Touch listener that leaves every plain tap unhandled and turns every long press into a
 * pageListener.onTap call that is always reported as handled.
 */
package jp.co.dalvozo.mcmagazine;

class TapGestureListener implements TouchListener {
	final PageView owner;

	/**
	 * タッチイベントを分岐させるリスナのインスタンスを生成します。
	 * @param page ページビュー
	 */
	TapGestureListener(PageView page) {
		super();

		owner = page;
	}

	@Override
	public boolean onTapAt(float x, float y) {
		return false;
	}

	@Override
	public boolean onLongPressAt(float x, float y) {
		boolean processedEvent = false;

		if (owner.pageListener != null) {
			owner.pageListener.onTap();
		}

		// イベントは処理済みにする
		processedEvent = true;

		return processedEvent;
	}
}
