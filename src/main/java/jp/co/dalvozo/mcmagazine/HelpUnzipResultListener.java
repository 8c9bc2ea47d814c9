/*
 * Result listener for the help-zip unpack; it branches on the status code and hands control back
 * to the viewer activity.
 */
package jp.co.dalvozo.mcmagazine;

/**
 * The help zip, unpacked into the files folder, goes on to the resource files (message 34). Any other result is reported as the viewer's error.
 */
class HelpUnzipResultListener implements ResultListener {

	final MagazineViewerActivity activity;

	HelpUnzipResultListener(MagazineViewerActivity viewer) {
		this.activity = viewer;
	}

	@Override
	public void onResult(Integer code) {
		// Only an exact 0 counts as success; code is unboxed here, so a null would throw.
		if (code == 0) {
			activity.handler.sendEmptyMessage(34);
		}
		else {
			activity.reportError(code);
		}
	}
}
