// Stand-in for the Netroid (com.android.volley) request listener.
package com.android.volley;

/**
 * Callbacks of one request, all delivered on the main looper. A cancelled request gets no further
 * callback.
 */
public abstract class Listener<T> {

	public void onPreExecute() {
	}

	public abstract void onSuccess(T response);

	public void onError(NetroidError error) {
	}

	public void onFinish() {
	}

	public void onProgressChange(long fileSize, long downloadedSize) {
	}
}
