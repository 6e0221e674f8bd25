// Stand-in for the Netroid (com.android.volley) timeout error.
package com.android.volley;

public class TimeoutError extends NetroidError {
	public TimeoutError(Throwable cause) {
		super("timeout", cause);
	}
}
