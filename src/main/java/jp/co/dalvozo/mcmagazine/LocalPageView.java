/*
 * Hosts a full-size InteractiveWebView and, while open runs, a centred progress indicator on top
 * of it. open chains the work: an UnzipTask unpacks the package, its completion listener
 * PageLoader loads index.html on the UI thread and has the indicator removed, and ResultClearer
 * drops the task reference. release cancels an unpack still in progress before destroying the web
 * view. Destroying must come last, because the view cannot be used after it.
 */
package jp.co.dalvozo.mcmagazine;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Shows an HTML package of the issue, popup or inline. open unpacks the package (a zip) next to
 * itself and then shows its index.html in an InteractiveWebView; a progress indicator shows
 * meanwhile.
 */
class LocalPageView extends FrameLayout implements Controllable {
	InteractiveWebView webView;
	/** The progress indicator while the package unpacks; ViewRemover removes it. */
	View indicator = null;
	/** The running unpack; ResultClearer drops it when it ends. */
	UnzipTask task = null;

	public LocalPageView(Context context) {
		super(context);
		webView = new InteractiveWebView(context);
		addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * With true, taps on the page's links, media and form elements reach the page, and other
	 * touches go on to the page view below.
	 */
	public void setInteractive(boolean interactive) {
		webView.setJsHitTestEnabled(interactive);
	}

	/** Told of taps and long presses on the page. */
	public void setTapListener(TouchListener listener) {
		webView.setTouchListener(listener);
	}

	/**
	 * Unpacks dir/path into dir/path + "_html" and shows its index.html.
	 * @throws IllegalStateException when the package cannot be opened
	 */
	public void open(String dir, String path) {
		File folder = new File(dir, path + "_html");
		try {
			// The FileNotFoundException from the UnzipTask constructor is rethrown unchecked, so
			// callers need no try block; when it is thrown, no indicator is added and nothing is
			// loaded.
			task = new UnzipTask(getContext(), new File(dir, path).getPath(), folder.getPath());
		} catch (FileNotFoundException e) {
			throw new IllegalStateException(e);
		}
		// Inflated without a parent; the layout params come with the addView call below.
		indicator = LayoutInflater.from(getContext()).inflate(LayoutRes.mrsw_indicator, null);
		addView(indicator, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		PageLoader loader = new PageLoader(this, "file://" + new File(folder, "index.html").getPath());
		task.setCompletionListener(loader);
		task.setResultListener(new ResultClearer(loader));
		// The listeners are set before execute, so the completion and result callbacks are in
		// place before the unpack can finish.
		task.execute(new Integer[] {0});
	}

	@Override
	public boolean stopIfPlaying() {
		// Nothing plays here.
		return false;
	}

	@Override
	public void release() {
		if (task != null) {
			// Cancels an unpack that is still pending or running and drops the reference, so a
			// second release skips this step.
			task.cancel(true);
			task = null;
		}
		// Loading is stopped before destroy.
		webView.stopLoading();
		webView.destroy();
	}

	@Override
	public boolean isPlaying() {
		return false;
	}

	@Override
	public void pause() {
		// Pauses the page's web processing for the duration of a zoom; resume undoes it.
		webView.onPause();
	}

	@Override
	public void resume() {
		webView.onResume();
	}
}
