/*
 * Dispatches messages posted to the viewer activity's handler to its setup, download, display and
 * close steps. Each what code maps to one activity method, and codes not listed are ignored.
 */
package jp.co.dalvozo.mcmagazine;

import android.os.Handler;
import android.os.Message;

class ViewerActivityHandler extends Handler {

    final MagazineViewerActivity activity;

    ViewerActivityHandler(MagazineViewerActivity viewer) {
        this.activity = viewer;
    }

    @Override
    public void handleMessage(Message msg) {
        // While the activity is finishing or has finishRequested set, every message is dropped, so
        // no queued step runs against a closing activity.
        if (!activity.isFinishing() && !activity.finishRequested) {
            switch (msg.what) {
            case 1:
                activity.initViewer();
                break;

            case 2:
                activity.checkAndDownload();
                break;

            case 17:
                activity.requestMetadata();
                break;

            case 18:
                activity.requestTextZip();
                break;

            case 19:
                activity.startTextUnzip();
                break;

            case 20:
                activity.loadHelp();
                break;

            case 34:
                activity.requestResourceFiles();
                break;


            case 35:
                activity.showViewer();
                break;

            case 255:
                activity.closeViewer();
                break;

            // The message's arg1 is the code handed to finishWithCode.
            case 254:
                activity.finishWithCode(msg.arg1);
                break;
            }
        }
    }
}
