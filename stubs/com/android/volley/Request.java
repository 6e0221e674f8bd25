// Stand-in for the Netroid (com.android.volley) request base class.
package com.android.volley;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request, run by a RequestQueue worker over HttpURLConnection (so the JVM proxy settings
 * apply). Its listener hears the outcome on the main looper.
 */
public abstract class Request<T> {

	public interface Method {
		int GET = 0;
		int POST = 1;
		int PUT = 2;
		int DELETE = 3;
	}

	private static final String[] METHOD_NAMES = {"GET", "POST", "PUT", "DELETE"};

	private final int mMethod;
	private final String mUrl;
	private Listener<T> mListener;
	private RetryPolicy mRetryPolicy = new DefaultRetryPolicy();
	private Object mTag;
	private final Map<String, String> mHeaders = new LinkedHashMap<String, String>();
	private volatile boolean mCanceled;
	private volatile HttpURLConnection mConnection;
	private Handler mDelivery;

	public Request(int method, String url, Listener<T> listener) {
		mMethod = method;
		mUrl = url;
		mListener = listener;
	}

	public void setListener(Listener<T> listener) {
		mListener = listener;
	}

	public void setRetryPolicy(RetryPolicy retryPolicy) {
		mRetryPolicy = retryPolicy;
	}

	public void setTag(Object tag) {
		mTag = tag;
	}

	public Object getTag() {
		return mTag;
	}

	public String getUrl() {
		return mUrl;
	}

	public void addHeader(String name, String value) {
		mHeaders.put(name, value);
	}

	/** Called on the worker thread right before the request is sent; subclasses add headers here. */
	public void prepare() {
	}

	/** Stops the request: a running transfer is broken off and no further callback is delivered. */
	public void cancel() {
		mCanceled = true;
		HttpURLConnection connection = mConnection;
		if (connection != null) {
			connection.disconnect();
		}
	}

	public boolean isCanceled() {
		return mCanceled;
	}

	/** The body to send, or null for none. */
	protected byte[] getBody() {
		return null;
	}

	protected String getBodyContentType() {
		return "application/octet-stream";
	}

	/** Reads a 2xx answer into the result; runs on the worker thread. */
	protected abstract T handleResponse(HttpURLConnection connection) throws IOException, NetroidError;

	/** Runs the request on the calling (worker) thread and posts the callbacks to delivery. */
	final void perform(Handler delivery) {
		mDelivery = delivery;
		deliver(new Runnable() {
			public void run() {
				mListener.onPreExecute();
			}
		});
		try {
			final T result = execute();
			deliver(new Runnable() {
				public void run() {
					mListener.onSuccess(result);
				}
			});
		} catch (final NetroidError error) {
			deliver(new Runnable() {
				public void run() {
					mListener.onError(error);
				}
			});
		}
		deliver(new Runnable() {
			public void run() {
				mListener.onFinish();
			}
		});
	}

	protected void postProgress(final long fileSize, final long downloadedSize) {
		deliver(new Runnable() {
			public void run() {
				mListener.onProgressChange(fileSize, downloadedSize);
			}
		});
	}

	private void deliver(final Runnable callback) {
		mDelivery.post(new Runnable() {
			public void run() {
				if (!mCanceled && mListener != null) {
					callback.run();
				}
			}
		});
	}

	private T execute() throws NetroidError {
		prepare();
		while (true) {
			try {
				return attempt();
			} catch (SocketTimeoutException e) {
				mRetryPolicy.retry(new TimeoutError(e));
			} catch (IOException e) {
				throw new NoConnectionError(e);
			}
		}
	}

	private T attempt() throws IOException, NetroidError {
		HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
		mConnection = connection;
		try {
			int timeout = mRetryPolicy.getCurrentTimeout();
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setUseCaches(false);
			connection.setRequestMethod(METHOD_NAMES[mMethod]);
			for (Map.Entry<String, String> header : mHeaders.entrySet()) {
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
			byte[] body = getBody();
			if (body != null) {
				connection.setRequestProperty("Content-Type", getBodyContentType());
			}
			if (body != null || mMethod == Method.POST || mMethod == Method.PUT) {
				byte[] data = body == null ? new byte[0] : body;
				connection.setDoOutput(true);
				connection.setFixedLengthStreamingMode(data.length);
				OutputStream out = connection.getOutputStream();
				out.write(data);
				out.close();
			}
			int status = connection.getResponseCode();
			if (status < 200 || status > 299) {
				InputStream err = connection.getErrorStream();
				if (err != null) {
					readAll(err);
				}
				NetworkResponse response = new NetworkResponse(status);
				throw status >= 500 ? new ServerError(response) : new NetroidError(response);
			}
			return handleResponse(connection);
		} finally {
			mConnection = null;
			connection.disconnect();
		}
	}

	/** The answer body as text, in the charset the server names (UTF-8 if none). */
	protected static String readString(HttpURLConnection connection) throws IOException {
		Charset charset = Charset.forName("UTF-8");
		String type = connection.getContentType();
		if (type != null) {
			for (String part : type.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					try {
						charset = Charset.forName(part.substring(8).replace("\"", ""));
					} catch (RuntimeException ignored) {
						// unknown charset name: keep UTF-8
					}
				}
			}
		}
		return new String(readAll(connection.getInputStream()), charset);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
