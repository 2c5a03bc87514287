/*
 * Answers two questions about the active network through ConnectivityManager: whether it is
 * connected, and whether it is WiFi. Both go through getActiveNetworkInfo. Both treat a null
 * result, which Android gives when no network is active, as false.
 */
package com.unicom.wowagarpass.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtils {

	// 当前网络是否已连接
	public static boolean checkNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	// 当前网络是否为WiFi
	public static boolean isWifiActive(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}
}
