package jp.co.dalvozo.mcmagazine;

/**
 * InteractiveWebView registers this on the page under the name "android".
 */
public class JsBridge {

	final InteractiveWebView webView;
	
	public JsBridge(InteractiveWebView webView) {
		this.webView = webView;
	}
}
