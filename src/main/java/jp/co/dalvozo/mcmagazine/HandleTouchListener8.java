package jp.co.dalvozo.mcmagazine;

import android.view.MotionEvent;
import android.view.View;

class HandleTouchListener8 implements View.OnTouchListener {
	final FloatWindowView owner;

	HandleTouchListener8(FloatWindowView view) {
		owner = view;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Forwards this handle's touches to handleTouchHandlers[8].
		return owner.handleTouchHandlers[8].handleTouch(event);
	}

}
