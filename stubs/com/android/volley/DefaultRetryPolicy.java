// Stand-in for the Netroid (com.android.volley) default retry policy.
package com.android.volley;

public class DefaultRetryPolicy implements RetryPolicy {
	public static final int DEFAULT_TIMEOUT_MS = 10000;
	public static final int DEFAULT_MAX_RETRIES = 1;
	public static final float DEFAULT_BACKOFF_MULT = 1f;

	private int mTimeoutMs;
	private int mRetriesLeft;
	private final float mBackoff;

	public DefaultRetryPolicy() {
		this(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT);
	}

	public DefaultRetryPolicy(int timeoutMs, int maxRetries, float backoffMultiplier) {
		mTimeoutMs = timeoutMs;
		mRetriesLeft = maxRetries;
		mBackoff = backoffMultiplier;
	}

	@Override
	public int getCurrentTimeout() {
		return mTimeoutMs;
	}

	@Override
	public void retry(NetroidError error) throws NetroidError {
		if (mRetriesLeft-- <= 0) {
			throw error;
		}
		mTimeoutMs += (int) (mTimeoutMs * mBackoff);
	}
}
