/*
 * Lets the user pick a photo by camera or gallery from an action sheet and hands the choice to
 * CropHelper. The cropped bitmap comes back through the CropHandler callback, is PNG-encoded,
 * Base64-wrapped and posted with the stored user id. The server's JSON reply arrives in the
 * HttpCallBack method, which shows its tips and reloads the attached web page on success. The
 * hosting screen must forward its activity results to handleResult, because that is the only way
 * the camera, gallery and crop steps come back here.
 */
package com.fenvolio.myzx.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.fenvolio.myzx.R;
import com.fenvolio.myzx.content.ServerContent;
import com.fenvolio.myzx.crop.CropHandler;
import com.fenvolio.myzx.crop.CropHelper;
import com.fenvolio.myzx.crop.CropParams;
import com.fenvolio.myzx.http.HttpCallBack;
import com.fenvolio.myzx.http.ResponseStatus;
import com.fenvolio.myzx.http.VolleyRequest;
import com.fenvolio.myzx.ui.view.ActionSheetDialog;
import com.fenvolio.myzx.ui.view.MyToast;
import com.fenvolio.myzx.ui.view.MyWebViewLayout;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Changes the user's avatar: camera or gallery, a square crop, then the PNG is posted to the server
 * and the page is reloaded to show it.
 */
public class UploadAvatar implements CropHandler, HttpCallBack {
	private static final String TAG = "UploadAvatar";
	/**
	 * Id handed to VolleyRequest with the upload; httpCallBack receives it as requestID but does
	 * not branch on it.
	 */
	private static final int REQUEST_UPLOAD_AVATAR = 1120;
	private final Activity mActivity;
	/**
	 * Null when built with the two-argument constructor; it is passed on to every CropHelper call.
	 */
	private final Fragment mFragment;
	private final MyWebViewLayout mWebLayout;
	/**
	 * Replaced with a fresh instance before each camera or gallery pick, so one pick's crop
	 * settings never carry into the next.
	 */
	private CropParams mCropParams = new CropParams();

	public UploadAvatar(Activity activity, MyWebViewLayout webLayout) {
		this(activity, null, webLayout);
	}

	public UploadAvatar(Activity activity, Fragment fragment, MyWebViewLayout webLayout) {
		mActivity = activity;
		mFragment = fragment;
		mWebLayout = webLayout;
	}

	public void showSelectPhotoDialog() {
		String[] types = mActivity.getResources().getStringArray(R.array.get_photo_type);
		// LinkedHashMap keeps insertion order, so the sheet shows the first string of
		// get_photo_type for the camera and the second for the gallery.
		Map<String, View.OnClickListener> map = new LinkedHashMap<String, View.OnClickListener>();
		map.put(types[0], new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sheet is closed before CropHelper starts the next screen.
				ActionSheetDialog.stopDialog();
				mCropParams = new CropParams();
				CropHelper.cropPhotoFromCamera(UploadAvatar.this, mFragment);
			}
		});
		map.put(types[1], new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActionSheetDialog.stopDialog();
				mCropParams = new CropParams();
				CropHelper.cropPhotoFromGallery(UploadAvatar.this, mFragment);
			}
		});
		ActionSheetDialog.startDialog(mActivity, map, null);
	}

	/** Takes the results of the camera, gallery and crop requests only. */
	public void handleResult(int requestCode, int resultCode, Intent data) {
		// Results with other request codes are left untouched for the caller to handle.
		if (requestCode == CropHelper.REQUEST_CROP || requestCode == CropHelper.REQUEST_CAMERA
				|| requestCode == CropHelper.REQUEST_GALLERY) {
			CropHelper.handleResult(this, mFragment, requestCode, resultCode, data);
		}
	}

	public void clearCache() {
		CropHelper.clearCachedCropFile(CropHelper.buildUri());
	}

	@Override
	public void onPhotoCropped(Bitmap bitmap, String error) {
		// A failed or cancelled crop only logs the error, and nothing is sent.
		if (bitmap == null) {
			Log.w(TAG, "no cropped photo: " + error);
			return;
		}
		// With no stored id the default "0" is used; the same string goes into the URL path and,
		// parsed by Integer.valueOf, into the body.
		String userId = SPHelper.getString(mActivity, "User_ID", "0");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", Integer.valueOf(userId));
		// Base64.DEFAULT wraps lines, so the encoded text contains newlines.
		params.put("avatar", Base64.encodeToString(png.toByteArray(), Base64.DEFAULT));
		new VolleyRequest(mActivity).doPost(REQUEST_UPLOAD_AVATAR, this,
				ServerContent.URL_ACCOUNT + "/UploadAvator/" + userId, params);
	}

	@Override
	public void httpCallBack(int requestID, int responseStatus, String returnStr) {
		// On a non-success status the raw return string is shown as is.
		String tips = returnStr;
		if (responseStatus == ResponseStatus.STATUS_SUCCESS) {
			try {
				JSONObject json = new JSONObject(returnStr);
				// optString yields an empty string when the reply has no Tips key; the reload
				// happens only when IsSuccess is true and a layout was given.
				tips = json.optString("Tips");
				if (json.optBoolean("IsSuccess") && mWebLayout != null) {
					mWebLayout.getWebView().reload();
				}
			} catch (JSONException e) {
				// If the body is not JSON, tips keeps the raw string and the toast still shows it.
				e.printStackTrace();
			}
		}
		MyToast.getInstance().showText(tips, Toast.LENGTH_SHORT);
	}

	@Override
	public CropParams getCropParams() {
		return mCropParams;
	}

	@Override
	public Activity getContext() {
		return mActivity;
	}
}
