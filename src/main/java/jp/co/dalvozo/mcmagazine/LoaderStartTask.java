/*
 * When posted and run, starts the page view's decodeThread so page image decoding runs on that
 * thread.
 */
package jp.co.dalvozo.mcmagazine;

class LoaderStartTask implements Runnable {
	final PageView owner;

	/**
	 * バックグラウンドスレッドでページの画像データを読み込む処理を行います。
	 * @param view ページビュー
	 */
	LoaderStartTask(PageView view) {
		super();

		owner = view;
	}

	@Override
	public void run() {
		// Thread.start throws IllegalThreadStateException if decodeThread was already started.
		owner.decodeThread.start();
	}
}
