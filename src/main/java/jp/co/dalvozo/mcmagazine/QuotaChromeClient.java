/*
 * Answers every exceeded database quota by granting 5 MB (5 * 1024 * 1024 = 5,242,880 bytes),
 * whatever the estimated size or current usage.
 */
package jp.co.dalvozo.mcmagazine;

import android.webkit.WebChromeClient;
import android.webkit.WebStorage;

class QuotaChromeClient extends WebChromeClient {

	final InteractiveWebView webView;

	QuotaChromeClient(InteractiveWebView webView) {
		this.webView = webView;
	}

	@Override
	public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
		quotaUpdater.updateQuota(5 * 1024 * 1024);
		return;
	}
}
