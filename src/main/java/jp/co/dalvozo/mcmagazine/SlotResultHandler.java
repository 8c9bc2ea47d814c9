/*
 * Handles the result of the download running in one slot of IssueDownloader. Success hands the
 * job's id to assignToSlot. Failure notifies the request's listener, may show a one-off
 * storage-space dialog, frees the slot's buffer and marks the slot done. When every slot is done,
 * the downloader returns to state 0 and finishSlot receives the last failure code.
 */
package jp.co.dalvozo.mcmagazine;

import android.app.AlertDialog;

/**
 * 処理結果リスナクラス 
 *
 */
class SlotResultHandler implements DownloadResultListener {
	/** オーナー */
	final IssueDownloader owner;
	
	/** キュー */
	private final DownloadJob job;
	/** リクエスト */
	private final DownloadRequest request;
	/** インデックス */
	private final int slot;
	
	/**
	 * コンストラクタ
	 * 
	 * @param owner オーナー
	 * @param job キュー
	 * @param request リクエスト
	 * @param slot インデックス
	 */
	SlotResultHandler(IssueDownloader owner, DownloadJob job, DownloadRequest request, int slot) {
		this.owner = owner;
		
		this.job = job;
		this.request = request;
		this.slot = slot;
	}
	
	/*
	 * (非 Javadoc)
	 * @see jp.co.dalvozo.mcmagazine.DownloadResultListener#onResult(java.lang.Integer)
	 */
	public void onResult(Integer result) {
		// A null result throws when it is unboxed.
		switch (result) {
		case 0:
			// The success path neither frees the buffer nor touches doneMask; that happens only on
			// failure.
			owner.assignToSlot(job.id);
			// A success lets the storage-space dialog be shown again.
			owner.downloadAllowed = true;
			break;
			
		default:
			if (request.listener != null) {
				// The request's URL is passed as the name, so the listener can tell which file
				// failed, together with its priority and the code.
				DownloadResultNotifier dispatcher = new DownloadResultNotifier(
						owner, request.url, request.priority, result, request.listener);
				// The listener is notified through the UI handler.
				owner.uiHandler.postDelayed(dispatcher, 0);
			}
			
			// The dialog appears at most once until the next success, and never while a builder is
			// still held.
			if (result == -20222 && owner.dialogBuilder == null) {
				if (owner.downloadAllowed) {	// 次に成功するまでは再表示しない
					owner.downloadAllowed = false;
					
					// The builder is kept in the downloader's dialogBuilder field, which makes the
					// null check above skip later dialogs while it is set.
					owner.dialogBuilder = new AlertDialog.Builder(owner.context);
					owner.dialogBuilder.setMessage(StringRes.mrsw_message_no_storage_space);
					owner.dialogBuilder.setCancelable(false);
					owner.dialogBuilder.setPositiveButton(StringRes.mrsw_button_confirm, new ClearOnClickListener(this));
					owner.dialogBuilder.create().show();
				}
			}
			
			// Freed on every failure, whatever the result code, before the slot is marked done.
			owner.releaseBuffer(slot);
			// Marks this slot as done. The finish is reported only once doneMask equals 1023, and
			// it carries the last result.
			owner.doneMask |= IssueDownloader.SLOT_BITS[slot];
			
			/*
			 * すべてのダウンロード終了時は一括して終了を連絡する
			 */
			if (owner.doneMask == 1023) {
				// Set before finishSlot is called, so the downloader is already back in state 0
				// when finishSlot runs.
				owner.state = 0;
				owner.finishSlot(result);
			}
		}
	}
}
