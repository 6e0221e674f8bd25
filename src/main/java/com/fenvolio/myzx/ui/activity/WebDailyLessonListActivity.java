/*
 * Shows a daily-lesson list and routes links by type. Detail and video-detail links open
 * WebDailyLessonDetailActivity, and another lesson-list link opens a new instance of this
 * activity. In both cases this screen finishes after starting the next one. Other links go to the
 * base client.
 */
package com.fenvolio.myzx.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.fenvolio.myzx.content.WebPageJumpStrategy;

/**
 * 校园天天课 --> 课程列表、课程分类
 */

public class WebDailyLessonListActivity extends WebBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setWebClient(null, new WebDailyLessonListWebViewClient());
	}

	// 配置自定义的WebViewClient
	public class WebDailyLessonListWebViewClient extends WebBaseWebViewClient {

		public WebDailyLessonListWebViewClient() {
			super();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String urlStr) {
			boolean isConsumed;
			// 拦截特定的urlStr, 处理自己的业务
			if(WebPageJumpStrategy.DailyLessonDetailStrategy(urlStr)
					|| WebPageJumpStrategy.VideoDetailStrategy(urlStr)) {
				Intent mIntent = new Intent(WebDailyLessonListActivity.this,
						WebDailyLessonDetailActivity.class);
				mIntent.putExtra("URL", urlStr);
				startActivity(mIntent);
				isConsumed = true;
				// Finishing right after startActivity makes the new screen replace this one
				// instead of stacking on top of it.
				finish();
			} else if (WebPageJumpStrategy.DailyLessonStrategy(urlStr)) {
				Intent mIntent = new Intent(WebDailyLessonListActivity.this,
						WebDailyLessonListActivity.class);
				mIntent.putExtra("URL", urlStr);
				startActivity(mIntent);
				isConsumed = true;
				finish();
			} else {
				isConsumed = super.shouldOverrideUrlLoading(view, urlStr);
			}
			return isConsumed;
		}
	}

}
