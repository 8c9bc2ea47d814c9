package jp.co.dalvozo.mcmagazine;

/**
 * CompletionListener リスナーインターフェースです。<br />
 */
public interface CompletionListener {

	/**
	 * ZIP パッケージの展開が完了したときに通知されます。<br />
	 * <br />
	 */
	public void onComplete();
}
