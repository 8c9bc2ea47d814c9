package jp.co.dalvozo.mcmagazine;

import android.view.MotionEvent;
import android.view.View;

class SecondTouchListener implements View.OnTouchListener {

    final FloatWindowView viewer;

    SecondTouchListener(FloatWindowView window) {
        this.viewer = window;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Every event is forwarded to the second touch handler with no state check.
        // ViewerTouchListener uses index 0.
        return viewer.handleTouchHandlers[1].handleTouch(event);
    }
}
