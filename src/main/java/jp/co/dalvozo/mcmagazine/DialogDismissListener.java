/*
 * Ends MagazineViewerActivity through finishWithUpdates when any dialog button is clicked; the
 * button id and the dialog are ignored.
 */
package jp.co.dalvozo.mcmagazine;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {

    final MagazineViewerActivity activity;

    DialogDismissListener(MagazineViewerActivity viewer) {
        this.activity = viewer;
    }

    @Override
    public void onClick(DialogInterface dialog, int buttonId) {
        activity.finishWithUpdates();
    }
}
