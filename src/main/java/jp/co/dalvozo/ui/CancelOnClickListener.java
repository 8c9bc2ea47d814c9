/*
 * Dialog button listener that cancels the dialog, whichever button was pressed.
 */
package jp.co.dalvozo.ui;

import android.content.DialogInterface;

class CancelOnClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
