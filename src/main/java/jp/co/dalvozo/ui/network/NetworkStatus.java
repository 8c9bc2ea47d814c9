/*
 * Makes the same checks as NetworkChecker.isOnline, so it returns -1 exactly when isOnline would
 * return false, and otherwise the active network's getType value.
 */
package jp.co.dalvozo.ui.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The type of the connected network (ConnectivityManager.TYPE_*), or -1 when offline.
 */
public class NetworkStatus {

	public static int getConnectionType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = (manager != null) ? manager.getActiveNetworkInfo() : null;
		return (info != null && info.isConnected()) ? info.getType() : -1;
	}
}
