/*
 * Shows the page named by the launching intent's "URL" extra in the shared web layout and turns
 * the page's link navigation into native actions. The anonymous WebViewClient tests each URL
 * against a fixed sequence of checks. Fixed home links hand control to backToMain, and some links
 * close this screen with a result. Other links open deeper web screens, and "Raw" links trigger
 * native work such as sharing, avatar upload, cache clearing or downloads. Results from the deeper
 * screens return through onActivityResult, which reloads, loads a returned URL or passes the
 * result further up. The WebChromeClient swaps in a landscape fullscreen view on request and
 * restores the normal layout when it is hidden.
 */
package com.fenvolio.myzx.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.fenvolio.myzx.R;
import com.fenvolio.myzx.content.Constants;
import com.fenvolio.myzx.content.WebPageJumpStrategy;
import com.fenvolio.myzx.db.DBHS_ServerHelper;
import com.fenvolio.myzx.hairshow.HairShowActivity;
import com.fenvolio.myzx.http.APKManager;
import com.fenvolio.myzx.json.QGroup;
import com.fenvolio.myzx.util.FileUtils;
import com.fenvolio.myzx.util.SPHelper;
import com.fenvolio.myzx.util.SendShare;
import com.fenvolio.myzx.util.StringUtils;
import com.fenvolio.myzx.util.UploadAvatar;
import com.fenvolio.myzx.util.Util;
import com.dalrira.mobile.meipinjie.MYZXApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;

public class WebActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * 回调URL
	 */
	public static final String BACK_URL = "back_url";
	/**
	 * Created in initView, then used for avatar links, activity results and cleanup in onDestroy,
	 * so it is null until initView has run.
	 */
	private UploadAvatar mUploadAvatar;
	/**
	 * Taken from the "FROM" extra; onBackPressed compares it with a fixed marker string.
	 */
	private String from;
	private View mCustomView = null;
	private boolean isTop;// 判断应用是否在最顶部，如是推主动跳到主页面，否则finish即可
	/**
	 * Kept while a fullscreen custom view is shown so onHideCustomView can tell WebView the view
	 * was dismissed.
	 */
	private WebChromeClient.CustomViewCallback mCustomViewCallback = null;
	/**
	 * WebChromeClient
	 */
	private WebChromeClient myWebChromeClient = new WebChromeClient() {
		// Captured when a fullscreen view opens and restored when it closes; it stays portrait
		// until the first capture.
		private int mOriginalOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			// Returning false leaves the alert to WebView's default handling.
			return false;
		}

		@Override
		public void onReachedMaxAppCacheSize(long spaceNeeded,
				long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants double the requested space, e.g. 5 MB needed becomes a 10 MB quota.
			quotaUpdater.updateQuota(spaceNeeded * 2);
		}

		@Override
		public void onExceededDatabaseQuota(String url,
				String databaseIdentifier, long currentQuota, long estimatedSize,
				long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Same doubling for databases, based on the estimated size rather than the current
			// quota.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			titleBar.setTitle(title);
			super.onReceivedTitle(view, title);
		}

		@Override
		public void onShowCustomView(View view,
				CustomViewCallback customViewCallback) {
			// Only one custom view can be shown at a time; a second request is dismissed at once
			// through its own callback.
			if (mCustomView != null) {
				customViewCallback.onCustomViewHidden();
				return;
			}
			// Below SDK level 14 the request is ignored and nothing goes fullscreen.
			if(Util.getAndroidSDK()>=14){
				mFullscreenLayout.addView(view);
				mCustomView = view;
				mCustomViewCallback = customViewCallback;
				// Read before switching to landscape, so onHideCustomView can put back the
				// orientation the screen had.
				mOriginalOrientation = getRequestedOrientation();
				mContentLayout.setVisibility(View.INVISIBLE);
				mFullscreenLayout.setVisibility(View.VISIBLE);
				mFullscreenLayout.bringToFront();
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				super.onShowCustomView(view, customViewCallback);
			}
		}

		@Override
		public void onHideCustomView() {
			// The content is made visible before the null check, so even a hide call with no
			// custom view leaves the page showing.
			mContentLayout.setVisibility(View.VISIBLE);
			if (mCustomView == null)
				return;
			mCustomView.setVisibility(View.GONE);
			mFullscreenLayout.removeView(mCustomView);
			mCustomView = null;
			mFullscreenLayout.setVisibility(View.GONE);
			try {
				mCustomViewCallback.onCustomViewHidden();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Undoes onShowCustomView by removing the fullscreen flag from the window attributes
			// and clearing the no-limits layout flag.
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(attrs);
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			setRequestedOrientation(mOriginalOrientation);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras are read before super.onCreate, so url is already set when initView passes it
		// to startUrl.
		Intent intent = getIntent();
		if (intent != null) {
			url = intent.getStringExtra("URL");
			from = intent.getStringExtra("FROM");
			isTop = intent.getBooleanExtra("ISTOP", false);
		}
		// finish() only schedules the close; super.onCreate still runs after it.
		if (StringUtils.isEmpty(url)) {
			finish();
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		super.initView();
		mUploadAvatar = new UploadAvatar(this, webLayout);
		titleBar.setLeftOnClickListener(this);
		// The two clients declared in this class are installed before the first load, so the first
		// page already goes through the routing below.
		webLayout.setWebClient(myWebChromeClient, myWebViewClient);
		webLayout.startUrl(url);
	}

	@Override
	protected void onHandlerBack(Message msg) {
		super.onHandlerBack(msg);
		if (msg.what == 12) { // the user id and recording length asked for by UploadHairShow
			try {
				// msg.obj must be JSON carrying "userid" and "secs" strings; a missing key throws
				// JSONException, which is logged, and no screen is opened.
				JSONObject jsonObject = new JSONObject(String.valueOf(msg.obj));
				SPHelper.saveString(this, "User_ID", jsonObject.getString("userid"));
				Intent mIntent = new Intent(this, HairShowActivity.class);
				mIntent.putExtra("TimeLength", jsonObject.getString("secs"));
				startActivity(mIntent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_left:
			// Back first walks the page history and only leaves the screen when no history is
			// left.
			if (webLayout.getWebView().canGoBack()) {
				webLayout.getWebView().goBack();
			} else {
				onBackPressed();
			}
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pauses the WebView along with the activity.
		webLayout.getWebView().onPause();
	}

	/**
	 * WebViewClient
	 */
	private WebViewClient myWebViewClient = new WebViewClient() {
		@Override
		public void onReceivedError(WebView webView, int errorCode,
				String description, String failingUrl) {
			 // Any load error replaces the page with the bundled error page; the null check
			 // matters because onDestroy clears webLayout.
			 webView.stopLoading();
			 if (webLayout != null) {
			 webLayout.loadUrl("file:///android_asset/error_page.html");
			 }
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			String title = view.getTitle();
			// The page title replaces the bar title only when it is non-empty.
			if (StringUtils.isNotEmpty(title))
				titleBar.setTitle(title);
			if (webLayout != null)
				webLayout.stopLoading();
			// History is cleared on pages matching isHomeSearch or isHomeSpread, so going back
			// cannot reach pages opened before them.
			if (WebPageJumpStrategy.isHomeSearch(url) || WebPageJumpStrategy.isHomeSpread(url)) {
				view.clearHistory();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url,
				Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			// Branches are tested top to bottom and the first match wins; true stops WebView from
			// loading the URL, false lets it load in place.
			if (url.equals("http://m.beauty.example/") || url.equals("http://m.beauty.example/Home")) {
				MYZXApplication.getInstance().backToMain(url);
				return true;
			}else if ((webView.getUrl().equals("http://m.u.beauty.example/Login/Register") && WebPageJumpStrategy.isReturnAccount(url))|| 
					(WebPageJumpStrategy.isAccountSet(webView.getUrl()) && WebPageJumpStrategy.isLogin(url)) || 
					(WebPageJumpStrategy.isForgetPwd(webView.getUrl()) && WebPageJumpStrategy.isLogin(url))) {
				// Reached when the current URL is the register page and the target passes
				// isReturnAccount, or when the current page passes isAccountSet or isForgetPwd and
				// the target passes isLogin; the caller gets RESULT_OK.
				setResult(RESULT_OK);
				finish();
				return true;
			} else if (url.equals("http://m.m.beauty.example/Product")|| 
					url.equals("http://m.m.beauty.example/Product/")
					|| url.equals("http://m.beauty.example/Home/Contact")
					|| url.equals("http://m.u.beauty.example/Account") 
					|| url.equalsIgnoreCase("http://m.u.beauty.example/Account/")){
				// An empty "back_url" asks the caller to reload its own page, the same convention
				// onActivityResult below applies for ACTIVITY_BACK.
				Intent intent = new Intent();
				intent.putExtra("back_url", "");
				setResult(RESULT_OK, intent);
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
					// Share data set on this screen is preferred; without it the current title and
					// URL are shared with an empty description and picture.
					SendShare.send(WebActivity.this, myShare.t, myShare.d, myShare.p,myShare.u);
				}else{
					SendShare.send(WebActivity.this, webView.getTitle(), "", "", webView.getUrl());
				}
				return true;
			}  else if (url.contains("Raw/Back")) {
				webView.goBack();
				return true;
			}else if(WebPageJumpStrategy.LoginReturn(url)){ //登陆接口
				// Login URLs are loaded in place by this WebView.
				return false;
			}else if(WebPageJumpStrategy.OrderConfirmOne(url)){
				Intent intent = new Intent(WebActivity.this, WebFirstLevelActivity.class);//物品确认转入一级界面
				intent.putExtra("URL", url);
				startActivity(intent);
				return true;
			}else if(WebPageJumpStrategy.isConsult(url)||WebPageJumpStrategy.OrderConfirmOne(url)||WebPageJumpStrategy.AddressManager(url)) { //信息，物流咨询，地址管理
				Intent intent = new Intent(WebActivity.this, WebFirstLevelActivity.class);
				intent.putExtra("URL", url);
				startActivity(intent);
				return true;
			}else if(WebPageJumpStrategy.OrderConfirmTwo(url)||WebPageJumpStrategy.isWithdraw(url)) {//选择物流,提现申请
				Intent intent = new Intent(WebActivity.this, WebFirstLevelActivity.class);
				intent.putExtra("URL", url);
				// Started for a result so the child's "back_url" can reload this page or send it
				// to a new URL.
				startActivityForResult(intent,Constants.ACTIVITY_BACK);
				return true;
			}else if(WebPageJumpStrategy.isResume(url)||WebPageJumpStrategy.isAddBankCard(url)||WebPageJumpStrategy.AddressNewBuild(url) || WebPageJumpStrategy.isRecruitAddNEdit(url)){
				Intent intent = new Intent(WebActivity.this, WebSecondLevelActivity.class);//二级界面
				intent.putExtra("URL", url);
				startActivityForResult(intent,Constants.ACTIVITY_BACK);
				return true;
			}else if(WebPageJumpStrategy.isFeedBacik(url)||WebPageJumpStrategy.isConsultDetail(url)){ //反馈和信息咨询详情
				Intent intent = new Intent(WebActivity.this, WebSecondLevelActivity.class);
				intent.putExtra("URL", url);
				startActivity(intent);
				return true;
			}else if(WebPageJumpStrategy.VideoDetailStrategy(url)){ 
				Intent intent = new Intent(WebActivity.this, WebDailyLessonDetailActivity.class);//视频课程播放
				intent.putExtra("URL", url);
				startActivity(intent);
				return true;
			}else if(WebPageJumpStrategy.isVIPPay(url)){
				Intent intent = new Intent(WebActivity.this, WebSecondLevelActivity.class);//二级界面
				intent.putExtra("URL", url);
				// Uses ACTIVITY_BACK_BACK, so an OK result from the child also closes this screen
				// with an empty "back_url".
				startActivityForResult(intent,Constants.ACTIVITY_BACK_BACK);
				return true;
			}else if (url.contains("/Raw/ClearCache")) {//清理缓存
				// Clears cached video files, stored rows, session cookies, and the WebView cache
				// and history, then reports success to the page through JavaScript callback code
				// 4.
				FileUtils.getInstance().delAllFile(Constants.HS_VIDEO_PATH);
				DBHS_ServerHelper dbHS_serverHelper = new DBHS_ServerHelper(WebActivity.this);
				dbHS_serverHelper.deleteAll();
				// createInstance must run before getInstance on the sync manager.
				CookieSyncManager.createInstance(WebActivity.this);
				CookieSyncManager.getInstance().startSync();
				CookieManager.getInstance().removeSessionCookie();
				webLayout.getWebView().clearCache(true);
				webLayout.getWebView().clearHistory();
				webLayout.loadUrl("javascript:$.Raw.CallBack(4,'缓存清理成功！')");
				return true;
			} else if (url.contains("/Raw/CheckVer")) {
				String[] s = url.split("url=");
				String urlStr = "";
				if(s.length > 1 && WebPageJumpStrategy.isOwnHost(s[1])){
					urlStr = s[1];
					APKManager downloadManager = new APKManager(WebActivity.this);
					downloadManager.downloadAPK(urlStr);
				}else{
					Toast.makeText(WebActivity.this, "获取下载链接失败！", Toast.LENGTH_LONG).show();
				}
				return true;
			}else if(WebPageJumpStrategy.isShootHairShow(url)){//集发拍秀图片上传成功回调
				if (webLayout != null) {
					// The page is notified through callback code 12 before the screen closes.
					webLayout.loadUrl("javascript:$.Raw.CallBack(12,'')");
				}
				finish();
				return true;
			}else if(WebPageJumpStrategy.isAddEssay(url)) {
				if (webLayout != null) {
					webLayout.loadUrl("javascript:$.Raw.CallBack(21,'')");
				}
				finish();
				return true;
			}else if(WebPageJumpStrategy.isAddEssay2(url)){ //发布帖子,处理qGroup
				// The decoded URL is split on '?' and '|', e.g. "path?12|name" gives ["path",
				// "12", "name"]; with at least three parts, the second and third build the QGroup.
				String[] uri=URLDecoder.decode(url).split("\\?|\\|");
				if(uri.length > 2){
					qGroup = new QGroup(uri[1], uri[2]);
				}	
				if (webLayout != null) {
					webLayout.loadUrl("javascript:$.Raw.CallBack(21,'')");
				}
				finish();
				return true;
			}else if(url.toLowerCase().contains("/Raw/".toLowerCase())){
				return true;
			}else if(url.toLowerCase().endsWith("t=download")){
				String filePath = url.substring(0, url.toLowerCase().lastIndexOf("t=download") - 1);
				APKManager downloadManager = new APKManager(WebActivity.this);
				downloadManager.downloadFile(filePath);
				return true;
			}else if(WebPageJumpStrategy.isGroupIndex(url)){
				Intent mIntent=new Intent(WebActivity.this,GroupIndexActivity.class);
				mIntent.putExtra("URL", url);
				startActivity(mIntent);
				// This screen closes once the group index screen has been started.
				finish();
				return true;
			}else if(!url.toLowerCase().contains("beauty.example")){
				webLayout.onRefresh(null);
				return true;
			}else {
				return false;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result reaches the avatar uploader first, whatever the request code.
		mUploadAvatar.handleResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case Constants.ACTIVITY_BACK_BACK:
			{
				Intent intent = new Intent();
				intent.putExtra("back_url", "");
				setResult(RESULT_OK, intent);
				finish();
				break;
			}
				case Constants.ACTIVITY_BACK: // 二级回调
				{
					// An empty "back_url" reloads the current page; any other value is loaded in
					// its place.
					String url=data.getExtras().getString("back_url");
					if("".equals(url)){
						webLayout.getWebView().reload();
					}else{
						webLayout.loadUrl(url);
					}
				}
					break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// webLayout is nulled afterwards, so client callbacks that arrive later skip their
		// null-guarded work.
		mUploadAvatar.clearCache();
		if(WebPageJumpStrategy.isAccountSet(url)){
			setResult(RESULT_OK);
		}
		webLayout=null;
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The result is set before the base back handling, so the caller receives RESULT_OK.
		setResult(RESULT_OK);
		super.onBackPressed();
		// When FROM matches the marker and isTop is false, backToMain is called with an empty URL
		// after this screen is closed.
		if (StringUtils.isNotEmpty(from) && "Jpush".equals(from) && !isTop) {
			MYZXApplication.getInstance().backToMain("");
		}
		finish();
	}
}
