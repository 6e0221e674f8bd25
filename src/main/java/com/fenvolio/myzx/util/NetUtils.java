/*
 * A lazily made singleton that reports whether the application's active network is connected.
 */
package com.fenvolio.myzx.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalrira.mobile.meipinjie.MYZXApplication;

public class NetUtils {
	private static NetUtils mInstance;

	/**
	 * Synchronized so that concurrent first calls share one instance.
	 */
	public static synchronized NetUtils getInstance() {
		if (mInstance == null) {
			mInstance = new NetUtils();
		}
		return mInstance;
	}

	/** true when the active network is connected */
	public boolean checkNetWork() {
		ConnectivityManager manager = (ConnectivityManager) MYZXApplication.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service or no active network counts as not connected.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
