/*
 * Dialog listener that, on any button, sets dialogBuilder on its handler's owner to null.
 */
package jp.co.dalvozo.mcmagazine;

import android.content.DialogInterface;

class ClearOnClickListener implements DialogInterface.OnClickListener {

	final SlotResultHandler owner;

	ClearOnClickListener(SlotResultHandler handler) {
		owner = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.owner.dialogBuilder = null;
	}
}
