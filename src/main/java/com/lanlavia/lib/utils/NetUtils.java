/*
 * Reports whether the active network is connected, using the application context from UI.
 */
package com.lanlavia.lib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetUtils {

	/**
	 * 当前是否有已连接的网络
	 */
	public static boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager) UI.getContext().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null, which reads as not connected.
		return info != null && info.isConnected();
	}
}
