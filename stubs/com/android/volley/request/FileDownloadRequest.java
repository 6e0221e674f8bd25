// Stand-in for the Netroid (com.android.volley) file download request.
package com.android.volley.request;

import com.android.volley.Request;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * GETs url into storeFilePath + ".tmp", reporting progress as bytes arrive, and renames it to
 * storeFilePath when complete. A failed or cancelled download deletes the .tmp file.
 */
public class FileDownloadRequest extends Request<Void> {
	private final String mStoreFilePath;

	public FileDownloadRequest(String storeFilePath, String url) {
		super(Method.GET, url, null);
		mStoreFilePath = storeFilePath;
	}

	@Override
	protected Void handleResponse(HttpURLConnection connection) throws IOException {
		File target = new File(mStoreFilePath);
		File temp = new File(mStoreFilePath + ".tmp");
		File parent = target.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		long fileSize = connection.getContentLengthLong();
		long step = fileSize > 0 ? Math.max(fileSize / 100, 8192) : 65536;
		long downloaded = 0;
		long reported = 0;
		InputStream in = null;
		OutputStream out = null;
		try {
			in = connection.getInputStream();
			out = new FileOutputStream(temp);
			byte[] buffer = new byte[8192];
			int n;
			while (!isCanceled() && (n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				downloaded += n;
				if (downloaded - reported >= step) {
					reported = downloaded;
					postProgress(fileSize, downloaded);
				}
			}
			out.close();
			out = null;
			if (isCanceled()) {
				temp.delete();
				return null;
			}
			if (fileSize > 0 && downloaded < fileSize) {
				throw new IOException("download incomplete: " + downloaded + " of " + fileSize);
			}
			if (reported != downloaded) {
				postProgress(fileSize, downloaded);
			}
			target.delete();
			if (!temp.renameTo(target)) {
				throw new IOException("cannot rename " + temp + " to " + target);
			}
			return null;
		} catch (IOException e) {
			// Deleting the partial file means a later download of the same URL starts again from
			// byte zero, whereas Netroid's own download keeps the .tmp file so it can be resumed.
			temp.delete();
			throw e;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
					// already failing
				}
				temp.delete();
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
					// nothing left to read
				}
			}
		}
	}
}
