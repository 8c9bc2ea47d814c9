package jp.co.dalvozo.mcmagazine;

import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;

import jp.co.dalvozo.mcmagazine.issue.Chapter;

/**
 * 領域オーバーレイクラス
 *
 */
class SelectionOverlay {
	/** オーナー */
	final PageViewer owner;
	
	/**
	 * 領域オーバーレイ
	 *
	 */
	View overlayView;
	/** 対応するアイテム */
	private Chapter item;
	/** 状態 */
	private int state;
	/** ControllableLayoutClass */
	private Controllable controllable;
	
	/**
	 * コンストラクタ
	 * 
	 * @param owner オーナー
	 */
	SelectionOverlay(PageViewer owner) {
		this.owner = owner;
		
		overlayView = null;
		item = null;
		state = 0;
		controllable = null;
	}
	
	/**
	 * 現在の状態を返す。
	 * 
	 * @return 現在の状態
	 */
	public int getState() {
		return state;
	}

	/**
	 * 現在の状態を設定する。
	 * 
	 * @param newState 現在の状態
	 */
	public void setState(int newState) {
		// The value is stored as given; no range is checked.
		state = newState;
	}
	
	/**
	 * オーバーレイの再レイアウト要求を通知する。
	 * 
	 * @param scrollX X 方向移動量
	 * @param scrollY Y 方向移動量
	 * @param scale 表示スケール
	 */
	public void layoutOverlay(int scrollX, int scrollY, float scale) {
		// The item must be set whenever a controllable is set, or getBounds throws.
		if (controllable != null) {
			// The bounds are scaled, then shifted by the scroll. For example, left 100 at scale 2
			// with scrollX 50 becomes 150.
			Rect bounds = item.getBounds();
			
			// オーバーレイのレイアウトを調整
			Rect targetRect = new Rect(
					(int) (bounds.left * scale - scrollX),
					(int) (bounds.top * scale - scrollY),
					(int) (bounds.right * scale - scrollX),
					(int) (bounds.bottom * scale - scrollY));
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			// The margins make the MATCH_PARENT params cover exactly the target rect inside the
			// owner.
			params.setMargins(targetRect.left, targetRect.top,
					owner.getMeasuredWidth() - targetRect.right, owner.getMeasuredHeight() - targetRect.bottom);

			overlayView.setLayoutParams(params);
			// Laid out now so the overlay moves at once; the posted task then requests a full
			// layout with the new params.
			overlayView.layout(targetRect.left, targetRect.top, targetRect.right, targetRect.bottom);
			
			owner.post(new SelectionOverlayLayoutTask(this));
		}
	}

	/**
	 * 領域オーバーレイを設定する。
	 * 
	 * @param newOverlayView 領域オーバーレイ
	 */
	public void setOverlayView(View newOverlayView) {
		overlayView = newOverlayView;
	}
	
	/**
	 * 対応するアイテムを設定する。
	 * 
	 * @param newItem 対応するアイテム
	 */
	public void setItem(Chapter newItem) {
		item = newItem;
	}
	
	/**
	 * ControllableLayout を情報を設定する。
	 * 
	 * @param view ControllableLayout
	 */
	public void setControllable(Controllable view) {
		controllable = view;
	}
	
	/**
	 * 領域オーバーレイを返す。
	 * 
	 * @return 領域オーバーレイ
	 */
	public View getOverlayView() {
		return overlayView;
	}
	
	/**
	 * 対応するアイテムを返す。
	 * 
	 * @return 対応するアイテム
	 */
	public Chapter getItem() {
		return item;
	}
	
	/**
	 * ControllableLayout を持ち、読み込み中かどうか。
	 * 
	 * @return ControllableLayout があり読み込み中ならtrue, そうでなければfalse
	 */
	public boolean stopPlayback() {
		// True only while a controllable exists and stopIfPlaying reports that it was playing.
		return (controllable != null && controllable.stopIfPlaying());
	}
	
	/**
	 * ControllableLayout の再生を停止する。
	 */
	public void release() {
		if (controllable != null)
			controllable.release();
	}
	
	/**
	 * ControllableLayout の再生中かどうか。
	 *
	 * @return 再生中ならばtrue, そうでなければfalse
	 */
	public boolean isPlaying() {
		// False when no controllable is set.
		return (controllable != null) ? controllable.isPlaying() : false;
	}
	
	/**
	 * ControllableLayout を一旦停止する。
	 */
	public void pause() {
		if (controllable != null)
			controllable.pause();
	}
	
	/**
	 * ControllableLayout の再生を再開する。
	 */
	public void resume() {
		if (controllable != null)
			controllable.resume();
	}
}
