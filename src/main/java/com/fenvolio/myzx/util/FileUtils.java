package com.fenvolio.myzx.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.fenvolio.myzx.content.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class FileUtils {
	private static final String CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
	private static FileUtils mInstance;
	private final Random mRandom = new Random();

	public static synchronized FileUtils getInstance() {
		if (mInstance == null) {
			mInstance = new FileUtils();
		}
		return mInstance;
	}

	/** Makes the folder and its parents; true when it exists afterwards. */
	public boolean createFileDir(String dirPath) {
		File dir = new File(dirPath);
		return dir.isDirectory() || dir.mkdirs();
	}

	/** Makes an empty file (and its folders) unless it exists. */
	public File createFile(String path) {
		File file = new File(path);
		try {
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}

	/** Copies each file of the asset folder assetDir into destDir. */
	public void copyFilesFassets(Context context, String assetDir, String destDir) {
		try {
			String[] names = context.getAssets().list(assetDir);
			if (names == null || names.length == 0 || !createFileDir(destDir)) {
				return;
			}
			for (String name : names) {
				try {
					InputStream in = context.getAssets().open(assetDir + "/" + name);
					OutputStream out = new FileOutputStream(new File(destDir, name));
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
					out.close();
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Empties the folder (its sub-folders too) and keeps it. */
	public void delAllFile(String dirPath) {
		File[] files = new File(dirPath).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				delAllFile(file.getPath());
			}
			file.delete();
		}
	}

	/** Deletes the folder with everything in it. */
	public boolean deleteFileDir(String dirPath) {
		delAllFile(dirPath);
		return new File(dirPath).delete();
	}

	public boolean deleteFile(String path) {
		if (StringUtils.isEmpty(path)) {
			return false;
		}
		File file = new File(path);
		return file.isFile() && file.delete();
	}

	public boolean isFileExit(String path) {
		return StringUtils.isNotEmpty(path) && new File(path).exists();
	}

	/** The url's last path part, without query and without an "@!style" suffix. */
	public String getDownloadName(String url) {
		String name = url;
		int cut = name.indexOf('?');
		if (cut >= 0) {
			name = name.substring(0, cut);
		}
		name = name.substring(name.lastIndexOf('/') + 1);
		cut = name.indexOf('@');
		if (cut >= 0) {
			name = name.substring(0, cut);
		}
		return name.length() > 0 ? name : Integer.toHexString(url.hashCode());
	}

	/** Opens a file: an .apk with the package installer, anything else by its type. */
	public void openFile(Activity activity, String path) {
		File file = new File(path);
		String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString()).toLowerCase(Locale.US);
		String type = "apk".equals(ext) ? "application/vnd.android.package-archive"
				: MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "没有可以打开此文件的应用", Toast.LENGTH_SHORT).show();
		}
	}

	/** A new storage object name, e.g. "hs/20261218113000123ab12" (the caller adds the extension). */
	public String genServerVideoName() {
		return "hs/" + new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date()) + genRandomStr(4);
	}

	public String genRandomStr(int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(CHARS.charAt(mRandom.nextInt(CHARS.length())));
		}
		return sb.toString();
	}

	/** A new ".mp4" path under Constants.VIDEO_PATH, or "" when the folder can't be made. */
	public String genLocalVideoPath() {
		if (!createFileDir(Constants.VIDEO_PATH)) {
			return "";
		}
		return Constants.VIDEO_PATH + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date())
				+ genRandomStr(4) + ".mp4";
	}

	/** Writes the video's first frame, scaled to width x height, beside it as a ".png". */
	public boolean saveVideoThumbnail(String videoPath, int width, int height) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		Bitmap bitmap = null;
		try {
			retriever.setDataSource(videoPath);
			bitmap = retriever.getFrameAtTime();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (bitmap == null) {
			return false;
		}
		if (width > 0 && height > 0) {
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height);
		}
		String imagePath = videoPath.substring(0, videoPath.lastIndexOf(".")) + ".png";
		return PictureUtil.saveBitmap(bitmap, imagePath, Bitmap.CompressFormat.PNG, 100);
	}

	/** The picture's EXIF rotation: 90, 180, 270, or -1 for none. */
	public int getImageRotation(String path) {
		try {
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * true when the picture, turned upright, is at least 3:4 wide, so scaling its height to 640
	 * leaves 480 to crop; false when its width should be scaled to 480.
	 */
	public boolean getImageWidthHeight(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int width = options.outWidth;
		int height = options.outHeight;
		int rotation = getImageRotation(path);
		if (rotation == 90 || rotation == 270) {
			width = options.outHeight;
			height = options.outWidth;
		}
		return width * 4 >= height * 3;
	}
}
