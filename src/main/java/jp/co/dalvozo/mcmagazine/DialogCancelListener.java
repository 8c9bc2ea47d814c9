/*
 * Handles the cancelling of a MagazineViewerActivity dialog: it dismisses the dialog and then ends
 * the activity through finishWithUpdates.
 */
package jp.co.dalvozo.mcmagazine;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {

    final MagazineViewerActivity activity;

    DialogCancelListener(MagazineViewerActivity viewer) {
        this.activity = viewer;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
        activity.finishWithUpdates();
    }
}
