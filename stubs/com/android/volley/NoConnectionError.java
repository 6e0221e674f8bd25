// Stand-in for the Netroid (com.android.volley) no-connection error.
package com.android.volley;

public class NoConnectionError extends NetroidError {
	public NoConnectionError(Throwable cause) {
		super("no connection: " + cause, cause);
	}
}
