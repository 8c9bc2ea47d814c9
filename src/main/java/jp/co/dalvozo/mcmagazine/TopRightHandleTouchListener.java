/*
 * Routes touch events from the window's top-right handle to that handle's entry in the owner's
 * handleTouchHandlers array. Its return value becomes the consumed flag Android reads.
 */
package jp.co.dalvozo.mcmagazine;

import android.view.MotionEvent;
import android.view.View;

class TopRightHandleTouchListener implements View.OnTouchListener {
	final FloatWindowView owner;

	TopRightHandleTouchListener(FloatWindowView view) {
		owner = view;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Forwards this handle's touches to handleTouchHandlers[FloatWindowView.TOP_RIGHT_HANDLE].
		return owner.handleTouchHandlers[FloatWindowView.TOP_RIGHT_HANDLE].handleTouch(event);
	}

}
