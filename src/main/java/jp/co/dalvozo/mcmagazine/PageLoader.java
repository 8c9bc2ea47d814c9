/*
 * Bridges the unpack thread to the UI thread by posting itself on the view, so loadUrl and the
 * view removal run where views may be touched.
 */
package jp.co.dalvozo.mcmagazine;

/**
 * Loads the unpacked page of a LocalPageView: told by the UnzipTask (on its thread) that the
 * package is unpacked, it loads the page on the UI thread and removes the indicator.
 */
class PageLoader implements CompletionListener, Runnable {
	final LocalPageView view;
	private final String url;

	PageLoader(LocalPageView view, String url) {
		this.view = view;
		this.url = url;
	}

	@Override
	public void onComplete() {
		view.post(this);
	}

	@Override
	public void run() {
		view.webView.loadUrl(url);
		// The indicator removal is posted again, so it runs only after this run call has returned.
		view.post(new ViewRemover(view));
	}
}
