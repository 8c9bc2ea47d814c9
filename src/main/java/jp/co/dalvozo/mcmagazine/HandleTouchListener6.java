package jp.co.dalvozo.mcmagazine;

import android.view.MotionEvent;
import android.view.View;

class HandleTouchListener6 implements View.OnTouchListener {
	final FloatWindowView owner;

	HandleTouchListener6(FloatWindowView view) {
		owner = view;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Forwards this handle's touches to handleTouchHandlers[6].
		return owner.handleTouchHandlers[6].handleTouch(event);
	}

}
