/*
 * Base class for touch gestures: subclasses override the no-op event methods, and the view passes
 * each MotionEvent to handleTouch. handleTouch tracks how many pointers are down in gestureState
 * (0, 1 or 2) and handles two-finger moves itself, choosing between a multi-touch move and a
 * pinch. It passes every other event on to a GestureDetector, whose GestureForwarder calls back
 * into this same object. gestureMode records which gesture owns the current touch sequence and is
 * reset when the last finger lifts. Two-finger moves are ignored until 100 ms after a second
 * pointer lands, when PinchReadyRunnable, posted on this object's Handler, sets pinchReady. The
 * Handler binds to the Looper of the thread that constructs this object, so construction must
 * happen on a thread that has one, such as the UI thread.
 */
package jp.co.dalvozo.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.os.Handler;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Handler for touch gestures (works in conjunction with Android's
 * GestureDetector).
 */
public class TouchGestureHandler {

    /**
     * Percent change in finger span tolerated before a move counts as a pinch; it is static, so
     * the most recently constructed handler's screen size applies to all instances.
     */
    static private int touchSlop = 0;

    /**
     * 0 means no finger is down, 1 one finger, 2 two or more.
     */
    int gestureState = 0;
    // state
    boolean secondPointerDown = false;
    /**
     * Cleared when a second pointer lands and set again by readyRunnable 100 ms later.
     */
    boolean pinchReady = false;
    private Handler handler = new Handler();
    private final Runnable readyRunnable = new PinchReadyRunnable(this);
    /**
     * 0 means unclaimed, 1 drag, 2 multi-touch move, 3 pinch.
     */
    int gestureMode = 0;
    /**
     * Only index 0 is filled, with the first pointer's position; any other slots stay null.
     */
    private PointF[] startPoints = null;
    /**
     * Finger span when the second pointer landed; updated after every two-finger move, so it holds
     * the previous span.
     */
    private float startSpan = 0.0f;

    // Android gesture detection
    private GestureDetector detector = null;
    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureForwarder(this);

    public TouchGestureHandler(Context ctx) {
        detector = new GestureDetector(ctx, gestureListener);
        int screenSize = ctx.getResources().getConfiguration().screenLayout
            & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Extra-large screens use a 5 percent tolerance; every other size uses 8 percent.
        if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            touchSlop = 5;
        } else {
            touchSlop = 8;
        }
    }

    /**
     * Event-handling functions (override these to make sensible
     * responses)
     */
    public boolean onDoubleTap(float x, float y) {
        return false;
    }

    public boolean onDrag(PointF down, PointF last, float dx, float dy) {
        return false;
    }

    public boolean onLongPress(float x, float y) {
        return false;
    }

    public boolean onMultiTouchMove(PointF[] down, PointF[] last) {
        return false;
    }

    /**
     * startSpan is the span before this move, not the span at the gesture's start.
     */
    public boolean onPinch(PointF center, float startSpan, float span) {
        return false;
    }

    public boolean onSingleTap(float x, float y) {
        return false;
    }

    public boolean onTwoFingerTap(float x, float y) {
        return false;
    }

    public boolean swipeDown() {
        return false;
    }

    public boolean swipeLeft() {
        return false;
    }

    public boolean swipeRight() {
        return false;
    }

    public boolean swipeUp() {
        return false;
    }

    private float spanDistance(PointF first, PointF second) {
        float dx = second.x - first.x;
        float dy = second.y - first.y;
        return FloatMath.sqrt(dx * dx + dy * dy);
    }

    public boolean handleTouch(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
        default:
            break;
        case MotionEvent.ACTION_DOWN:
            gestureState = 1;
            secondPointerDown = false;
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            gestureState = 2;
            secondPointerDown = true;
            pinchReady = false;
            handler.postDelayed(readyRunnable, 100);
            startPoints = new PointF[ev.getPointerCount()];
            startPoints[0] = new PointF(ev.getX(), ev.getY());
            startSpan = spanDistance(
                    new PointF(ev.getX(0), ev.getY(0)),
                    new PointF(ev.getX(1), ev.getY(1)));
            break;
        // The reset happens before the detector sees this release, so callbacks it fires for the
        // release see mode 0.
        case MotionEvent.ACTION_UP:
            gestureState = 0;
            gestureMode = 0;
            break;
        case MotionEvent.ACTION_POINTER_UP:
            // During ACTION_POINTER_UP the count still includes the lifting finger, so 2 means
            // going from two fingers to one; in mode 0 this is a two-finger tap at the first
            // pointer's position, and the detector is skipped.
            if (ev.getPointerCount() == 2) {
                if (gestureMode == 0) {
                    return onTwoFingerTap(ev.getX(), ev.getY());
                }
            } else if (ev.getPointerCount() == 1) {
                gestureState = 1;
            }
            break;
        case MotionEvent.ACTION_MOVE:
            // Before pinchReady, two-finger moves fall through to the detector.
            if (pinchReady) {
                if (ev.getPointerCount() < 2) {
                    gestureState = 1;
                    gestureMode = 0;
                } else {
                    gestureState = 2;
                    PointF center = new PointF();
                    center.set((ev.getX(0) + ev.getX(1)) / 2,
                            (ev.getY(0) + ev.getY(1)) / 2);
                    float nextSpan = spanDistance(
                            new PointF(ev.getX(0), ev.getY(0)),
                            new PointF(ev.getX(1), ev.getY(1)));
                    // Gives the span change in whole percent: startSpan 200 and nextSpan 212 give
                    // 106 - 100 = 6. That is within a tolerance of 8, so it counts as a
                    // multi-touch move, but beyond a tolerance of 5, so it counts as a pinch.
                    int spanChange = (int) (100 * nextSpan / startSpan) - 100;
                    // Rebasing startSpan on each small change keeps slow drift from adding up into
                    // a pinch.
                    if (spanChange <= touchSlop && spanChange >= -touchSlop) {
                        startSpan = nextSpan;
                        // A sequence already claimed by a drag or a pinch does not switch to a
                        // multi-touch move.
                        if (gestureMode != 0 && gestureMode != 2) {
                            return false;
                        }
                        gestureMode = 2;
                        PointF[] last = new PointF[ev.getPointerCount()];
                        last[0] = new PointF(ev.getX(), ev.getY());
                        return onMultiTouchMove(startPoints, last);
                    }
                    boolean ret = false;
                    // Only an unclaimed or pinch sequence can pinch; a drag or multi-touch move
                    // never turns into one.
                    if (gestureMode == 1 || gestureMode == 2) {
                        ret = false;
                    } else {
                        gestureMode = 3;
                        ret = onPinch(center, startSpan, nextSpan);
                    }
                    // The baseline advances even when the pinch is ignored.
                    startSpan = nextSpan;
                    return ret;
                }
            }
            break;
        }
        // Events not returned early above, including one-finger moves, reach the detector and so
        // GestureForwarder.
        return detector.onTouchEvent(ev);
    }

}
