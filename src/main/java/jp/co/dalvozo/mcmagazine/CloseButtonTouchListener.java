/*
 * Touch listener for the close button view; it keeps no state of its own and leaves both the
 * gesture work and the returned consumed flag to the owner's shared handler array.
 */
package jp.co.dalvozo.mcmagazine;

import android.view.MotionEvent;
import android.view.View;

class CloseButtonTouchListener implements View.OnTouchListener {
	final FloatWindowView owner;

	CloseButtonTouchListener(FloatWindowView view) {
		owner = view;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Forwards this handle's touches to handleTouchHandlers[FloatWindowView.CLOSE_BUTTON].
		return owner.handleTouchHandlers[FloatWindowView.CLOSE_BUTTON].handleTouch(event);
	}

}
