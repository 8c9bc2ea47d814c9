/*
 * Maps gestures found in forwarded touches to the view's touchListener: a double tap becomes
 * onTapAt and a two-finger tap becomes onLongPressAt; the listener's return value is discarded.
 */
package jp.co.dalvozo.mcmagazine;

import android.content.Context;

import jp.co.dalvozo.ui.TouchGestureHandler;

final class TouchGestureListener extends TouchGestureHandler {

	final InteractiveWebView webView;

	public TouchGestureListener(InteractiveWebView webView, Context context) {
		super(context);
		this.webView = webView;
	}

	@Override
	public boolean onDoubleTap(float x, float y) {
		if (webView.touchListener != null) webView.touchListener.onTapAt(x, y);
		return true;
	}

	@Override
	public boolean onTwoFingerTap(float x, float y) {
		if (webView.touchListener != null) webView.touchListener.onLongPressAt(x, y);
		return false;
	}
}
