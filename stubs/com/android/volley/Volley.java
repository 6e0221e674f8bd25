// Stand-in for the Netroid (com.android.volley) queue factory.
package com.android.volley;

import android.content.Context;

public class Volley {
	private static final int THREAD_POOL_SIZE = 4;

	/** A new queue with its own workers; there is no response cache, so diskCache is ignored. */
	public static RequestQueue newRequestQueue(Context context, Object diskCache) {
		return new RequestQueue(THREAD_POOL_SIZE);
	}
}
