package com.fenvolio.myzx.http;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Listener;
import com.android.volley.NetroidError;
import com.android.volley.NetroidLog;
import com.android.volley.NoConnectionError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.Volley;
import com.android.volley.request.FileDownloadRequest;
import com.android.volley.request.JsonObjectRequest;
import com.android.volley.request.StringRequest;
import com.android.volley.toolbox.FileDownloader;
import com.fenvolio.myzx.util.FileUtils;
import com.fenvolio.myzx.util.NetUtils;

import java.nio.charset.Charset;
import java.util.Map;

import org.json.JSONObject;

public class VolleyRequest {
	private static final String TAG = "VolleyRequest";
	private RequestQueue queue;
	private FileDownloader mDownloder;

	/**
	 * Each instance owns its queue, so cancelling by tag only reaches requests added through this
	 * instance.
	 */
	public VolleyRequest(Context mContext) {
		queue = Volley.newRequestQueue(mContext, null);
	}

	public void doPost(int requestId, HttpCallBack mCallback, String url,
			Map<String, Object> params) {
		// Uses a 30-second timeout.
		doPost(requestId, mCallback, url, params, 30);
	}

	public void doPost(final int requestId, final HttpCallBack mCallback,
			String url, Map<String, Object> params, final int timeoutSecond) {
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			url = "http://" + url;
		}
		// With no network the callback fires at once, before anything is queued.
		if (!NetUtils.getInstance().checkNetWork()) {
			if (mCallback != null) {
				mCallback
						.httpCallBack(requestId, ResponseStatus.STATUS_NETWORK_ERR,
								"无可用网络，请检查您的网络是否正常");
			}
			return;
		}
		JSONObject paramsObj = null;
		// A null or empty map sends no JSON body.
		if (params != null && params.size() > 0) {
			paramsObj = new JSONObject(params);
		}
		JsonObjectRequest request = new JsonObjectRequest(Method.POST, url,
				paramsObj, new Listener<JSONObject>() {
					@Override
					public void onSuccess(JSONObject response) {
						if (mCallback != null) {
							mCallback.httpCallBack(requestId,
									ResponseStatus.STATUS_SUCCESS,
									response.toString());
						}
					}

					@Override
					public void onError(final NetroidError error) {
						if (mCallback != null) {
							mCallback.httpCallBack(requestId,
									getResponseCode(error),getResponseMsg(error));
						}
						super.onError(error);
					}
				});
		// The timeout is converted to milliseconds, so 30 s becomes 30000 ms; with 0 retries a
		// timed-out request fails straight away.
		request.setRetryPolicy(new DefaultRetryPolicy(timeoutSecond * 1000, 0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// The tag is the request id, which stopVolleyRequest takes to cancel every queued request
		// carrying it.
		request.setTag(requestId);
		queue.add(request);
	}
	
	/**
	 * Same flow as doPost, but sends the params as a UTF-8 JSON body and delivers the raw response
	 * text instead of a parsed JSON object.
	 */
	public void doPostString(final int requestId, final HttpCallBack mCallback,
			String url, Map<String, Object> params, final int timeoutSecond) {
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			url = "http://" + url;
		}
		if (!NetUtils.getInstance().checkNetWork()) {
			if (mCallback != null) {
				mCallback
						.httpCallBack(requestId, ResponseStatus.STATUS_NETWORK_ERR,
								"无可用网络，请检查您的网络是否正常");
			}
			return;
		}
		JSONObject paramsObj = null;
		if (params != null && params.size() > 0) {
			paramsObj = new JSONObject(params);
		}
		// Copied into a final local so the anonymous subclass can read it in getBody.
		final JSONObject body = paramsObj;
		StringRequest request = new StringRequest(Method.POST, url,
				new Listener<String>() {
					@Override
					public void onSuccess(String response) {
						if (mCallback != null) {
							mCallback.httpCallBack(requestId,
									ResponseStatus.STATUS_SUCCESS,
									response.toString());
						}
					}
					
					@Override
					public void onError(final NetroidError error) {
						if (mCallback != null) {
							mCallback.httpCallBack(requestId,
									getResponseCode(error),getResponseMsg(error));
						}
						super.onError(error);
					}
				}) {
			@Override
			public byte[] getBody() {
				return body == null ? null : body.toString().getBytes(Charset.forName("UTF-8"));
			}

			@Override
			public String getBodyContentType() {
				return "application/json; charset=utf-8";
			}
		};
		request.setRetryPolicy(new DefaultRetryPolicy(timeoutSecond * 1000, 0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		request.setTag(requestId);
		queue.add(request);
	}

	public void stopVolleyRequest(Object tag) {
		queue.cancelAll(tag);
	}

	/**
	 * savePath is the local target file, created through FileUtils before the transfer, and
	 * downloadPath is the URL. Each call builds a new FileDownloader and replaces mDownloder, so
	 * stopDownloadFile affects only the latest download.
	 */
	public void downloadFile(final int requestId, final HttpCallBack mCallback,
			String downloadPath, String savePath) {
		if (!NetUtils.getInstance().checkNetWork()) {
			if (mCallback != null) {
				mCallback
						.httpCallBack(requestId, ResponseStatus.STATUS_NETWORK_ERR,
								"无可用网络，请检查您的网络是否正常");
			}
		} else {
			FileUtils.getInstance().createFile(savePath);
			mDownloder = new FileDownloader(queue, 1) {
				@Override
				public FileDownloadRequest buildRequest(String storeFilePath,
						String url) {
					// 可以重写FileDownloadRequest,加入HTTP请求头
					return new FileDownloadRequest(storeFilePath, url) {
						@Override
						public void prepare() {
							// Asks the server to send the body without content encoding.
							addHeader("Accept-Encoding", "identity");
							addHeader("Content-Type", "mp4");
							super.prepare();
						}
					};
				}
			};
			mDownloder.add(savePath, downloadPath, new Listener<Void>() {
				@Override
				public void onPreExecute() {
					if (mCallback != null) {
						mCallback
								.httpCallBack(requestId, ResponseStatus.STATUS_DOWNLOAD_START,
										"开始下载");
					}
				}

				@Override
				public void onSuccess(Void response) {
					if (mCallback != null) {
						mCallback
								.httpCallBack(requestId, ResponseStatus.STATUS_DOWNLOAD_SUCCESS,
										"下载成功!");
					}
				}

				@Override
				public void onError(final NetroidError error) {
					NetroidLog.e(error.getMessage());
					if (mCallback != null) {
						mCallback.httpCallBack(requestId, getResponseCode(error),getResponseMsg(error));
					}
				}

				@Override
				public void onProgressChange(long fileSize,
						long downloadedSize) {
					if (mCallback != null) {
						mCallback
								.httpCallBack(requestId, ResponseStatus.STATUS_DOWNLOAD_ING,
										fileSize / 1024 + "=" + downloadedSize
												/ 1024);
					}
				}

				@Override
				public void onFinish() {
				}
			});
		}
	}

	/**
	 * Needs downloadFile to have been called first, because mDownloder is set only there.
	 */
	public void stopDownloadFile() {
		mDownloder.clearAll();
	}
	
	/**
	 * Prefers the HTTP status from the response, for example 404. Without a response it maps
	 * TimeoutError to 2, ServerError to 3, NoConnectionError to -1, and anything else, including
	 * null, to 0.
	 */
	private int getResponseCode(NetroidError error){
		return error!=null && error.networkResponse != null ? error.networkResponse.statusCode :
			error instanceof TimeoutError ? ResponseStatus.STATUS_TIMEOUT :
			error instanceof ServerError ? ResponseStatus.STATUS_SERVER_ERR: 
			error instanceof NoConnectionError ? ResponseStatus.STATUS_NO_CONNECTION_ERR:0;
	}
	
	/**
	 * Checks the error type before the response code, so a TimeoutError always gets the timeout
	 * message. Any other error with status 500 gets the server-error message; all remaining cases
	 * get the unknown-error message.
	 */
	private String getResponseMsg(NetroidError error){
		return error instanceof TimeoutError ? "请求超时":
			    error instanceof ServerError ? "服务器错误": 
				error instanceof NoConnectionError ? "您的网络异常，请检查您的网络是否正常！":
					error.networkResponse !=null && error.networkResponse.statusCode==500 ? "服务器错误" : "未知错误";
	}
}
