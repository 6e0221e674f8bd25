// Stand-in for the Netroid (com.android.volley) request error.
package com.android.volley;

/**
 * A failed request. networkResponse is set when the server answered with a non-2xx status.
 */
public class NetroidError extends Exception {
	public final NetworkResponse networkResponse;

	public NetroidError(NetworkResponse response) {
		super(response == null ? null : "HTTP " + response.statusCode);
		networkResponse = response;
	}

	public NetroidError(String message, Throwable cause) {
		super(message, cause);
		networkResponse = null;
	}
}
