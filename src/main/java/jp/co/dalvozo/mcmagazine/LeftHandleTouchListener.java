/*
 * Touch listener for the left handle view; it keeps no state of its own and leaves both the
 * gesture work and the returned consumed flag to the owner's shared handler array.
 */
package jp.co.dalvozo.mcmagazine;

import android.view.MotionEvent;
import android.view.View;

class LeftHandleTouchListener implements View.OnTouchListener {
	final FloatWindowView owner;

	LeftHandleTouchListener(FloatWindowView view) {
		owner = view;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Forwards this handle's touches to handleTouchHandlers[FloatWindowView.LEFT_HANDLE].
		return owner.handleTouchHandlers[FloatWindowView.LEFT_HANDLE].handleTouch(event);
	}

}
