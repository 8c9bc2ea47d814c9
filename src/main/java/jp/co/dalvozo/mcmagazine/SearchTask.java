/*
 * Runs a search in the background with params[0] as the term. It picks findMatches or searchBooks
 * depending on whether strings.xml exists in the content path. The results are posted to
 * resultHandler through a Handler made when the task is built. Whether the task finishes or is
 * cancelled, dispatchResult dismisses the progress dialog and reports 0 or -10000 to
 * resultCallback.
 */
package jp.co.dalvozo.mcmagazine;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;

import java.util.ArrayList;

/**
 * 検索を行う非同期処理タスク
 */
class SearchTask extends AsyncTask<String, Integer, Integer> {

	private static ProgressDialog progressDialog = null;
	private IntegerCountListener resultCallback;
    private Handler handler = new Handler();
    ListLoadedListener resultHandler;
	ArrayList results;

	/**
	 * 検索を実行する。
	 * 
	 * @param params 検索語
	 * @return 実行結果 (0: 正常終了, -10000: キャンセル)
	 */
	protected Integer search(String... params) {
		
		// Cancellation is checked before the search, after it, and after the notifier is posted;
		// each check returns -10000.
		if (isCancelled()) {
			return -10000;
		}
		
		results = new ArrayList();
		
		if (FileUtils.exists(AppSettings.getInstance().getContentPath(), "strings.xml")) {
			results = SearchActivity.findMatches(params[0]);
		}
		else {
			results = SearchActivity.searchBooks(params[0]);
		}
		
		if (isCancelled()) {
			return -10000;
		}
		
		// Handler.post runs the notifier on the thread that built this task, which reads results
		// on that thread.
		handler.post(new SearchTaskResultNotifier(SearchTask.this));

		if (isCancelled()) {
			return -10000;
		} 

		return 0;
	}

	/**
	 * 処理終了後の処理
	 * <ul>
	 * <li>処理中ダイアログを閉じる</li>
	 * </ul>
	 * @param result 処理結果
	 */
	protected void onPostResult(Integer result) {
		dispatchResult(result);
	}

    /** {@inheritDoc} */
    @Override
	protected Integer doInBackground(String... params) {
    	
		return search(params);
	}
	
    /** {@inheritDoc} */
	@Override
	protected void onCancelled() {
		// A cancelled task still reports, with -10000, so the dialog is dismissed and the callback
		// fires on both paths.
		dispatchResult(-10000);
		super.onCancelled();
	}

	/** {@inheritDoc} */
	@Override
	protected void onPostExecute(Integer result) {
		onPostResult(result);
	}

	/**
	 * 処理中を表すダイアログを表示する
	 */
	@Override
	protected void onPreExecute() {
		if (progressDialog != null) {
			progressDialog.show();
		}
	}
	
	/**
	 * 処理結果コールバック
	 * <ul>
	 * 	<li>処理中ダイアログを閉じる</li>
	 * 	<li>処理結果を通知する</li>
	 * </ul>
	 * 
	 * @param result 処理結果
	 */
	private void dispatchResult(Integer result) {

		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		// resultHandler is cleared here, so a notifier that runs after this point delivers
		// nothing.
		if (resultHandler != null) {
			resultHandler = null;
		}

		if (resultCallback != null) {
			resultCallback.onSearchFinished(result);
		}
	}

	
}
