package jp.co.dalvozo.mcmagazine;

/**
 * ビューワ上のタッチ操作による MC Magazine へのアクションの通知を受け取るためのリスナーインターフェースです。<br />
 */
public interface TouchListener {

	/**
	 * ビューワ上でタップされたときに通知されます。<br />
	 * <br />
	 * 
	 * @param x
	 *            タップされた X 座標。<br />
	 * @param y
	 *            タップされた Y 座標。
	 * @return タップイベントを消費した場合はtrue、消費しなかった場合は false。<br />
	 */
	public boolean onTapAt(float x, float y);

	/**
	 * ビューワ上で長押しされたときに通知されます。<br />
	 * <br />
	 * 
	 * @param x
	 *            長押しされた X 座標。<br />
	 * @param y
	 *            長押しされた Y 座標。
	 * @return 長押しイベントを消費した場合はtrue、消費しなかった場合は false。<br />
	 */
	public boolean onLongPressAt(float x, float y);
}
