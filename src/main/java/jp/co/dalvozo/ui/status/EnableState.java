/*
 * Gives the same answer as NetworkChecker.isOnline; no other condition is checked.
 */
package jp.co.dalvozo.ui.status;

import android.content.Context;

import jp.co.dalvozo.ui.network.NetworkChecker;

/**
 * Whether the download can go on: the device is online.
 */
public class EnableState {

	public static boolean isEnabled(Context context) {
		return NetworkChecker.isOnline(context);
	}
}
