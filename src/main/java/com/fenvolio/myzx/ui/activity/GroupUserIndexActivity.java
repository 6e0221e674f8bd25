/*
 * Shows a member's group page in the inherited web layout. An essay-detail link opens
 * EssayDetailActivity with that URL. Every other URL is handled by the base client.
 */
package com.fenvolio.myzx.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.webkit.WebView;

import com.fenvolio.myzx.content.WebPageJumpStrategy;

/**
 * 会员小组
 */
public class GroupUserIndexActivity extends WebBaseActivity {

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
			if (WebPageJumpStrategy.isEssayDetail(url)){//跳转到帖子详情
				Intent mIntent = new Intent(GroupUserIndexActivity.this,EssayDetailActivity.class);
				mIntent.putExtra("URL", url);
				startActivity(mIntent);
			} else {
				flag = super.shouldOverrideUrlLoading(view, url);
			}
			return flag;
		}
	}
}
