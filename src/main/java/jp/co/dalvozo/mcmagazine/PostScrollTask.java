/*
 * After a scroll, reorders tile priorities and starts a load only when needsTileUpdate reports
 * work to do.
 */
package jp.co.dalvozo.mcmagazine;

class PostScrollTask implements Runnable {
	final PageView owner;

	/**
	 * スクロール後のタイル判定を処理するクラスのインスタンスを生成します。
	 * @param view ページビュー
	 */
	PostScrollTask(PageView view) {
		super();

		owner = view;
	}

	@Override
	public void run() {
		owner.prioritizeTiles();
		if (owner.needsTileUpdate()) {
			owner.startLoad();
		}
	}
}
