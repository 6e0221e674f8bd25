package com.fenvolio.myzx.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import com.dalrira.mobile.meipinjie.MYZXApplication;

import java.util.UUID;

public class Util {

	/**
	 * The device's ANDROID_ID; without one, the id saved earlier under "ONLY_ID", else a new
	 * random one (saved by the caller).
	 */
	public static String getOnlyID(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (StringUtils.isEmpty(id)) {
			id = SPHelper.getString(context, "ONLY_ID", "");
		}
		if (StringUtils.isEmpty(id)) {
			id = UUID.randomUUID().toString().replace("-", "");
		}
		return id;
	}

	/** the app's versionName */
	public static String getVersion() {
		MYZXApplication app = MYZXApplication.getInstance();
		try {
			return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static int getAndroidSDK() {
		return Build.VERSION.SDK_INT;
	}

	public static boolean hasSDcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
