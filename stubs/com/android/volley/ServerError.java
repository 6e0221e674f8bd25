// Stand-in for the Netroid (com.android.volley) server (5xx) error.
package com.android.volley;

public class ServerError extends NetroidError {
	public ServerError(NetworkResponse response) {
		super(response);
	}
}
