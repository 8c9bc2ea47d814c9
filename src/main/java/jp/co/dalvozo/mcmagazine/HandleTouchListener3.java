package jp.co.dalvozo.mcmagazine;

import android.view.MotionEvent;
import android.view.View;

class HandleTouchListener3 implements View.OnTouchListener {
	final FloatWindowView owner;

	HandleTouchListener3(FloatWindowView view) {
		owner = view;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Forwards this handle's touches to handleTouchHandlers[3].
		return owner.handleTouchHandlers[3].handleTouch(event);
	}

}
