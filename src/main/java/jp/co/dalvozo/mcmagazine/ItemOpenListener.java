package jp.co.dalvozo.mcmagazine;

import android.content.DialogInterface;

class ItemOpenListener implements DialogInterface.OnClickListener {

    final MagazineViewerActivity activity;
    /**
     * The number is fixed at creation and passed to dialNumber whatever button is pressed.
     */
    private final String number;

    ItemOpenListener(MagazineViewerActivity viewer, String number) {
        this.activity = viewer;
        this.number = number;
    }

    @Override
    public void onClick(DialogInterface dialog, int buttonId) {
        activity.dialNumber(number);
    }
}
