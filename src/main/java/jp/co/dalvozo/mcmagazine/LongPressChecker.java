/*
 * Runs as the view's delayed layout task: while a forwarded press is held it posts itself again
 * every 400 ms; otherwise it sends a down and an up at Float.MAX_VALUE straight to the WebView's
 * default touch handling.
 */
package jp.co.dalvozo.mcmagazine;

import android.os.SystemClock;
import android.view.MotionEvent;

class LongPressChecker implements Runnable {
	
	final InteractiveWebView view;
	
	LongPressChecker(InteractiveWebView view) {
		this.view = view;
	}
	
	public void run() {
		if (view.pressed) {
			view.postDelayed(view.offscreenTapTask, 400);
		} else {
			long time = SystemClock.uptimeMillis();
			view.performDefaultTouch(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, Float.MAX_VALUE, Float.MAX_VALUE, 0));
			view.performDefaultTouch(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, Float.MAX_VALUE, Float.MAX_VALUE, 0));
		}
	}
}
