package jp.co.dalvozo.mcmagazine;

import android.content.DialogInterface;

class ItemDeleteListener implements DialogInterface.OnClickListener {

    final MagazineViewerActivity activity;
    /**
     * The id is fixed at creation and passed to composeMail whatever button is pressed.
     */
    private final String id;

    ItemDeleteListener(MagazineViewerActivity viewer, String id) {
        this.activity = viewer;
        this.id = id;
    }

    @Override
    public void onClick(DialogInterface dialog, int buttonId) {
        activity.composeMail(id);
    }
}
