// Stand-in for the Netroid (com.android.volley) request queue.
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs requests on a small pool of daemon worker threads and delivers their callbacks on the main
 * looper. Idle workers end after a while.
 */
public class RequestQueue {
	private final int mThreadPoolSize;
	private final ThreadPoolExecutor mExecutor;
	private final Handler mDelivery = new Handler(Looper.getMainLooper());
	private final Set<Request<?>> mCurrentRequests = new HashSet<Request<?>>();

	public RequestQueue(int threadPoolSize) {
		mThreadPoolSize = threadPoolSize;
		mExecutor = new ThreadPoolExecutor(threadPoolSize, threadPoolSize, 30, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
					public Thread newThread(Runnable r) {
						Thread thread = new Thread(r, "NetroidWorker");
						thread.setDaemon(true);
						return thread;
					}
				});
		mExecutor.allowCoreThreadTimeOut(true);
	}

	public int getThreadPoolSize() {
		return mThreadPoolSize;
	}

	public <T> Request<T> add(final Request<T> request) {
		synchronized (mCurrentRequests) {
			mCurrentRequests.add(request);
		}
		mExecutor.execute(new Runnable() {
			public void run() {
				try {
					if (!request.isCanceled()) {
						request.perform(mDelivery);
					}
				} finally {
					synchronized (mCurrentRequests) {
						mCurrentRequests.remove(request);
					}
				}
			}
		});
		return request;
	}

	/** Cancels every queued or running request whose tag equals tag. */
	public void cancelAll(Object tag) {
		List<Request<?>> matching = new ArrayList<Request<?>>();
		synchronized (mCurrentRequests) {
			for (Request<?> request : mCurrentRequests) {
				if (tag != null && tag.equals(request.getTag())) {
					matching.add(request);
				}
			}
		}
		for (Request<?> request : matching) {
			request.cancel();
		}
	}
}
