/*
 * Turns the result code of unpacking Text.zip into the viewer's next step: either a message on its
 * handler or an error report.
 */
package jp.co.dalvozo.mcmagazine;

/**
 * Text.zip, unpacked into its bundle's alias folder, goes on to the help (message 20). Any other result is reported as the viewer's error.
 */
class TextUnzipResultListener implements ResultListener {

	final MagazineViewerActivity activity;

	TextUnzipResultListener(MagazineViewerActivity viewer) {
		this.activity = viewer;
	}

	@Override
	public void onResult(Integer code) {
		// Only 0 counts as success; every other code, negative ones included, goes unchanged to
		// reportError.
		if (code == 0) {
			activity.handler.sendEmptyMessage(20);
		}
		else {
			activity.reportError(code);
		}
	}
}
