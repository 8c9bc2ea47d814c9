package jp.co.dalvozo.mcmagazine;

import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;

import jp.co.dalvozo.mcmagazine.issue.Chapter;

/**
 * Ties one overlay view to its Chapter bounds and an optional Controllable; without a controller
 * every playback call does nothing.
 */
class OverlayItem {
	final PageView owner;

	View view;
	private Chapter pageInfo;
	private int mode;
	private Controllable controller;

	/**
	 * ページのオーバーレイアイテムを管理するクラスのインスタンスを生成します。
	 * @param parentView 親のビュー
	 */
	OverlayItem(PageView parentView) {
		super();

		owner = parentView;

		view = null;
		pageInfo = null;
		mode = 0;
		controller = null;
	}

	/**
	 * オーバーレイの制御モードを取得します。
	 * @return 制御モード番号
	 */
	public int getMode() {
		return mode;
	}

	/**
	 * オーバーレイの制御モードを設定します。
	 * @param newMode 制御モード番号
	 */
	public void setMode(int newMode) {
		mode = newMode;
	}

	/**
	 * オーバーレイの見た目の位置を変更します。
	 * @param pageX X 座標 (左上が 0 座標)
	 * @param pageY Y 座標 (左上が 0 座標)
	 * @param scaledRatio 現在の拡大率
	 */
	public void layoutView(int pageX, int pageY, float scaledRatio) {
		// Without a controller the view is not laid out; pageInfo must be set whenever a
		// controller is.
		if (controller == null) {
			return;
		}

		Rect dstRect = pageInfo.getBounds();
		// Page bounds are scaled, then shifted by the scroll: left 100, ratio 1.5, pageX 30 gives
		// 120.
		Rect videoRect = new Rect((int)(dstRect.left * scaledRatio - pageX), (int)(dstRect.top * scaledRatio - pageY),
				(int)(dstRect.right * scaledRatio - pageX), (int)(dstRect.bottom * scaledRatio - pageY));

		// マージン情報で位置を指定する
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// Right and bottom margins are the distances from the page view's measured edges to the
		// scaled rectangle.
		lp.setMargins(videoRect.left, videoRect.top, owner.getMeasuredWidth() - videoRect.right, owner.getMeasuredHeight() - videoRect.bottom);
		view.setLayoutParams(lp);

		// 位置を修正
		view.layout(videoRect.left, videoRect.top, videoRect.right, videoRect.bottom);

		// Every mode but 3 must hold a VideoPlayerView, or the cast throws; thumbnail height is a
		// twelfth of the scaled page, e.g. 1200 × 0.5 / 12 = 50.
		if (mode != 3) {
			// サムネイルのサイズを再設定する
			int thumbHeight = (int)(owner.fullRect.height() * owner.getTotalScale() / 12.0F);
			((VideoPlayerView) view).setThumbnailSize(thumbHeight);
		}

		// 強制的に再レイアウトを要求する
		owner.post(new OverlayLayoutTask(this));
	}

	/**
	 * オーバーレイのビューを設定します。
	 * @param view オーバーレイのビュー
	 */
	public void setView(View view) {
		this.view = view;
	}

	/**
	 * オーバーレイに対応するページ情報を設定します。
	 * @param info 埋め込み先ページ情報
	 */
	public void setPageInfo(Chapter info) {
		pageInfo = info;
	}

	/**
	 * 制御用のインターフェースを設定します。
	 * @param controller 操作クラス
	 */
	public void setController(Controllable controller) {
		this.controller = controller;
	}

	/**
	 * オーバーレイのビューを取得します。
	 * @return オーバーレイのビュー
	 */
	public View getView() {
		return view;
	}

	/**
	 * 埋め込み用ページ情報を取得します。
	 * @return ページ情報
	 */
	public Chapter getPageInfo() {
		return pageInfo;
	}

	/**
	 * オーバーレイが有効かどうかを確認します。
	 * @return 有効の状態の場合は true, それ以外の場合は false
	 */
	public boolean stopPlayback() {
		// False without a controller; otherwise the controller's stopIfPlaying() result.
		return controller != null && controller.stopIfPlaying();
	}

	/**
	 * 再生を停止します。
	 */
	public void dismiss() {
		if (controller != null) {
			controller.release();
		}
	}

	/**
	 * 再生中かどうかを確認します。
	 * @return 再生中の場合は true, それ以外の場合は false
	 */
	public boolean isPlaying() {
		boolean isPlaying = false;

		if (controller != null) {
			isPlaying = controller.isPlaying();
		}

		return isPlaying;
	}

	/**
	 * 再生を一時停止します。
	 */
	public void pause() {
		if (controller != null) {
			controller.pause();
		}
	}

	/**
	 * 再生を再開します。
	 */
	public void resume() {
		if (controller != null) {
			controller.resume();
		}
	}
}
