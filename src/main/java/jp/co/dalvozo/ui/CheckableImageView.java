/*
 * An ImageView that flips a checked flag when a touch is released inside it and shows that flag as
 * the drawable state_checked, so state-list drawables can draw it. Both touch toggles and
 * setChecked notify the registered CheckedChangeListener: the first argument is true for
 * touch-driven changes and false for programmatic ones. After a touch toggle, the event still goes
 * on to ImageView's own handling.
 */
package jp.co.dalvozo.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.Checkable;
import android.widget.ImageView;

public class CheckableImageView extends ImageView implements Checkable {

    private static final int[] checkedStateSet = {android.R.attr.state_checked};
    private boolean checked = false;
    CheckedChangeListener listener = null;

    public CheckableImageView(Context context) {
        super(context);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested so mergeDrawableStates has room to add state_checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, checkedStateSet);
        }
        return drawableState;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_UP:
            final int x = (int) ev.getX();
            final int y = (int) ev.getY();
            // Only a release strictly inside the view toggles; a finger lifted outside, or exactly
            // on the left or top edge at 0, changes nothing.
            if ( x > 0 && y > 0 && x < this.getWidth() && y < this.getHeight()) {
                checked = !checked;
                refreshDrawableState();
                if (listener != null) {
                    listener.onCheckedChanged(true, this, checked);
                }
            }
            break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        if (listener != null) {
            // The listener runs even when the value is unchanged, and before the drawable state is
            // refreshed.
            listener.onCheckedChanged(false, this, checked);
        }
        refreshDrawableState();
    }

    public void setOnCheckedChangeListener(CheckedChangeListener listener) {
        setClickable(true);
        this.listener = listener;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

}
