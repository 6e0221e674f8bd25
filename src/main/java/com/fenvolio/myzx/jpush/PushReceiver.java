/*
 * Acts only when the user opens a push notification. It reads the message's extra JSON, takes its
 * url, and asks the application to open a web page, telling it whether the app already has a
 * screen open.
 */
package com.fenvolio.myzx.jpush;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.dalrira.mobile.meipinjie.MYZXApplication;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.List;

/**
 * 推送接收：用户打开通知时，按消息附加字段中的 url 打开页面
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			return;
		}
		JsonMsg msg = null;
		try {
			// A missing or malformed extra leaves msg null, and null is then passed on as the url.
			msg = new Gson().fromJson(intent.getStringExtra(JPushInterface.EXTRA_EXTRA), JsonMsg.class);
		} catch (JsonParseException e) {
			e.printStackTrace();
		}
		MYZXApplication.getInstance().openWebActivity(msg == null ? null : msg.url, hasOpenScreen(context));
	}

	/**
	 * 应用是否已有打开的界面
	 */
	private boolean hasOpenScreen(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Looks at up to 10 running tasks and returns true if any has one of this package's
		// activities at its base.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(10);
		if (tasks != null) {
			for (ActivityManager.RunningTaskInfo task : tasks) {
				if (task.numActivities > 0 && task.baseActivity != null
						&& context.getPackageName().equals(task.baseActivity.getPackageName())) {
					return true;
				}
			}
		}
		return false;
	}
}
