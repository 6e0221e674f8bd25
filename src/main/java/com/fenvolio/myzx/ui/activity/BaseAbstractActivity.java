/*
 * Base for the app's screens: each one registers with the application object when created, and
 * reports every resume and pause to MobclickAgent.
 */
package com.fenvolio.myzx.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.dalrira.mobile.meipinjie.MYZXApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * 页面的基类（原生页面与网页页面 BaseActivity）：登记到 MYZXApplication（backToMain 时一起关闭），并做友盟页面统计
 */
public abstract class BaseAbstractActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MYZXApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
