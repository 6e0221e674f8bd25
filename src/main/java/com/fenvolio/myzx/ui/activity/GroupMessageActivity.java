/*
 * Shows group messages in the inherited web layout. A link to a group index opens
 * GroupIndexActivity with that URL and closes this screen. Every other URL is left to the base
 * client.
 */
package com.fenvolio.myzx.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.webkit.WebView;

import com.fenvolio.myzx.content.WebPageJumpStrategy;

/**
 * 小组消息
 */
public class GroupMessageActivity extends WebBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setWebClient(null, new MyViewClient());
	}

	@Override
	protected void onJsBack(int action, String msg) {
		super.onJsBack(action, msg);
	}

	@Override
	protected void onHandlerBack(Message msg) {
		super.onHandlerBack(msg);
	}

	private class MyViewClient extends WebBaseWebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean flag = true;
			if (WebPageJumpStrategy.isGroupIndex(url)) {//小组首页
				Intent mIntent = new Intent(GroupMessageActivity.this,GroupIndexActivity.class);
				mIntent.putExtra("URL", url);
				startActivity(mIntent);
				// Finishing here takes the message screen off the back stack, so Back from the
				// group index does not return to it.
				finish();
			} else {
				flag = super.shouldOverrideUrlLoading(view, url);
			}
			return flag;
		}
	}
}
