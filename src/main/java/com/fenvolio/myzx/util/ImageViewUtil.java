/*
 * Loads a local picture file into a Bitmap, returning null for a null path or one that is not a
 * regular file.
 */
package com.fenvolio.myzx.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * 本地图片读取
 */
public class ImageViewUtil {

	/**
	 * 读取本地图片，文件不存在或无法解码时返回 null
	 */
	public static Bitmap getLoacalBitmap(String path) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}
}
