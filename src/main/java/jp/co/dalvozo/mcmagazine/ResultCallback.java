/*
 * Completion listener registered on an unzip task of MagazineViewerActivity; it keeps the activity
 * reference and does no work itself.
 */
package jp.co.dalvozo.mcmagazine;

class ResultCallback implements CompletionListener {

	final MagazineViewerActivity activity;

	ResultCallback(MagazineViewerActivity viewer) {
		this.activity = viewer;
	}

	/**
	 * Called on the unzip task's worker thread. Empty body: the result listener carries on.
	 */
	@Override
	public void onComplete() {
	}
}
