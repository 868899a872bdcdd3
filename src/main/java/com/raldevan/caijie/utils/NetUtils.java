/*
 * Answers connectivity questions from the active network that ConnectivityManager reports. When
 * the service is missing or no network is active, both checks return false.
 */
package com.raldevan.caijie.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.raldevan.caijie.CJApplication;

public class NetUtils {

	/**
	 * 是否有可用的网络连接
	 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * 当前连接的网络是否为WiFi
	 */
	public static boolean isWifi() {
		// Uses the application context, so callers do not need to supply one.
		NetworkInfo info = getActiveNetworkInfo(CJApplication.getInst());
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return null;
		}
		return cm.getActiveNetworkInfo();
	}
}
