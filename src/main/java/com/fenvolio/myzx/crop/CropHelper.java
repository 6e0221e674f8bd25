/*
 * Runs a two-step flow of picking a photo and then cropping it, built on activity results.
 * cropPhotoFromCamera or cropPhotoFromGallery starts the first step with its request code. The
 * caller must forward each onActivityResult to handleResult, which launches the system crop
 * activity and later hands the cropped bitmap or an error string to the CropHandler. The handler's
 * CropParams is shared state: its uri is the camera output and the crop source, and the gallery
 * branch overwrites it with the picked image. Cancellation and unknown result codes are reported
 * as errors through onPhotoCropped.
 */
package com.fenvolio.myzx.crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class CropHelper {
	public static final String TAG = "CropHelper";
	
	//Constants for Activity Or Fragment
	public static final int REQUEST_CROP = 127;
	public static final int REQUEST_CAMERA = 128;
	public static final int REQUEST_GALLERY = 129;
	
	//Default Crop File Settings
	public static final String CROP_CACHE_FILE_NAME  = "crop_cache_file.png";
	
	
	/**
	 * Points at CROP_CACHE_FILE_NAME directly in the external storage root; appendPath encodes the
	 * name as one path segment.
	 */
	public static Uri buildUri() {
		Uri sdcard = Uri.fromFile(Environment.getExternalStorageDirectory());
		return sdcard.buildUpon().appendPath(CROP_CACHE_FILE_NAME).build();
	}
	
	/**
	 * With no fragment given, crop launches go through handler.getContext().
	 */
	public static void handleResult(CropHandler handler, int requestCode, int resultCode, Intent data) {
		handleResult(handler, null, requestCode, resultCode, data);
	}
	
	/**
	 * A null handler makes the call a no-op; on RESULT_OK the crop and gallery branches
	 * dereference data without checking it.
	 */
	public static void handleResult(CropHandler handler, Fragment fragment, int requestCode, int resultCode, Intent data) {
		if(handler==null)return;
		
		if(resultCode== Activity.RESULT_OK){
			CropParams mCropParams = handler.getCropParams();
			// Null params are reported before any branch runs, because the crop-intent branches
			// read its uri.
			if(mCropParams==null){
				handler.onPhotoCropped(null, "CropHandler's params MUST NOT be null!");
				return;
			}
			
			Activity mContext = handler.getContext();
			
			switch(requestCode){
			case REQUEST_CROP:
				// 可能有两种方式返回结果,取其一种方式,就好
				Bundle mExtras = data.getExtras();
				// Because buildCropIntent sets return-data, the crop activity may put the bitmap
				// in extras under "data". When extras exist this branch ends here, and a missing
				// bitmap returns without calling the handler.
				if(mExtras!=null){
					Bitmap mPhontBitmap = mExtras.getParcelable("data");
					if(mPhontBitmap!=null){
						handler.onPhotoCropped(mPhontBitmap, null);
					}
					return;
				}
				
				if(mContext!=null){
					// Otherwise the result is a URI: it is resolved to a file path and copied onto
					// the params uri's path, so the crop below reads that file.
					String mImagePaths = CropFileUtils.getSmartFilePath(mContext, data.getData());
					boolean mDone = CropFileUtils.copyFile(mImagePaths,handler.getCropParams().uri.getPath());
					if(!mDone){
						handler.onPhotoCropped(null, "Unknown error occurred!");
						return;
					}
				}else{
					handler.onPhotoCropped(null, "CropHandler's context MUST NOT be null!");
				}
				// falls through: crop the copied file
			case REQUEST_CAMERA:
				// After a capture, the photo sits at params.uri because the capture intent wrote
				// it there, so that URI becomes the crop source.
				Intent mCameraCropIntent = buildCropIntent(handler.getCropParams(),handler.getCropParams().uri);
				if(fragment!=null){
					fragment.startActivityForResult(mCameraCropIntent, REQUEST_CROP);
				}else{
					if(mContext!=null){
						mContext.startActivityForResult(mCameraCropIntent, REQUEST_CROP);
					}else{
						handler.onPhotoCropped(null, "CropHandler's context MUST NOT be null!");
					}
				}
				break;
			case REQUEST_GALLERY:
				// The picked URI replaces params.uri, so later reads of params.uri refer to the
				// picked image.
				handler.getCropParams().uri = data.getData();
				Intent mGalleryCropIntent = buildCropIntent(handler.getCropParams(),data.getData());
				if(fragment!=null){
					fragment.startActivityForResult(mGalleryCropIntent, REQUEST_CROP);
				}else{
					if(mContext!=null){
						mContext.startActivityForResult(mGalleryCropIntent, REQUEST_CROP);
					}else{
						handler.onPhotoCropped(null, "CropHandler's context MUST NOT be null!");
					}
				}
				break;
			}
		}else if(resultCode==Activity.RESULT_CANCELED){
			handler.onPhotoCropped(null, "User Canceled");
		}else{
			handler.onPhotoCropped(null, "An unknown error");
		}
	}
	
	/**
	 * A missing file and an empty one both give false, since File.length() returns 0 for each.
	 */
	public static boolean isPhotoReallyCropped(Uri path) {
		File file = new File(path.getPath());
		return file.length() > 0;
	}
	
	/**
	 * Returns true only when the uri is non-null, its file exists and the delete succeeds; a null
	 * uri returns false without logging.
	 */
	public static boolean clearCachedCropFile(Uri uri) {
		boolean result = false;
		if (uri != null) {
			File mFile = new File(uri.getPath());
			if (mFile.exists()) {
				result = mFile.delete();
				if (result) {
					Log.i(TAG, "Cached crop file cleared.");
				} else {
					Log.e(TAG, "Failed to clear cached crop file.");
				}
			} else {
				Log.w(TAG,"Trying to clear cached crop file but it does not exist.");
			}
		}
		return result;
	}
	
	public static Intent buildGalleryIntent(){
		return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	}
	
	public static Intent buildCaptureIntent(Uri output){
		return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output);
	}
	
	/**
	 * Crop settings come from cropParams; return-data asks the crop activity to put the bitmap in
	 * the result extras, which handleResult reads under "data".
	 */
	public static Intent buildCropIntent(CropParams cropParams, Uri source){
		Log.d(TAG, "buildCropIntent...");
		
		return new Intent("com.android.camera.action.CROP",null)
		.setDataAndType(source, cropParams.type)
		.putExtra("crop", cropParams.crop)
		.putExtra("scale",cropParams.scale)
		.putExtra("aspectX", cropParams.aspectX)
		.putExtra("aspectY", cropParams.aspectY)
		.putExtra("outputX", cropParams.outputX)
		.putExtra("outputY", cropParams.outputY)
		.putExtra("return-data", true)
		.putExtra("noFaceDetection", true);
	}
	
	/**
	 * Returns null for a null context or uri, for an IOException while opening or reading, or when
	 * BitmapFactory cannot decode the data; try-with-resources closes the stream.
	 */
	public static Bitmap decodeUriAsBitmap(Context context, Uri uri) {
		Log.d(TAG, "decodeUriAsBitmap...");
		
		Bitmap bitmap = null;
		if (context!=null && uri!=null) {
			try (InputStream is = context.getContentResolver().openInputStream(uri)) {
				bitmap = BitmapFactory.decodeStream(is);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	public static void cropPhotoFromCamera(CropHandler handler) {
		cropPhotoFromCamera(handler, null);
	}
	
	public static void cropPhotoFromGallery(CropHandler handler) {
		cropPhotoFromGallery(handler, null);
	}
	
	/**
	 * The camera writes its photo to params.uri through EXTRA_OUTPUT; with no fragment the result
	 * returns to handler.getContext(), which must be non-null here.
	 */
	public static void cropPhotoFromCamera(CropHandler handler, Fragment fragment) {
		if(fragment!=null){
			fragment.startActivityForResult(buildCaptureIntent(handler.getCropParams().uri), CropHelper.REQUEST_CAMERA);
		}else{
			handler.getContext().startActivityForResult(buildCaptureIntent(handler.getCropParams().uri), CropHelper.REQUEST_CAMERA);
		}
	}
	
	public static void cropPhotoFromGallery(CropHandler handler, Fragment fragment) {
		// Deleting the old file at params.uri first makes isPhotoReallyCropped on that uri false
		// until a new file is written there.
		clearCachedCropFile(handler.getCropParams().uri);
		if(fragment!=null){
			fragment.startActivityForResult(buildGalleryIntent(), CropHelper.REQUEST_GALLERY);
		}else{
			handler.getContext().startActivityForResult(buildGalleryIntent(), CropHelper.REQUEST_GALLERY);
		}
	}
}
