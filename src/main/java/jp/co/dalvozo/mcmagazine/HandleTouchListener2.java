package jp.co.dalvozo.mcmagazine;

import android.view.MotionEvent;
import android.view.View;

class HandleTouchListener2 implements View.OnTouchListener {
	final FloatWindowView owner;

	HandleTouchListener2(FloatWindowView view) {
		owner = view;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Forwards this handle's touches to handleTouchHandlers[2].
		return owner.handleTouchHandlers[2].handleTouch(event);
	}

}
