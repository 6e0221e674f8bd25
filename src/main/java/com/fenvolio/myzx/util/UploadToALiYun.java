/*
 * Uploads a local file by HTTP PUT on a new background thread and reports the outcome to the
 * caller's Handler. The object key is built from the given server name plus the file's extension.
 * The file is then streamed to the storage host, and the response status decides which message is
 * sent: 2xx means success. upload and uploadPicture both run the same path.
 */
package com.fenvolio.myzx.util;

import android.content.Context;
import android.os.Handler;

import com.fenvolio.myzx.content.ServerContent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * 上传文件到对象存储：HTTP PUT 到 http://oss.<IP_SERVER>/<BUCKET_NAME>/<对象名+扩展名>，
 * 成功发 what=201（arg1=tag，obj="/"+对象名），失败发 what=202
 */
public class UploadToALiYun {

	private static final int UPLOAD_SUCCESS = 201;
	private static final int UPLOAD_FAILED = 202;

	/**
	 * Messages are delivered on this handler's looper thread, not on the upload thread.
	 */
	private Handler mHandler;

	public UploadToALiYun(Context context, Handler handler) {
		mHandler = handler;
	}

	/**
	 * 上传视频或图片
	 */
	public void upload(String localPath, String serverObjectName, int tag) {
		put(localPath, serverObjectName, tag);
	}

	/**
	 * 上传图片
	 */
	public void uploadPicture(String localPath, String serverObjectName, int tag) {
		put(localPath, serverObjectName, tag);
	}

	/**
	 * Each call starts its own thread, so several uploads can run at once; the failure message
	 * carries no tag, so a caller cannot tell which of them failed.
	 */
	private void put(final String localPath, final String serverObjectName, final int tag) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String objectKey = objectKey(localPath, serverObjectName);
				// A null key, from a missing file or name, skips the network step and reports
				// failure.
				if (objectKey != null && putFile(new File(localPath), objectKey)) {
					// The reported path puts back one leading slash after objectKey stripped them
					// all.
					mHandler.obtainMessage(UPLOAD_SUCCESS, tag, 0, "/" + objectKey).sendToTarget();
				} else {
					mHandler.sendEmptyMessage(UPLOAD_FAILED);
				}
			}
		}).start();
	}

	/**
	 * The server object name plus the local file's extension, so a video and its cover uploaded
	 * under the same name stay two objects.
	 */
	private static String objectKey(String localPath, String serverObjectName) {
		if (localPath == null || serverObjectName == null || !new File(localPath).isFile()) {
			return null;
		}
		String name = new File(localPath).getName();
		// lastIndexOf takes only the last extension, so "clip.tar.gz" gives ".gz"; a name with no
		// dot adds nothing.
		int dot = name.lastIndexOf('.');
		String key = serverObjectName + (dot >= 0 ? name.substring(dot) : "");
		// Leading slashes are removed so the URL has one slash after the bucket; for "/video/7"
		// and "a.mp4" the key is "video/7.mp4".
		while (key.startsWith("/")) {
			key = key.substring(1);
		}
		return key;
	}

	private static boolean putFile(File file, String objectKey) {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			URL url = new URL("http://oss." + ServerContent.IP_SERVER + "/"
					+ ServerContent.BUCKET_NAME + "/" + objectKey);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("PUT");
			conn.setDoOutput(true);
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(60000);
			// Fixed-length mode sends the body with a Content-Length of the file size instead of
			// buffering it in memory, so the file must not change size during the upload.
			conn.setFixedLengthStreamingMode(file.length());
			// The type is guessed from the file name, falling back to a generic binary type when
			// it is unknown.
			String type = URLConnection.guessContentTypeFromName(file.getName());
			conn.setRequestProperty("Content-Type",
					type != null ? type : "application/octet-stream");
			in = new FileInputStream(file);
			OutputStream out = conn.getOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			out.close();
			// Reading the response code completes the request; any 2xx counts as success, such as
			// 200 or 201.
			int code = conn.getResponseCode();
			return code >= 200 && code < 300;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
