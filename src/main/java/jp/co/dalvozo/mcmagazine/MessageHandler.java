/*
 * Handler that passes each message's what code to the downloader's startDownload.
 */
package jp.co.dalvozo.mcmagazine;

import android.os.Handler;
import android.os.Message;

class MessageHandler extends Handler {

	final IssueDownloader owner;

	MessageHandler(IssueDownloader downloader) {
		owner = downloader;
	}

	@Override
	public void handleMessage(Message msg) {
		owner.startDownload(msg.what);
	}
}
