/*
 * Touch listener for the bottom-right handle view; it keeps no state of its own and leaves both
 * the gesture work and the returned consumed flag to the owner's shared handler array.
 */
package jp.co.dalvozo.mcmagazine;

import android.view.MotionEvent;
import android.view.View;

class BottomRightHandleTouchListener implements View.OnTouchListener {
	final FloatWindowView owner;

	BottomRightHandleTouchListener(FloatWindowView view) {
		owner = view;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Forwards this handle's touches to handleTouchHandlers[FloatWindowView.BOTTOM_RIGHT_HANDLE].
		return owner.handleTouchHandlers[FloatWindowView.BOTTOM_RIGHT_HANDLE].handleTouch(event);
	}

}
