/*
 * Turns GestureDetector callbacks into calls on the owning TouchGestureHandler, reading and
 * updating the gestureMode and gestureState fields that handleTouch maintains. gestureMode 0 means
 * no gesture has claimed the touch sequence yet. A scroll claims mode 1 and becomes a drag, while
 * handleTouch sets 2 for a multi-touch move and 3 for a pinch. Double taps, long presses and
 * single taps are forwarded only in mode 0, while flings are forwarded in any mode. onDown returns
 * true so the detector keeps tracking the sequence.
 */
package jp.co.dalvozo.ui;

import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;

class GestureForwarder extends
GestureDetector.SimpleOnGestureListener {
    final TouchGestureHandler owner;

    GestureForwarder(TouchGestureHandler owner) {
        this.owner = owner;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // consumed here; the action is taken in onDoubleTapEvent
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        boolean ret = false;
        // Only the ACTION_UP of the second tap triggers the action, so a double tap fires once, on
        // release.
        switch (e.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_UP:
            if (owner.gestureMode == 0) {
                ret = owner.onDoubleTap(e.getX(), e.getY());
            }
            break;
        default:
            ret = false;
            break;
        }
        return ret;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        boolean ret = false;

        // Comparing squares picks the dominant axis without abs(); equal speeds count as
        // horizontal. Speeds must exceed 300 pixels per second. Example: velocityX 200 and
        // velocityY -500 is vertical, and -500 is below -300, so swipeUp runs.
        if (velocityX * velocityX < velocityY * velocityY) {
            if (velocityY > 300.0f) {
                ret = owner.swipeDown();
            } else if (velocityY < -300.0f) {
                ret = owner.swipeUp();
            }
        } else {
            if (velocityX > 300.0f) {
                ret = owner.swipeRight();
            } else if (velocityX < -300.0f) {
                ret = owner.swipeLeft();
            }
        }

        return ret;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (owner.gestureMode == 0) {
            owner.onLongPress(e.getX(), e.getY());
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        boolean ret = false;
        // A drag starts only with one pointer down (gestureState 1) and while no other gesture
        // owns the sequence, so scrolls after a pinch or multi-touch move are dropped. e1 is the
        // gesture's down event and e2 the current one.
        if ((owner.gestureState == 1) &&
                (owner.gestureMode == 0 || owner.gestureMode == 1)) {
            owner.gestureMode = 1;
            ret = owner.onDrag(
                    new PointF(e1.getX(), e1.getY()),
                    new PointF(e2.getX(), e2.getY()),
                    distanceX, distanceY);
        } else {
            ret = false;
        }
        return ret;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // handleTouch sets secondPointerDown when another finger lands and clears it on the next
        // ACTION_DOWN, so a tap during which a second finger touched is not reported.
        return (!owner.secondPointerDown && owner.gestureMode == 0)
            ? owner.onSingleTap(e.getX(), e.getY()) : false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // consumed here; the action is taken in onSingleTapConfirmed
        return true;
    }

}
