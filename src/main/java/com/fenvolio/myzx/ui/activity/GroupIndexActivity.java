/*
 * Shows a group's home page in the inherited web layout, with a title-bar menu icon that runs the
 * page's AddEssay() script. Its WebViewClient intercepts navigation. Essay-detail URLs open
 * EssayDetailActivity. URLs matched by LoginReturn open WebActivity. An isAddEssay2 URL is decoded
 * into the inherited qGroup field, and then the page is notified. Every other URL goes to the base
 * client.
 */
package com.fenvolio.myzx.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;

import com.fenvolio.myzx.R;
import com.fenvolio.myzx.content.WebPageJumpStrategy;
import com.fenvolio.myzx.json.QGroup;

import java.net.URLDecoder;

/**
 * 小组主页
 */
public class GroupIndexActivity extends WebBaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setWebClient(null, new MyViewClient());
		titleBar.setRightIcon(R.drawable.add_essay);
		titleBar.getMenuButton().setVisibility(View.VISIBLE);
		titleBar.setRightOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webLayout.loadUrl("javascript:AddEssay()");
			}
		});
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
			// Returning true keeps the WebView from loading the URL itself, so intercepted URLs
			// only start another screen or run the callback.
			boolean flag = true;
			if (WebPageJumpStrategy.isEssayDetail(url)) {//跳转到帖子详情
				Intent mIntent = new Intent(GroupIndexActivity.this,EssayDetailActivity.class);
				mIntent.putExtra("URL", url);
				startActivity(mIntent);
			} else if (WebPageJumpStrategy.LoginReturn(url)) {//未登录-登录跳转
				Intent intent = new Intent(GroupIndexActivity.this, WebActivity.class);
				intent.putExtra("URL", url);
				startActivity(intent);
			} else if(WebPageJumpStrategy.isAddEssay2(url)){//关键词回调
				// The decoded URL is split at both '?' and '|'. For example, "x?a|b" gives
				// ["x","a","b"] and QGroup("a","b"). With fewer than three pieces, qGroup keeps
				// its earlier value.
				String strs[] = URLDecoder.decode(url).split("\\?|\\|");
				if(strs.length > 2){
					qGroup = new QGroup(strs[1], strs[2]);
				}
				// Callback 21 is sent to the page whether or not qGroup was replaced.
				if(webLayout != null) webLayout.loadUrl("javascript:$.Raw.CallBack(21,'')");
			}else {
				flag = super.shouldOverrideUrlLoading(view, url);
			}
			return flag;
		}
	}
}
