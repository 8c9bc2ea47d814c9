package jp.co.dalvozo.mcmagazine;

import android.view.MotionEvent;
import android.view.View;

class HandleTouchListener4 implements View.OnTouchListener {
	final FloatWindowView owner;

	HandleTouchListener4(FloatWindowView view) {
		owner = view;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Forwards this handle's touches to handleTouchHandlers[4].
		return owner.handleTouchHandlers[4].handleTouch(event);
	}

}
