// Stand-in for the Netroid (com.android.volley) logger.
package com.android.volley;

import android.util.Log;

public class NetroidLog {
	private static final String TAG = "Netroid";

	public static void e(String format, Object... args) {
		String msg = args == null || args.length == 0 ? String.valueOf(format)
				: String.format(format, args);
		Log.e(TAG, msg);
	}
}
