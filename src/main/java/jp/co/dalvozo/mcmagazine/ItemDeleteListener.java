package jp.co.dalvozo.mcmagazine;

import android.content.DialogInterface;

class ItemDeleteListener implements DialogInterface.OnClickListener {

    final MagazineViewerActivity activity;
    /**
     * The address is fixed at creation and passed to composeMail whatever button is pressed.
     */
    private final String mailto;

    ItemDeleteListener(MagazineViewerActivity viewer, String mailto) {
        this.activity = viewer;
        this.mailto = mailto;
    }

    @Override
    public void onClick(DialogInterface dialog, int buttonId) {
        activity.composeMail(mailto);
    }
}
