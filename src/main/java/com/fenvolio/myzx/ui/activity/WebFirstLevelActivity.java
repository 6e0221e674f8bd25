/*
 * Hosts a first-level page of a feature module and decides where its links lead. A wallet link
 * ends this activity with RESULT_OK and the link under back_url. Bank-card, address and order-pay
 * links open WebSecondLevelActivity with request code 804. A consult-detail link opens that screen
 * without asking for a result. History is cleared after order-confirm, consult, home-search and
 * order-detail pages finish loading.
 */
package com.fenvolio.myzx.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.fenvolio.myzx.content.WebPageJumpStrategy;

/**
 * 功能模块的从属界面 -->> 支持返回
 */

public class WebFirstLevelActivity extends WebBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setWebClient(null, new WebFirstLevelWebViewClient());
	}

	// 配置自定义的WebViewClient
	public class WebFirstLevelWebViewClient extends WebBaseWebViewClient {

		public WebFirstLevelWebViewClient() {
			super();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Only these pages drop history, so web-view back navigation stops at them while other
			// pages keep their trail.
			super.onPageFinished(view, url);
			/**
			 * 清除WebView的历史记录
			 */
			if(WebPageJumpStrategy.OrderConfirmBackOne(url)
					|| WebPageJumpStrategy.isConsult(url)
					|| WebPageJumpStrategy.isHomeSearch(url)
					|| WebPageJumpStrategy.isOrderDetail(url))
			{
				view.clearHistory();
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String urlStr) {
			boolean isConsumed;
			/**
			 * 拦截特定的urlStr, 处理自己的业务
			 */
			if(WebPageJumpStrategy.isWallet(urlStr)) {
				/**
				 * 钱包
				 */
				Intent mIntent = new Intent();
				mIntent.putExtra("back_url", urlStr);
				setResult(RESULT_OK, mIntent);
				// finish() delivers the result and the wallet link to the activity that started
				// this one for a result.
				finish();
				isConsumed = true;
			} else if(WebPageJumpStrategy.isAddBankCard(urlStr)
					|| WebPageJumpStrategy.AddressEditStrategy(urlStr)
					|| WebPageJumpStrategy.AddressSelectOne(urlStr)
					|| WebPageJumpStrategy.AddressSelectTwo(urlStr)
					|| WebPageJumpStrategy.AddressNewBuild(urlStr)
					|| WebPageJumpStrategy.isOrderPay(urlStr)) {
				Intent mIntent = new Intent(WebFirstLevelActivity.this,
						WebSecondLevelActivity.class);
				mIntent.putExtra("URL", urlStr);
				// WebSecondLevelActivity answers through setResult with a back_url extra, and it
				// uses this same code 804 when it opens this screen.
				WebFirstLevelActivity.this.startActivityForResult(mIntent, 804);
				isConsumed = true;
			} else if(WebPageJumpStrategy.isConsultDetail(urlStr)) {
				Intent mIntent = new Intent(WebFirstLevelActivity.this,
						WebSecondLevelActivity.class);
				mIntent.putExtra("URL", urlStr);
				// Plain startActivity, so no result comes back from the consult detail.
				WebFirstLevelActivity.this.startActivity(mIntent);
				isConsumed = true;
			} else {
				isConsumed = super.shouldOverrideUrlLoading(view, urlStr);
			}
			return isConsumed;
		}
	}

}
