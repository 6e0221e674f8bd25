// Stand-in for the Netroid (com.android.volley) retry policy.
package com.android.volley;

public interface RetryPolicy {
	/** Connect and read timeout of the next attempt, in milliseconds. */
	int getCurrentTimeout();

	/** Prepares another attempt after error, or throws error when no attempt is left. */
	void retry(NetroidError error) throws NetroidError;
}
