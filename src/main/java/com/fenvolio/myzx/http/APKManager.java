/*
 * Downloads a file into the download folder under Constants.ROOT_PATH and shows its progress,
 * serving as the HttpCallBack of its own VolleyRequest. downloadAPK or downloadFile picks the
 * target path and starts the transfer. VolleyRequest then reports back through httpCallBack with a
 * start, progress, success or error status. Start builds a dialog, progress updates its bar and
 * labels, success opens the saved file, and any other status passes the download folder to
 * delAllFile. The dialog's buttons either abort the transfer or hide the dialog and post a
 * notification.
 */
package com.fenvolio.myzx.http;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvolio.myzx.R;
import com.fenvolio.myzx.content.Constants;
import com.fenvolio.myzx.ui.activity.MainActivity;
import com.fenvolio.myzx.ui.view.MyToast;
import com.fenvolio.myzx.ui.view.NotificationEngine;
import com.fenvolio.myzx.util.FileUtils;
import com.fenvolio.myzx.util.Util;
import com.dalrira.mobile.meipinjie.MYZXApplication;

import java.io.File;
import java.util.UUID;

public class APKManager implements HttpCallBack {
	/**
	 * Created on the first download and reused afterwards, so the dialog's cancel button stops the
	 * request object that started the transfer.
	 */
	private VolleyRequest downloadRequest;
	private String savePath;
	private String fileFullName;
	private Dialog updateDialog;
	private ProgressBar progressBar;
	public Activity mActivity;
	private TextView progressMessage;
	private TextView progressContent;
	/**
	 * Total size in KB, read from the first progress message with a nonzero total; while it is 0
	 * the bar is not updated.
	 */
	private int fileSize;

	public APKManager(Activity activity) {
		super();
		mActivity = activity;
	}

	/**
	 * Returns a new VolleyRequest, with its own queue, on every call.
	 */
	private synchronized VolleyRequest getVolleyRequest(Context mContext) {
		return new VolleyRequest(mContext);
	}

	/**
	 * When NotificationEngine.mNotificationEngine is set, only a short toast is shown and nothing
	 * starts; otherwise Util.hasSDcard must report storage.
	 */
	public void downloadAPK(String url) {
		if (NotificationEngine.mNotificationEngine != null) {
			MyToast.getInstance().showText("正在下载...",
					Toast.LENGTH_SHORT);
		} else {
			if (Util.hasSDcard()) {
				savePath = Constants.ROOT_PATH + "download/";
				File savedir = new File(savePath);
				if (!savedir.exists()) {
					savedir.mkdirs();
				}
				fileFullName = savePath + getApkName(url);
				if (downloadRequest == null) {
					downloadRequest = getVolleyRequest(this.mActivity);
				}
				downloadRequest.downloadFile(RequestId.ID_DOWNLOAD_APK, this,
						url, fileFullName);
			} else {
				Toast.makeText(this.mActivity, "SD卡不存在", Toast.LENGTH_LONG)
						.show();
			}
		}

	}

	/**
	 * Takes the text after the last '/'. Names over 25 characters are cut to their last 25, and
	 * only such cut names get ".apk" appended when no '.' remains. For example,
	 * "abcdefghijklmnopqrstuvwxyz12" becomes "defghijklmnopqrstuvwxyz12.apk", while a short name
	 * without a dot is returned unchanged. Any exception, such as a null url, yields a random UUID
	 * name ending in ".apk".
	 */
	private String getApkName(String url) {
		String downloadName = null;
		try {
			downloadName = url.substring(url.lastIndexOf("/") + 1);
			if (downloadName != null && downloadName.length() > 25) {
				downloadName = downloadName.substring(downloadName.length() - 25);
				int index = downloadName.indexOf(".");
				if (index == -1) {
					downloadName = downloadName + ".apk";
				}
			}
		} catch (Exception e) {
			downloadName = UUID.randomUUID().toString() + ".apk";
		}
		return downloadName;
	}

	/**
	 * Same as downloadAPK, except that it skips the notification check and names the file with
	 * FileUtils.getDownloadName.
	 */
	public void downloadFile(String url) {
		if (Util.hasSDcard()) {
			savePath = Constants.ROOT_PATH + "download/";
			File savedir = new File(savePath);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
			fileFullName = savePath
					+ FileUtils.getInstance().getDownloadName(url);
			if (downloadRequest == null) {
				downloadRequest = getVolleyRequest(this.mActivity);
			}
			downloadRequest.downloadFile(RequestId.ID_DOWNLOAD_APK, this, url,
					fileFullName);
		} else {
			Toast.makeText(this.mActivity, "SD卡不存在", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void httpCallBack(int requestID, int responseStatus,
			String returnStr) {
		switch (requestID) {
		case RequestId.ID_DOWNLOAD_APK:
			parseDownloadApkReturnData(responseStatus, returnStr);
			break;
		default:
			break;
		}
	}

	private void parseDownloadApkReturnData(int responseStatus,
			String returnStr) {
		switch (responseStatus) {
		case ResponseStatus.STATUS_DOWNLOAD_START:
			showProgressDialog();
			break;
		case ResponseStatus.STATUS_DOWNLOAD_ING:
			// returnStr is "<totalKB>=<downloadedKB>"
			String[] item = returnStr.split("=");
			// Relies on STATUS_DOWNLOAD_START having come first, since setProgressMax and
			// updateProgress use the views made by showProgressDialog.
			if (fileSize == 0) {
				fileSize = Integer.valueOf(item[0]);
				setProgressMax(fileSize);
			}
			if (fileSize > 0) {
				// The total is reparsed from each message, so this message's total, not the stored
				// fileSize, is the divisor.
				updateProgress(Integer.valueOf(item[0]),
						Integer.valueOf(item[1]));
			}
			break;
		case ResponseStatus.STATUS_DOWNLOAD_SUCCESS:
			if (updateDialog != null) {
				updateDialog.cancel();
			}
			Toast.makeText(this.mActivity, "下载成功！", Toast.LENGTH_LONG).show();
			FileUtils.getInstance().openFile(mActivity, fileFullName);
			if (NotificationEngine.mNotificationEngine != null) {
				NotificationEngine.mNotificationEngine.cleanNotification(0);
			}
			break;
		// Handles every other status: 1, 2, 3, -1, 0 or an HTTP code from VolleyRequest. The toast
		// shows the message with its code, for example "<message>(2)" on a timeout.
		default:
			if (updateDialog != null) {
				updateDialog.cancel();
			}
			Toast.makeText(this.mActivity,
					String.format("%s(%d)", returnStr, responseStatus),
					Toast.LENGTH_LONG).show();
			FileUtils.getInstance().delAllFile(savePath);
			if (NotificationEngine.mNotificationEngine != null) {
				NotificationEngine.mNotificationEngine.cleanNotification(0);
			}
			break;
		}
	}

	/**
	 * Keeps the bar and both labels in fields for later progress updates; setCancelable(false)
	 * leaves the two buttons as the only way to close the dialog.
	 */
	private void showProgressDialog() {
		View mView = this.mActivity.getLayoutInflater().inflate(
				R.layout.download_progress_dialog, null);
		progressMessage = (TextView) mView.findViewById(R.id.progressMessage);
		progressContent = (TextView) mView.findViewById(R.id.progressContent);
		progressBar = (ProgressBar) mView.findViewById(R.id.progress);
		updateDialog = new Dialog(this.mActivity);
		updateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		updateDialog.getWindow().setBackgroundDrawableResource(
				R.drawable.download_dialog_bg);
		updateDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Cancel stops the transfer through the shared downloadRequest, clears notification 0 and
		// passes the download folder to delAllFile.
		mView.findViewById(R.id.cancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						updateDialog.cancel();
						downloadRequest.stopDownloadFile();
						if (NotificationEngine.mNotificationEngine != null) {
							NotificationEngine.mNotificationEngine
									.cleanNotification(0);
						}
						updateDialog.cancel();
						FileUtils.getInstance().delAllFile(savePath);
					}
				});
		// OK only hides the dialog and posts a notification; the transfer continues and its
		// callbacks still reach this object.
		mView.findViewById(R.id.ok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				updateDialog.cancel();
				showNotification();
			}
		});
		updateDialog.setContentView(mView);
		updateDialog.setCancelable(false);
		updateDialog.show();
	}

	/**
	 * The bar always spans 0 to 100 because updateProgress feeds it a percentage.
	 */
	private void setProgressMax(int fileLength) {
		progressBar.setMax(100);
		Log.d("BaseActivity", "setProgressMax...=>" + progressBar.getMax());
	}

	/**
	 * Integer percentage: with fileLength 2048 and count 512 it computes 512*100/2048 = 25,
	 * showing "25%" and "512/2048KB".
	 */
	private void updateProgress(int fileLength, int count) {
		int progress = (count * 100) / fileLength;
		progressBar.setProgress(progress);

		progressMessage.setText(progress + "%");
		progressContent.setText(count + "/" + fileLength + "KB");
	}

	/**
	 * The final argument 0 matches the cleanNotification(0) calls on success, error and cancel;
	 * tapping the notification opens MainActivity.
	 */
	private void showNotification() {
		NotificationEngine mNotificationEngine = new NotificationEngine(
				mActivity);
		Intent notificationIntent = new Intent(MYZXApplication.getInstance()
				.getApplicationContext(), MainActivity.class);
		mNotificationEngine.setPendingIntent(notificationIntent);
		mNotificationEngine.sendNotification(mNotificationEngine,
				R.drawable.logo, mActivity.getString(R.string.app_name),
				mActivity.getString(R.string.app_name),
				mActivity.getString(R.string.downing), 0);
	}

}
