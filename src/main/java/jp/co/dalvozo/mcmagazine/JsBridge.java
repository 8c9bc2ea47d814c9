package jp.co.dalvozo.mcmagazine;

import android.webkit.JavascriptInterface;

/**
 * InteractiveWebView registers this on the page under the name "android".
 */
public class JsBridge {

	final InteractiveWebView webView;
	
	public JsBridge(InteractiveWebView webView) {
		this.webView = webView;
	}

	/**
	 * The page's answer to the hit test of a touch down: whether an interactive element lies under
	 * it. Wakes the waiting touch handler.
	 */
	@JavascriptInterface
	public void elementExistsFromPoint(boolean exists) {
		synchronized (webView) {
			webView.forwardTouches = exists;
			webView.jsResponded = true;
			webView.notifyAll();
		}
	}
}
