/*
 * Web page activity that returns a selection to its caller. When a handler message with what 22 or
 * 23 carries a non-empty string, that string goes back in the "JSON" extra with RESULT_OK and the
 * activity finishes.
 */
package com.fenvolio.myzx.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.fenvolio.myzx.util.StringUtils;

/**
 * 选择群组页面
 */
public class SelectGroupActivity extends WebBaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setWebClient(null, null);
		
	}

	@Override
	protected void onJsBack(int requestCode, String json) {
		super.onJsBack(requestCode, json);
	}
	@Override
	protected void onHandlerBack(Message msg) {
		super.onHandlerBack(msg);
		switch (msg.what) {
		case 22:
		case 23:
			String json = String.valueOf(msg.obj);
			if(StringUtils.isNotEmpty(json)){
				Intent mIntent = new Intent();
				mIntent.putExtra("JSON", json);
				setResult(RESULT_OK, mIntent);
				finish();
			}
			break;
		default:
			break;
		}
	}
}
