package jp.co.dalvozo.mcmagazine;

/**
 * 展開処理の完了・中断を受け取るリスナーインターフェースです。<br />
 * <br />
 *
 */
public interface ResultListener {
	/**
	 * 展開処理が完了・中断されたときに通知されます。<br />
	 *
	 * @param code
	 * 処理の結果を表すエラーコード。エラーが発生しなければ0、<br />
	 * エラーが発生した場合は負の値です。<br />
	 */
	public void onResult(Integer code);
}
