// Stand-in for the Netroid (com.android.volley) file downloader.
package com.android.volley.toolbox;

import com.android.volley.Listener;
import com.android.volley.NetroidError;
import com.android.volley.RequestQueue;
import com.android.volley.request.FileDownloadRequest;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Runs at most parallelTaskCount downloads at once on the queue, the rest waiting in order. Use it
 * from the main thread.
 */
public class FileDownloader {
	private final RequestQueue mQueue;
	private final int mParallelTaskCount;
	private final LinkedList<FileDownloadRequest> mWaiting = new LinkedList<FileDownloadRequest>();
	private final List<FileDownloadRequest> mRunning = new ArrayList<FileDownloadRequest>();

	public FileDownloader(RequestQueue queue, int parallelTaskCount) {
		// Downloads must leave at least one worker free for ordinary requests.
		if (parallelTaskCount >= queue.getThreadPoolSize()) {
			throw new IllegalArgumentException("parallelTaskCount must be less than the queue's thread pool size");
		}
		mQueue = queue;
		mParallelTaskCount = parallelTaskCount;
	}

	/** Makes the request for one download; override to add headers. */
	public FileDownloadRequest buildRequest(String storeFilePath, String url) {
		return new FileDownloadRequest(storeFilePath, url);
	}

	public void add(String storeFilePath, String url, final Listener<Void> listener) {
		final FileDownloadRequest request = buildRequest(storeFilePath, url);
		request.setListener(new Listener<Void>() {
			@Override
			public void onPreExecute() {
				listener.onPreExecute();
			}

			@Override
			public void onSuccess(Void response) {
				listener.onSuccess(response);
			}

			@Override
			public void onError(NetroidError error) {
				listener.onError(error);
			}

			@Override
			public void onProgressChange(long fileSize, long downloadedSize) {
				listener.onProgressChange(fileSize, downloadedSize);
			}

			@Override
			public void onFinish() {
				listener.onFinish();
				mRunning.remove(request);
				schedule();
			}
		});
		mWaiting.add(request);
		schedule();
	}

	/** Drops the waiting downloads and cancels the running ones. */
	public void clearAll() {
		mWaiting.clear();
		for (FileDownloadRequest request : mRunning) {
			request.cancel();
		}
		mRunning.clear();
	}

	private void schedule() {
		while (mRunning.size() < mParallelTaskCount && !mWaiting.isEmpty()) {
			FileDownloadRequest request = mWaiting.poll();
			mRunning.add(request);
			mQueue.add(request);
		}
	}
}
