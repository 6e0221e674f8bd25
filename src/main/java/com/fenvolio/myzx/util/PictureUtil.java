package com.fenvolio.myzx.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩与缩略图
 */
public class PictureUtil {

	/**
	 * 把 srcPath 的图片缩小到 maxWidth x maxHeight 以内（按 EXIF 方向转正），以 JPEG 写到 destPath（自动建目录）
	 *
	 * @return 缩小后的图片，失败时返回 null
	 */
	public static Bitmap getSmallBitmap(String srcPath, String destPath, int maxWidth, int maxHeight) {
		Bitmap bitmap = decodeSampled(srcPath, maxWidth, maxHeight);
		if (bitmap == null) {
			return null;
		}
		int degree = Math.max(0, FileUtils.getInstance().getImageRotation(srcPath));
		// Scale so both sides fit the box (after turning upright when the photo is on its side).
		int w = degree % 180 == 0 ? bitmap.getWidth() : bitmap.getHeight();
		int h = degree % 180 == 0 ? bitmap.getHeight() : bitmap.getWidth();
		float scale = Math.min(1f, Math.min((float) maxWidth / w, (float) maxHeight / h));
		if (degree != 0 || scale < 1f) {
			Matrix matrix = new Matrix();
			matrix.postRotate(degree);
			matrix.postScale(scale, scale);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		return saveBitmap(bitmap, destPath, Bitmap.CompressFormat.JPEG, 80) ? bitmap : null;
	}

	/**
	 * 把图片写到 path（自动建目录），成功时返回 true
	 */
	public static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			return bitmap.compress(format, quality, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 居中裁剪的 width x height 缩略图，失败时返回 null
	 */
	public static Bitmap getImageThumbnail(String imagePath, int width, int height) {
		Bitmap bitmap = decodeSampled(imagePath, width, height);
		if (bitmap == null) {
			return null;
		}
		return ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/**
	 * Decodes with the largest power-of-two sample size that still leaves both sides at least
	 * the requested size.
	 */
	private static Bitmap decodeSampled(String path, int reqWidth, int reqHeight) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= reqWidth
				&& options.outHeight / (sample * 2) >= reqHeight) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
