/*
 * Posted by TouchGestureHandler with a delay; when it runs, two-finger moves become eligible for
 * pinch handling.
 */
package jp.co.dalvozo.ui;

class PinchReadyRunnable implements Runnable {
    final TouchGestureHandler owner;

    PinchReadyRunnable(TouchGestureHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.pinchReady = true;
    }
}
