/*
 * Registers itself for connectivity broadcasts when a listener is set. On each broadcast it asks
 * NetUtils whether the network is up and passes that boolean to the listener. Callers pair
 * setOnNetChangedListener with unRegisterSelf on the same context.
 */
package com.fenvolio.myzx.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.fenvolio.myzx.util.NetUtils;

/**
 * Tells its listener, on each connectivity broadcast, whether the phone is now connected.
 */
public class NetChangedReceiver extends BroadcastReceiver {
	private OnNetChangedListener mListener;

	public interface OnNetChangedListener {
		void onNetConnected(boolean connected);
	}

	public void setOnNetChangedListener(Context context, OnNetChangedListener listener) {
		mListener = listener;
		context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public void unRegisterSelf(Context context) {
		context.unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A null listener turns the broadcast into a no-op, and any other action is ignored.
		if (mListener != null && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			mListener.onNetConnected(NetUtils.getInstance().checkNetWork());
		}
	}
}
