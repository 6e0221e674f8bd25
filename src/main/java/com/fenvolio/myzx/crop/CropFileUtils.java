/*
 * Resolves a picture uri to a readable file path and copies files by path. getSmartFilePath first
 * tries a file uri's own path, then the media store's data column, and as a last resort copies the
 * content into one fixed cache file. Both public methods do their copying through copy, which
 * closes both streams when it finishes.
 */
package com.fenvolio.myzx.crop;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropFileUtils {

	/**
	 * The file behind uri: its path for a file uri, the media store's path for a content uri, or
	 * else a copy of its content in the app's cache folder. null when it can't be read.
	 */
	public static String getSmartFilePath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String path = cursor.getString(0);
				// A path that the media store reports but this process cannot read falls through
				// to the copy step.
				if (path != null && new File(path).canRead()) {
					return path;
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// The same cache name is used on every call, so a later call overwrites the file that an
		// earlier call returned.
		File copy = new File(context.getCacheDir(), "crop_source");
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			if (in == null || !copy(in, new FileOutputStream(copy))) {
				return null;
			}
			return copy.getPath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static boolean copyFile(String srcPath, String destPath) {
		if (srcPath == null || destPath == null) {
			return false;
		}
		try {
			File dest = new File(destPath);
			// Copying a file onto itself counts as success without opening it, because opening the
			// destination for writing would first truncate the source.
			if (dest.equals(new File(srcPath))) {
				return true;
			}
			if (dest.getParentFile() != null) {
				dest.getParentFile().mkdirs();
			}
			return copy(new FileInputStream(srcPath), new FileOutputStream(dest));
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private static boolean copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return true;
		} finally {
			in.close();
			out.close();
		}
	}
}
