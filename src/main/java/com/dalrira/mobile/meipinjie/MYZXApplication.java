/*
 * Process-wide setup and navigation hub for the app. On startup it records itself as the static
 * instance, stores a device ID in preferences, configures the analytics and push libraries,
 * creates the media directories and copies bundled music assets on a background thread. Activities
 * register through addActivity so that backToMain can finish them all before reopening
 * MainActivity on a page chosen from the URL. openWebActivity sends home-style URLs there and
 * opens any other URL in WebActivity.
 */
package com.dalrira.mobile.meipinjie;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.fenvolio.myzx.content.Constants;
import com.fenvolio.myzx.ui.activity.MainActivity;
import com.fenvolio.myzx.ui.activity.WebActivity;
import com.fenvolio.myzx.util.FileUtils;
import com.fenvolio.myzx.util.SPHelper;
import com.fenvolio.myzx.util.StringUtils;
import com.fenvolio.myzx.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MYZXApplication extends Application
{
	private List<Activity> activities;

	/**
	 * Null until onCreate runs, so getInstance must not be relied on before then.
	 */
	private static MYZXApplication mInstance = null;

	public static MYZXApplication getInstance()
	{
		return mInstance;
	}

	public Context getContext()
	{
		return this;
	}

	@Override
	public void onCreate()
	{
		// Assigned first so the preference write below, which passes mInstance as its context,
		// never gets null.
		mInstance = this;
		super.onCreate();
		MobclickAgent.setDebugMode(true);
		SPHelper.saveString(mInstance, "ONLY_ID", Util.getOnlyID(mInstance));
		JPushInterface.setDebugMode(false);

		FileUtils.getInstance().createFileDir(Constants.PIC_TEMP_PATH + ".nomedia/"); // 让媒体库不扫描临时图片目录
		FileUtils.getInstance().createFileDir(Constants.VIDEO_PATH);
		FileUtils.getInstance().createFileDir(Constants.VIDEO_TEMP_PATH);
		FileUtils.getInstance().createFileDir(Constants.HS_VIDEO_PATH);
		FileUtils.getInstance().createFileDir(Constants.PIC_PATH);
		FileUtils.getInstance().createFileDir(Constants.PIC_TEMP_PATH);
		FileUtils.getInstance().createFileDir(Constants.PIC_CONVERT_PATH);
		FileUtils.getInstance().createFileDir(Constants.MUSIC_PATH);

		// Started after the directory calls so MUSIC_PATH exists when the assets are copied;
		// copying off the main thread keeps startup from waiting on file I/O.
		Thread mSoundPowerThread = new Thread(new Runnable()
		{
			@Override
			public synchronized void run()
			{
				FileUtils.getInstance().copyFilesFassets(getContext(), "music", Constants.MUSIC_PATH);
			}
		});
		mSoundPowerThread.start();
	}

	/**
	 * 关闭所有页面并返回首页，按 url 选择要显示的页（默认 0）
	 */
	public void backToMain(String url)
	{
		this.removeAllActivity();

		int page = 0;

		// Matching ignores case, and a null url throws here; anything unmatched, including the
		// empty string, keeps page 0.
		if(url.equalsIgnoreCase("http://m.q.beauty.example/"))
			page = 1;
		else if(url.equalsIgnoreCase("http://m.q.beauty.example/User/Index"))
			page = 2;
		else if(url.equalsIgnoreCase("http://m.u.beauty.example/Account") || url.equalsIgnoreCase("http://m.u.beauty.example/Account/"))
			page = 3;

		Intent intent = new Intent(this, MainActivity.class);

		// NEW_TASK is required when starting from the Application context, and CLEAR_TOP
		// reuses an existing MainActivity rather than stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("PageNo", page);
		startActivity(intent);
	}

	public void openWebActivity(String url, boolean isTop)
	{
		if(!StringUtils.isEmpty(url))
		{
			// Two of these URLs have no case in backToMain, so they reach MainActivity on page 0.
			if(url.equalsIgnoreCase("http://m.beauty.example/") || url.equalsIgnoreCase("http://m.beauty.example/Home") || url.equalsIgnoreCase("http://m.q.beauty.example/") || url.equalsIgnoreCase("http://m.q.beauty.example/User/Index") || url.equalsIgnoreCase("http://m.u.beauty.example/Account") || url.equalsIgnoreCase("http://m.u.beauty.example/Account/"))
				backToMain(url);
			else
			{
				Intent intent = new Intent(this, WebActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("URL", url);
				intent.putExtra("FROM", "Jpush");
				intent.putExtra("ISTOP", isTop);
				startActivity(intent);
			}
		}
		else
			backToMain("");
	}

	public void addActivity(Activity activity)
	{
		if(activities == null)
			activities = new ArrayList<Activity>();

		activities.add(activity);
	}

	/**
	 * This finishes every registered activity and empties the list.
	 */
	public void removeAllActivity()
	{
		if(activities != null && activities.size() > 0)
		{
			for(Activity activity : activities)
				activity.finish();
			// Cleared after the loop rather than inside it, since removing during the for-each
			// would throw ConcurrentModificationException.
			activities.clear();
		}
	}
}
