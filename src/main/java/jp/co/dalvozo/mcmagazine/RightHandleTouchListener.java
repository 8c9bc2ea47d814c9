/*
 * Touch listener for the right handle view; it keeps no state of its own and leaves both the
 * gesture work and the returned consumed flag to the owner's shared handler array.
 */
package jp.co.dalvozo.mcmagazine;

import android.view.MotionEvent;
import android.view.View;

class RightHandleTouchListener implements View.OnTouchListener {
	final FloatWindowView owner;

	RightHandleTouchListener(FloatWindowView view) {
		owner = view;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Forwards this handle's touches to handleTouchHandlers[FloatWindowView.RIGHT_HANDLE].
		return owner.handleTouchHandlers[FloatWindowView.RIGHT_HANDLE].handleTouch(event);
	}

}
