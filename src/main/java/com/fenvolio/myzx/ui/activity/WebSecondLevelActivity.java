/*
 * Hosts a child page of a feature module that hands navigation results back to its parent. Links
 * that lead back to a parent flow end this activity with RESULT_OK and the target link under
 * back_url. These include account, withdraw and job pages, and an address-manager link reached
 * from an address edit or new-address page. Other address-manager links open WebFirstLevelActivity
 * with code 804. When that screen returns an order-pay-finish back_url, this activity forwards it
 * to its own caller and finishes.
 */
package com.fenvolio.myzx.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;

import com.fenvolio.myzx.content.WebPageJumpStrategy;

/**
 * 功能模块子级界面 -->> 不支持返回
 * 处理最终的回调结果
 */

public class WebSecondLevelActivity extends WebBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setWebClient(null, new WebSecondLevelWebViewClient());
	}

	/*
		处理最终的回调结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 804 is handled; a result without extras, or whose back_url is not an
		// order-pay-finish link, leaves this screen open. The superclass call runs afterwards even
		// when finish() was called.
		switch (requestCode) {
			case 804:
				if(data != null) {
					Bundle mBundle = data.getExtras();
					if(mBundle != null) {
						String urlStr = mBundle.getString("back_url");
						if(WebPageJumpStrategy.isOrderPayFinish(urlStr)) {
							Intent mIntent = new Intent();
							mIntent.putExtra("back_url", urlStr);
							setResult(RESULT_OK, mIntent);
							finish();
						}
					}
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 配置自定义的WebViewClient
	public class WebSecondLevelWebViewClient extends WebBaseWebViewClient {

		public WebSecondLevelWebViewClient() {
			super();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// view.getUrl() is still the page being left while url is the one starting, so moving
			// from address edit to the address manager ends this screen as soon as the manager
			// page starts.
			if(WebPageJumpStrategy.AddressEditStrategy(view.getUrl())
					&& WebPageJumpStrategy.AddressManager(url)) {
				/**
				 * 地址新增、地址编辑 <--> 地址管理
				 */
				Intent mIntent = new Intent();
				mIntent.putExtra("back_url", url);
				setResult(RESULT_OK, mIntent);
				finish();
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String urlStr) {
			// Paired checks compare the current page view.getUrl() with the target. For example,
			// an address-manager link from a new-address page returns to the parent, while the
			// same link from any other page falls to the next branch and opens
			// WebFirstLevelActivity.
			boolean isConsumed;
			// 拦截特定的urlStr, 处理自己的业务
			if((WebPageJumpStrategy.isResume(view.getUrl()) && WebPageJumpStrategy.isFindJob(urlStr))
					|| WebPageJumpStrategy.isAccountSet(urlStr)
					|| WebPageJumpStrategy.isWithdraw(urlStr)
					|| WebPageJumpStrategy.isJOB(urlStr)
					|| WebPageJumpStrategy.OrderConfirmBackOne(urlStr)
					|| WebPageJumpStrategy.OrderConfirmBackTwo(urlStr)
					|| (WebPageJumpStrategy.AddressNewBuild(view.getUrl()) && WebPageJumpStrategy.AddressManager(urlStr))
					|| (WebPageJumpStrategy.AddressEditStrategy(view.getUrl()) && WebPageJumpStrategy.AddressManager(urlStr))
					|| (WebPageJumpStrategy.isOrderPay(view.getUrl()) && WebPageJumpStrategy.isOrderPayFinish(urlStr))
					|| (WebPageJumpStrategy.isFeedBacik(view.getUrl()) && WebPageJumpStrategy.isAbout(urlStr))) {
				/**
				 * 返回到一级界面的逻辑
				 * 不返回到首页界面
				 */
				Intent mIntent = new Intent();
				mIntent.putExtra("back_url", urlStr);
				setResult(RESULT_OK, mIntent);
				finish();
				isConsumed = true;
			} else if(WebPageJumpStrategy.AddressManager(urlStr)) {
				Intent mIntent = new Intent(WebSecondLevelActivity.this, WebFirstLevelActivity.class);
				mIntent.putExtra("URL", urlStr);
				// Code 804 routes that screen's result to onActivityResult above, which forwards
				// only an order-pay-finish link.
				WebSecondLevelActivity.this.startActivityForResult(mIntent, 804);
				isConsumed = true;
			} else {
				isConsumed = super.shouldOverrideUrlLoading(view, urlStr);
			}
			return isConsumed;
		}
	}

}
