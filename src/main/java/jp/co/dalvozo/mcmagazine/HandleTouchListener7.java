package jp.co.dalvozo.mcmagazine;

import android.view.MotionEvent;
import android.view.View;

class HandleTouchListener7 implements View.OnTouchListener {
	final FloatWindowView owner;

	HandleTouchListener7(FloatWindowView view) {
		owner = view;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Forwards this handle's touches to handleTouchHandlers[7].
		return owner.handleTouchHandlers[7].handleTouch(event);
	}

}
