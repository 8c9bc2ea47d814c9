/*
 * Returns true only when a ConnectivityManager exists, it reports an active network, and that
 * network is connected. A network that is still connecting counts as offline.
 */
package jp.co.dalvozo.ui.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network, as Android's ConnectivityManager reports it.
 */
public class NetworkChecker {

	public static boolean isOnline(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = (manager != null) ? manager.getActiveNetworkInfo() : null;
		return info != null && info.isConnected();
	}
}
