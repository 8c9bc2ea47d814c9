/*
 * Touch interceptor for a BasePopup that dismisses it on a touch outside the window and consumes
 * that event; every other event returns false and is handled normally.
 */
package jp.co.dalvozo.ui.quickaction;

import android.view.MotionEvent;
import android.view.View;

class OutsideTouchListener implements View.OnTouchListener {
    final BasePopup popup;
    
    OutsideTouchListener(BasePopup popup) {
        this.popup = popup;
    }

    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            popup.dismiss();
            return true;
        } else {
            return false;
        }
    }
}
