package jp.co.dalvozo.mcmagazine;

/**
 * アイテムフィルタ
 *
 */
interface ItemFilter {
	/**
	 * アイテムをスキップすべきかどうかを返す。
	 *
	 * @param item アイテム
	 * @return スキップすべきかどうか
	 */
	public boolean onSwipeRight(int item);

	/**
	 * アイテムの追加を許可するかどうかを返す。
	 *
	 * @param item アイテム
	 * @return 追加を許可するかどうか
	 */
	public boolean onSwipeLeft(int item);
}
