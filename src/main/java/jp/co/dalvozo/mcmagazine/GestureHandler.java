package jp.co.dalvozo.mcmagazine;

/**
 * ジェスチャーが実行された際のリスナクラス
 *
 */
class GestureHandler implements TouchListener {
	/** オーナービュー */
	final PageViewer owner;
	
	/**
	 * コンストラクタ
	 *
	 * @param owner オーナー
	 */
	GestureHandler(PageViewer owner) {
		this.owner = owner;
	}
	
	/*
	 * (非 Javadoc)
	 * @see jp.co.dalvozo.mcmagazine.TouchListener#onLongPressAt(float, float)
	 */
	public boolean onLongPressAt(float x, float y) {
		if (owner.listener != null)
			owner.listener.onLongPress();
		// Long presses are always consumed, even when there is no listener.
		return true;
	}
	
	/*
	 * (非 Javadoc)
	 * @see jp.co.dalvozo.mcmagazine.TouchListener#onTapAt(float, float)
	 */
	public boolean onTapAt(float x, float y) {
		// Taps are never consumed here.
		return false;
	}
}
