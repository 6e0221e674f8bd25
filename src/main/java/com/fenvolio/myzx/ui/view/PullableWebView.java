/*
 * A WebView that tells the pull-to-refresh layout when it can be pulled and limits back
 * navigation. The constructor turns on JavaScript, file access, database and DOM storage and an
 * app cache. It picks the cache mode from the current network state, maps the back key to page
 * history and swallows long presses. canGoBack, also used by the back key, refuses to leave the
 * job pages and a fixed set of order pages.
 */
package com.fenvolio.myzx.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewDebug;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fenvolio.myzx.content.WebPageJumpStrategy;
import com.fenvolio.myzx.util.NetUtils;

public class PullableWebView extends WebView implements Pullable {

	private boolean mCanPullDown = true;
	private boolean mCanPullUp = false;

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	public PullableWebView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.setHorizontalScrollBarEnabled(false);
		this.setVerticalScrollBarEnabled(false);

		WebSettings webSettings = this.getSettings();

		// 打开JavaScript的执行
		webSettings.setJavaScriptEnabled(true);
		// 允许进行文件操作
		webSettings.setAllowFileAccess(true);
		// 启用数据库
		webSettings.setDatabaseEnabled(true);
		// Database and cache go into private directories of the application, which getDir creates
		// if absent.
		String dir = context.getApplicationContext()
				.getDir("database", Context.MODE_PRIVATE).getPath();
		webSettings.setDatabasePath(dir);
		// 地理定位允许
		webSettings.setGeolocationEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		String cacheDirPath = context.getApplicationContext()
				.getDir("cache", Context.MODE_PRIVATE).getPath();

		// 设置缓存大小
		webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
		webSettings.setAppCachePath(cacheDirPath);

		// 设置缓存模式
		if (NetUtils.getInstance().checkNetWork()) {
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
		}
		// 开启 Application Caches 功能
		webSettings.setAppCacheEnabled(true);

		this.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				// Only key-down is handled; when history cannot be used the event is left
				// unhandled, so the activity gets the back key.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (canGoBack()) {
							goBack();
							handled = true;
						}
					}
				}
				return handled;
			}

		});
		/* 禁用长按功能 */
		this.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes every long press.
				return true;
			}
		});
		requestFocus(View.FOCUS_DOWN);
	}

	@Override
	public boolean canGoBack() {
		String url = getUrl();
		boolean canGoBack;
		// The order URLs are compared without regard to case; on any of these pages, or when isJOB
		// matches, back navigation stops here.
		if (WebPageJumpStrategy.isJOB(url)
				|| url.equalsIgnoreCase("http://m.u.beauty.example/order")
				|| url.equalsIgnoreCase("http://m.u.beauty.example/order/index")
				|| url.equalsIgnoreCase("http://m.u.beauty.example/order/index/1")
				|| url.equalsIgnoreCase("http://m.u.beauty.example/order/index/2")
				|| url.equalsIgnoreCase("http://m.u.beauty.example/order/index/3")
				|| url.equalsIgnoreCase("http://m.u.beauty.example/order/index/4"))
			canGoBack = false;
		else
			canGoBack = super.canGoBack();
		return canGoBack;
	}

	@ViewDebug.ExportedProperty(category = "webview")
	@Override
	public String getUrl() {
		// Concatenating "" turns a null URL into the string "null", so callers can call equals on
		// the result.
		return super.getUrl()+"";
	}

	@Override
	public boolean canPullDown() {
		// Pull-down is allowed only at the very top of the page.
		return mCanPullDown && getScrollY() == 0;
	}

	@Override
	public boolean canPullUp() {
		// Content height is scaled to pixels. With content 1000, scale 1.5 and a view 800 pixels
		// tall, pull-up is allowed once scrollY reaches 1500 - 800 = 700.
		return mCanPullUp && getScrollY() >= getContentHeight() * getScale() - getMeasuredHeight();
	}

	public void setCanPullDown(boolean canPullDown) {
		this.mCanPullDown = canPullDown;
	}

	public void setCanPullUp(boolean canPullUp) {
		this.mCanPullUp = canPullUp;
	}

}
