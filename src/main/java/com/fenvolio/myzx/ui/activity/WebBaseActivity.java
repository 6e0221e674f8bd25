/*
 * Base web screen that loads the "URL" extra, restarts loading when a new intent arrives, and
 * routes page links through default clients that setWebClient can replace. Its WebViewClient
 * checks home links, avatar upload, dialing, sharing, local video, downloads and "Raw" commands in
 * a fixed order, and refuses off-domain URLs. Results from child screens come back through
 * onActivityResult: an empty "back_url" reloads the page, and any other value is loaded. Leaving
 * with no page history returns RESULT_OK with an empty "back_url", which a parent using this
 * convention reads as a reload.
 */
package com.fenvolio.myzx.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvolio.myzx.R;
import com.fenvolio.myzx.content.Constants;
import com.fenvolio.myzx.content.WebPageJumpStrategy;
import com.fenvolio.myzx.http.APKManager;
import com.fenvolio.myzx.json.Body;
import com.fenvolio.myzx.util.SendShare;
import com.fenvolio.myzx.util.StringUtils;
import com.fenvolio.myzx.util.UploadAvatar;
import com.dalrira.mobile.meipinjie.MYZXApplication;

public class WebBaseActivity extends BaseActivity implements View.OnClickListener {
	private UploadAvatar mUploadAvatar;
	/**
	 * Set through setShareData; "Raw/Share" links use it when present.
	 */
	private Body.Share myShare;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		if (intent != null) {
			url = intent.getStringExtra("URL");
		}
		if (StringUtils.isEmpty(url)) {
			finish();
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			url = intent.getStringExtra("URL");
		}
		if (StringUtils.isEmpty(url)) {
			finish();
		} else {
			webLayout.startUrl(url);
		}
		super.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// Results for request code 804 carry "back_url": empty reloads the page, and anything else
		// is loaded; results without extras are ignored.
		if (requestCode == 804) // 二级页面回调
		{
			switch (resultCode) {
			case RESULT_OK:
				if (webLayout != null && data != null) {
					Bundle b=data.getExtras(); //data为B中回传的Intent
					if (b != null) {
						String url=b.getString("back_url");
						if("".equals(url)){
							webLayout.getWebView().reload();
						}else{
							webLayout.loadUrl(url);
						}
					}
				}
				break;
			}
		}else if(requestCode == Constants.ACTIVITY_BACK_UPDATE && resultCode == RESULT_OK){
			// An OK result for ACTIVITY_BACK_UPDATE only reloads the current page.
			webLayout.getWebView().reload();
		}
		// Every result also reaches the avatar uploader, after the handling above.
		mUploadAvatar.handleResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void initView() {
		super.initView();
		mUploadAvatar = new UploadAvatar(this, webLayout);
		titleBar.setLeftOnClickListener(this);
		webLayout.startUrl(url);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_left:
			if (webLayout.getWebView().canGoBack()) {
				webLayout.getWebView().goBack();
			} else {
				// With no history left, the screen returns an empty "back_url", which the parent's
				// result handler reads as a reload.
				Intent intent = new Intent();
				intent.putExtra("back_url", "");
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Guarded because the layout or its WebView may not exist yet, or may already be gone.
		if (webLayout != null && webLayout.getWebView() != null)
			webLayout.getWebView().onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (webLayout != null && webLayout.getWebView() != null)
			webLayout.getWebView().onResume();
	}
	
	@Override
	public void setShareData(Body.Share data) {
		this.myShare = data;
	}

	public class WebBaseWebViewClient extends WebViewClient {
		@Override
		public void onReceivedError(WebView webView, int errorCode,
				String description, String failingUrl) {
			webView.stopLoading();
			if (webLayout != null) {
				webLayout.loadUrl("file:///android_asset/error_page.html");
			}
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			String title = view.getTitle();
			if (StringUtils.isNotEmpty(title))
				titleBar.setTitle(title);
			if (webLayout != null)
				webLayout.stopLoading();
		}
		@Override
		public void onPageStarted(WebView view, String url,
				Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			// Checks run in order and the first match wins. These fixed home, group and account
			// URLs hand off to backToMain, and the screen then closes.
			if (url.equals("http://m.beauty.example/") || url.equals("http://m.beauty.example/Home")
					||url.equals("http://m.q.beauty.example/")||url.equals("http://m.q.beauty.example/User/Index")
					||url.equals("http://m.u.beauty.example/Account") || url.equalsIgnoreCase("http://m.u.beauty.example/Account/")) {
				MYZXApplication.getInstance().backToMain(url);
				finish();
				return true;
			} 
			else if(url.endsWith("Raw/UploadAvator")){ //上传头像
				mUploadAvatar.showSelectPhotoDialog();
				return true;
			}else if (url.startsWith("tel:")) { // 打电话
				startActivity(new Intent("android.intent.action.DIAL", Uri.parse(url)));
				return true;
			} else if (url.contains("Raw/Share")) {
				if(myShare != null){
					SendShare.send(WebBaseActivity.this, myShare.t, myShare.d, myShare.p,myShare.u);
				}else{
					SendShare.send(WebBaseActivity.this, webView.getTitle(), "", "", webView.getUrl());
				}
				return true;
			} else if (url.contains("Raw/Back")) {
				webView.goBack();
				return true;
			}else if(WebPageJumpStrategy.isVideoLibrary(url)){//本地视频库
				startActivity(new Intent(WebBaseActivity.this, LocalVideoAvtivity.class));
				return true;
			}else if(WebPageJumpStrategy.LoginReturn(url)){//登陆接口
				// Login URLs are loaded in place by this WebView.
				return false;
			}else if(url.toLowerCase().contains("/Raw/".toLowerCase())){
				return true;
			}else if(url.toLowerCase().endsWith("t=download")){
				String filePath = url.substring(0, url.toLowerCase().lastIndexOf("t=download") - 1);
				APKManager downloadManager = new APKManager(WebBaseActivity.this);
				downloadManager.downloadFile(filePath);
				return true;
			}else if(!url.toLowerCase().contains("beauty.example")){
				// URLs without the app's domain are not loaded; the layout refreshes instead.
				webLayout.onRefresh(null);
				return true;
			}
			return false;
		}
	}
	
	public class WebBaseWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			return false;
		}
		@Override
		public void onReachedMaxAppCacheSize(long spaceNeeded,
				long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Doubles the requested cache space, e.g. 3 MB needed becomes a 6 MB quota.
			quotaUpdater.updateQuota(spaceNeeded * 2);
		}

		@Override
		public void onExceededDatabaseQuota(String url,
				String databaseIdentifier, long currentQuota, long estimatedSize,
				long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Same doubling for databases, using the estimated size.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			titleBar.setTitle(title);
			super.onReceivedTitle(view, title);
		}
	}

	/**
	 * These default clients stay in place unless setWebClient replaces them.
	 */
	public WebChromeClient myWebChromeClient=new WebBaseWebChromeClient();
	public WebViewClient myWebViewClient=new WebBaseWebViewClient();

	public void setWebClient(WebChromeClient myWebChromeClient, WebViewClient myWebViewClient) {
		// A null argument keeps the current client, so either client can be replaced alone; the
		// resulting pair is always passed to the web layout.
		if (myWebChromeClient != null) {
			this.myWebChromeClient = myWebChromeClient;
		}
		if (myWebViewClient != null) {
			this.myWebViewClient = myWebViewClient;
		}
		webLayout.setWebClient(this.myWebChromeClient, this.myWebViewClient);
	}

	@Override
	protected void onDestroy() {
		// Clears the uploader's cache before the base teardown runs.
		mUploadAvatar.clearCache();
		super.onDestroy();
	}
}
