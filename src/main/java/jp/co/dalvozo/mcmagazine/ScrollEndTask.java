/*
 * Finishes a scroll animation: clears consumeTouch, fades the indicator, applies the pending
 * scroll point and scale, and repositions overlays. A load that completed during the animation is
 * finished by posting a DeferredRelayoutTask.
 */
package jp.co.dalvozo.mcmagazine;

class ScrollEndTask implements Runnable {
	final ScrollAnimationListener owner;

	/**
	 * スクロール終了時の処理を行うクラスのインスタンスを生成します。
	 * @param listener アニメーションリスナー
	 */
	ScrollEndTask(ScrollAnimationListener listener) {
		super();

		owner = listener;
	}

	@Override
	public void run() {
		owner.owner.consumeTouch = false;
		owner.owner.fadeScrollIndicator();
		owner.owner.pageImage.scrollTo(owner.owner.pendingZoomPoint.x, owner.owner.pendingZoomPoint.y);
		owner.owner.setScaleInternal(owner.owner.pendingZoomScale, true);
		owner.owner.updateOverlayPositions();
		if (owner.owner.finishLoadPending) {
			// The flag is cleared before posting so the deferred finishLoad is scheduled only
			// once.
			owner.owner.finishLoadPending = false;
			owner.owner.post(new DeferredRelayoutTask(this));
		}
	}
}
