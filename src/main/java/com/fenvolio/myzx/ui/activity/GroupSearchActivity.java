/*
 * Shows group search in the inherited web layout. A link to a group index opens GroupIndexActivity
 * while this screen stays open. When the search page itself finishes loading, the WebView history
 * is cleared.
 */
package com.fenvolio.myzx.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.webkit.WebView;

import com.fenvolio.myzx.content.WebPageJumpStrategy;

/**
 * 小组搜索
 */
public class GroupSearchActivity extends WebBaseActivity{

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
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if(WebPageJumpStrategy.isBBSGroupSearch(url)){
				// With history cleared, WebView back navigation cannot step to pages loaded before
				// the search page.
				view.clearHistory();
			}
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean flag = true;
			if (WebPageJumpStrategy.isGroupIndex(url)) {//小组首页
				Intent mIntent = new Intent(GroupSearchActivity.this,GroupIndexActivity.class);
				mIntent.putExtra("URL", url);
				startActivity(mIntent);
			} else {
				flag = super.shouldOverrideUrlLoading(view, url);
			}
			return flag;
		}
	}
}
