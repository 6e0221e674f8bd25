// Stand-in for a UnionPay plug-in internal (com.unionpay.mobile.android.utils.j): its logger.
package com.unionpay.mobile.android.utils;

import android.util.Log;

public class j {
	public static void c(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
