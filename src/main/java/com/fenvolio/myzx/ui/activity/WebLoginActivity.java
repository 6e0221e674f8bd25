/*
 * Shows the login page from a fixed address, whatever URL the caller passed, and reports the
 * outcome to the caller. Register and forgot-password links open WebActivity. Any other non-empty
 * link is not loaded but becomes a script call into the page with code 12. A message with what 12
 * carries JSON with userid and secs. A positive id is saved under User_ID, may start
 * VideoRecordActivity, and ends the screen with RESULT_OK.
 */
package com.fenvolio.myzx.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.fenvolio.myzx.R;
import com.fenvolio.myzx.content.WebPageJumpStrategy;
import com.fenvolio.myzx.ui.view.MyToast;
import com.fenvolio.myzx.util.SPHelper;
import com.fenvolio.myzx.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */

public class WebLoginActivity extends WebBaseActivity {

	/**
	 * Simple class name of a screen to open after a successful login, read from the NextActivity
	 * extra; null when the caller set none.
	 */
	private String nextActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent mIntent = getIntent();
		nextActivity = mIntent.getStringExtra("NextActivity");
		// The URL extra is replaced and the intent reset before super.onCreate, so any
		// caller-supplied URL is gone by the time the base activity runs.
		mIntent.putExtra("URL", "https://m.beauty.example/Login");
		setIntent(mIntent);

		super.onCreate(savedInstanceState);
		setWebClient(null, new WebSecondLevelWebViewClient());
	}

	@Override
	protected void onHandlerBack(Message msg) {
		super.onHandlerBack(msg);
		if(msg.what == 12) {
			/**
			 * 登录结果的处理
			 */
			try {
				// A missing userid or secs throws JSONException, and a non-numeric userid throws
				// NumberFormatException; both only print a trace, with no toast, and leave the
				// screen open. For example, userid 37 with secs 60 saves 37 and passes 60 as
				// TimeLength, while userid 0 shows the failure toast.
				JSONObject jsonObject = new JSONObject(String.valueOf(msg.obj));
				String userID = jsonObject.getString("userid");
				String timeLength = jsonObject.getString("secs");
				int id = Integer.valueOf(userID);
				if(id > 0) {
					/**
					 * 保存UserID
					 */
					SPHelper.saveString(WebLoginActivity.this, "User_ID", userID);

					if(StringUtils.isNotEmpty(nextActivity)) {
						// Only VideoRecordActivity is recognised; any other name opens nothing,
						// but the login still finishes with RESULT_OK.
						if(nextActivity.equals(VideoRecordActivity.class.getSimpleName())) {
							Intent mIntent = new Intent(this, VideoRecordActivity.class);
							mIntent.putExtra("TimeLength", timeLength);
							startActivity(mIntent);
						}
					}

					setResult(RESULT_OK);
					finish();
				} else {
					MyToast.getInstance().showText("登录失败！", Toast.LENGTH_SHORT);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 按钮点击事件
	 * @param view
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_left:
			// The left title button also returns RESULT_OK, with an empty back_url, so the caller
			// sees success with no link.
			Intent mIntent = new Intent();
			mIntent.putExtra("back_url", "");
			setResult(RESULT_OK, mIntent);
			finish();
			break;
		}
	}

	// 配置自定义的WebViewClient
	public class WebSecondLevelWebViewClient extends WebBaseWebViewClient {

		public WebSecondLevelWebViewClient() {
			super();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String urlStr) {
			boolean isConsumed;
			// 拦截特定的urlStr, 处理自己的业务
			if(WebPageJumpStrategy.isRegister(urlStr)
					|| WebPageJumpStrategy.isForgetPwd(urlStr)) {
				Intent mIntent = new Intent(WebLoginActivity.this, WebActivity.class);
				mIntent.putExtra("URL", urlStr);
				startActivity(mIntent);
				isConsumed = true;
			} else {
				// A link that StringUtils.isNotEmpty accepts is swallowed and the page's callback
				// is invoked with 12, the same code onHandlerBack handles; only other links reach
				// the base client.
				if(StringUtils.isNotEmpty(urlStr)) {
					webLayout.loadUrl("javascript:$.Raw.CallBack(12,'')");
					isConsumed = true;
				} else {
					isConsumed = super.shouldOverrideUrlLoading(view, urlStr);
				}
			}
			return isConsumed;
		}
	}

}
