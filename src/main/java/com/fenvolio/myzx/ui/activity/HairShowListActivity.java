/*
 * Lists hair shows in the inherited web layout. A camera icon in the title bar sends callback 12
 * to the page. In onHandlerBack, a message with what 12 carries JSON with "userid" and "secs". A
 * positive id is saved and VideoRecordActivity opens with the seconds value. Show URLs open
 * HairShowDetailActivity with a slide transition. The list and table pages clear WebView history
 * once they finish loading.
 */
package com.fenvolio.myzx.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.fenvolio.myzx.R;
import com.fenvolio.myzx.content.WebPageJumpStrategy;
import com.fenvolio.myzx.ui.view.MyToast;
import com.fenvolio.myzx.util.SPHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 染染秀主页面
 */
public class HairShowListActivity extends WebBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setWebClient(null, new WebViewClient());
		titleBar.setRightIconAndText(R.drawable.hairshow_camrea, "", new View.OnClickListener() {
			public void onClick(View v) {
				webLayout.loadUrl("javascript:$.Raw.CallBack(12,'')");
			}
		});
	}
	
	@Override
	protected void onHandlerBack(Message msg) {
		super.onHandlerBack(msg);
		if(msg.what == 12){
			try {
				// msg.obj is turned to text with String.valueOf, so a null obj becomes "null" and
				// fails as JSON in the catch below.
				JSONObject jsonObject = new JSONObject(String.valueOf(msg.obj));
				String userID = jsonObject.getString("userid");
				String timeLength = jsonObject.getString("secs");
				// A non-numeric userid throws NumberFormatException, which is caught below, so
				// nothing opens. An id of 0 or less shows the failure toast instead.
				if(Integer.valueOf(userID) > 0){
					SPHelper.saveString(HairShowListActivity.this, "User_ID", userID);
					Intent mIntent = new Intent(HairShowListActivity.this,
							VideoRecordActivity.class);
					// "secs" is passed on unparsed, as a string extra.
					mIntent.putExtra("TimeLength", timeLength);
					startActivity(mIntent);
				}else{
					MyToast.getInstance().showText("登录失败！", Toast.LENGTH_SHORT);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public class WebViewClient extends WebBaseWebViewClient {
		public void onPageFinished(WebView view, String url) {
			// History is cleared before super runs, so the list and table pages act as the root of
			// WebView back navigation.
			if (WebPageJumpStrategy.isHairShowList(url)||
					WebPageJumpStrategy.isHairShowTable(url)){
				view.clearHistory();
			}
			super.onPageFinished(view, url);
		}

		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean flag = true;
			if (WebPageJumpStrategy.isHairShow(url)) {//染色华丽秀
				Intent intent = new Intent(HairShowListActivity.this, HairShowDetailActivity.class);
				intent.putExtra("URL", url);
				startActivity(intent);
				// The custom animation must be set right after startActivity to apply to this
				// transition.
				overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_out);
			} else {
				flag = super.shouldOverrideUrlLoading(view, url);
			}
			return flag;
		}
	}
}
