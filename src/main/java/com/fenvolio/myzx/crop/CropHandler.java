/*
 * Callback through which CropHelper reads crop settings and the activity, and reports outcomes.
 */
package com.fenvolio.myzx.crop;

import android.app.Activity;
import android.graphics.Bitmap;

public interface CropHandler {
	void onPhotoCropped(Bitmap bitmap,String error);
	CropParams getCropParams();
	public Activity getContext();
}
