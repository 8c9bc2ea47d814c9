package jp.co.dalvozo.mcmagazine;

import android.view.MotionEvent;
import android.view.View;

class HandleTouchListener5 implements View.OnTouchListener {
	final FloatWindowView owner;

	HandleTouchListener5(FloatWindowView view) {
		owner = view;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Forwards this handle's touches to handleTouchHandlers[5].
		return owner.handleTouchHandlers[5].handleTouch(event);
	}

}
