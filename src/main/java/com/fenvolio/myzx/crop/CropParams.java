package com.fenvolio.myzx.crop;

import android.net.Uri;

/**
 * What CropHelper asks the crop screen for: a square picture of outputX x outputY, read from and
 * cached at uri.
 */
public class CropParams {
	public Uri uri = CropHelper.buildUri();
	public String type = "image/*";
	public String crop = "true";
	public boolean scale = true;
	public int aspectX = 1;
	public int aspectY = 1;
	public int outputX = 300;
	public int outputY = 300;
}
