/*
 * Shows a daily-lesson detail page and switches to landscape full screen when the page asks to
 * show a custom view, such as a video player, then switches back when the page hides it. The
 * chrome client moves the custom view into mFullscreenLayout, hides mContentLayout and records the
 * requested orientation from before the switch. onHideCustomView undoes each of those steps. The
 * web view client clears history after every load and sends daily-lesson or video-record links to
 * WebDailyLessonListActivity instead of loading them here.
 */
package com.fenvolio.myzx.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.fenvolio.myzx.content.WebPageJumpStrategy;
import com.fenvolio.myzx.util.Util;

/**
 * 校园天天课 --> 课程详情、视频播放
 */

public class WebDailyLessonDetailActivity extends WebBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setWebClient takes the chrome client first and the view client second; only this screen
		// supplies a chrome client, so only it handles full-screen custom views.
		setWebClient(new WebDailyLessonDetailWebChromeViewClient(), new WebDailyLessonDetailWebViewClient());
	}

	// 当Activity的配置发生改变时回调此方法
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	// 配置自定义的WebChromeClient
	private class WebDailyLessonDetailWebChromeViewClient extends WebBaseWebChromeClient {

		/**
		 * Non-null only while a custom view is on screen; onShowCustomView uses it to refuse a
		 * second view.
		 */
		private View mCustomView = null;
		/**
		 * Kept so onHideCustomView can tell the page that its custom view was dismissed.
		 */
		private WebChromeClient.CustomViewCallback mCustomViewCallback = null;
		/**
		 * Orientation to restore on hide, overwritten on each show; a portrait screen goes back to
		 * portrait after landscape playback.
		 */
		private int mOriginalOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

		private WebDailyLessonDetailWebChromeViewClient() {
			super();
		}

		// 显示自定义View
		@Override
		public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
			super.onShowCustomView(view, callback);
			// If a view is already shown, the new one is rejected by reporting it hidden at once,
			// so mFullscreenLayout holds at most one custom view.
			if (null != mCustomView) {
				callback.onCustomViewHidden();
				return;
			} else {
				// The view is shown only on SDK 14 or higher; on lower levels the call returns
				// with no state changed.
				if (Util.getAndroidSDK() >= 14) {
					mFullscreenLayout.addView(view);
					mCustomView = view;
					mCustomViewCallback = callback;
					// Read before landscape is forced below, otherwise the saved value would
					// already be landscape.
					mOriginalOrientation = getRequestedOrientation();
					mContentLayout.setVisibility(View.INVISIBLE);
					mFullscreenLayout.setVisibility(View.VISIBLE);
					mFullscreenLayout.bringToFront();
					getWindow().setFlags(
							WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
					// 横屏
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			}
		}

		// 隐藏自定义的View
		@Override
		public void onHideCustomView() {
			super.onHideCustomView();
			mContentLayout.setVisibility(View.VISIBLE);
			if (mCustomView != null) {
				mCustomView.setVisibility(View.GONE);
				mFullscreenLayout.removeView(mCustomView);
				mCustomView = null;
			}
			// If no show ever stored a callback, the call throws, only a trace is printed, and the
			// window flags and orientation below are still restored.
			try {
				mFullscreenLayout.setVisibility(View.GONE);
				mCustomViewCallback.onCustomViewHidden();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// FLAG_FULLSCREEN is cleared through the window attributes before the saved
			// orientation is restored.
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(attrs);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			setRequestedOrientation(mOriginalOrientation);
		}
	}

	// 配置自定义的WebViewClient
	public class WebDailyLessonDetailWebViewClient extends
			WebBaseWebViewClient {

		public WebDailyLessonDetailWebViewClient() {
			super();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Clearing history after every finished load leaves no earlier page for the web view
			// to go back to inside this screen.
			super.onPageFinished(view, url);
			// 每个页面加载完毕, 清除WebView的历史记录
			view.clearHistory();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String urlStr) {
			// A link matched by either strategy opens the list screen with the link as its URL
			// extra and returns true so this web view does not load it; any other link gets the
			// base client's decision.
			boolean isConsumed;
			// 拦截特定的urlStr, 处理自己的业务
			if(WebPageJumpStrategy.DailyLessonStrategy(urlStr)
					|| WebPageJumpStrategy.VieoRecordStrategy(urlStr)) {
				Intent mIntent = new Intent(WebDailyLessonDetailActivity.this,
						WebDailyLessonListActivity.class);
				mIntent.putExtra("URL", urlStr);
				startActivity(mIntent);
				isConsumed = true;
			} else {
				isConsumed = super.shouldOverrideUrlLoading(view, urlStr);
			}
			return isConsumed;
		}
	}

}
