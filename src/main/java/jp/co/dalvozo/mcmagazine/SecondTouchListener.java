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
        // Every event is forwarded to the top handle's touch handler with no state check.
        // ViewerTouchListener uses the content handle's.
        return viewer.handleTouchHandlers[FloatWindowView.TOP_HANDLE].handleTouch(event);
    }
}
