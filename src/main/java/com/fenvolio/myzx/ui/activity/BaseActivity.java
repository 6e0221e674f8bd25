/*
 * Inflates the web-screen layout, wires the title bar to the web view and its refresh layout, and
 * exposes an InJavaScript bridge to the page. Each sendTo from the page becomes a Message on
 * mHandler, which onHandlerBack handles on the main thread. There the what code chooses an action:
 * answer the page, share, retitle, open pictures or the publish screen, or show a city. Subclasses
 * extend initView and onHandlerBack, and codes not listed here are ignored.
 */
package com.fenvolio.myzx.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.fenvolio.myzx.R;
import com.fenvolio.myzx.content.Constants;
import com.fenvolio.myzx.json.Body;
import com.fenvolio.myzx.json.QGroup;
import com.fenvolio.myzx.ui.view.HeaderTitleLayout;
import com.fenvolio.myzx.ui.view.MyToast;
import com.fenvolio.myzx.ui.view.MyWebViewLayout;
import com.fenvolio.myzx.util.SPHelper;
import com.fenvolio.myzx.util.SendShare;
import com.fenvolio.myzx.util.StringUtils;
import com.fenvolio.myzx.util.Util;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The web screens' base (the activity twin of BaseFragment): a title bar over a web page whose
 * InJavaScript.sendTo(what, msg) calls reach onHandlerBack on the main thread.
 */
public class BaseActivity extends BaseAbstractActivity {
	/**
	 * Codes the page passes as what; SET_VERSION and GET_DEVICE_ID are echoed back as the literal
	 * first argument of the page's CallBack, so those numbers must stay in step.
	 */
	protected static final int CHANGE_TITLE = 1;
	protected static final int SET_VERSION = 5;
	protected static final int GET_DEVICE_ID = 6;
	protected static final int SHARE = 9;
	protected static final int SHOW_PICTURE = 20;
	protected static final int ADD_ESSAY = 21;
	protected static final int LOACATION_CITY = 31;
	protected String url;
	protected MyWebViewLayout webLayout;
	protected HeaderTitleLayout titleBar;
	protected Body.Share myShare;
	/** the group a new post goes to, set when the page chose one */
	protected QGroup qGroup;
	/** holds the page's full-screen video */
	protected FrameLayout mFullscreenLayout;
	protected View mContentLayout;

	/**
	 * Bound to the main looper whatever thread creates it, so onHandlerBack may touch views.
	 */
	protected Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			onHandlerBack(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		titleBar = (HeaderTitleLayout) findViewById(R.id.title_bar);
		mContentLayout = findViewById(R.id.main_content);
		webLayout = (MyWebViewLayout) findViewById(R.id.web_layout);
		mFullscreenLayout = (FrameLayout) findViewById(R.id.fullscreen_custom_content);
		initView();
	}

	protected void initView() {
		webLayout.getWebView().addJavascriptInterface(new InJavaScript(), "InJavaScript");
		titleBar.setWebView(webLayout.getWebView());
		titleBar.setLayout(webLayout.getRefreshLayout());
		titleBar.setLeftIcon(R.drawable.back);
	}

	public void setShareData(Body.Share share) {
		myShare = share;
	}

	/**
	 * Every launch through this activity slides the new screen in from the right and fades this
	 * one out.
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_out);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_out);
	}

	@Override
	protected void onDestroy() {
		if (webLayout != null) {
			webLayout.getWebView().destroy();
		}
		super.onDestroy();
	}

	public class InJavaScript {
		@JavascriptInterface
		public void sendTo(int what, String msg) {
			onJsBack(what, msg);
		}
	}

	/**
	 * The JavaScript bridge calls this on its own thread rather than the UI thread, so the pair is
	 * carried over in a Message instead of being acted on directly.
	 */
	protected void onJsBack(int what, String msg) {
		Message message = mHandler.obtainMessage();
		message.what = what;
		message.obj = msg;
		mHandler.sendMessage(message);
	}

	protected void onHandlerBack(Message msg) {
		switch (msg.what) {
			case SET_VERSION:
				if (webLayout != null) {
					// Answers the page by running its $.Raw.CallBack with the same code and the
					// value as a quoted string.
					webLayout.loadUrl("javascript:$.Raw.CallBack(5,'" + Util.getVersion() + "')");
				}
				break;
			case GET_DEVICE_ID:
				if (webLayout != null) {
					webLayout.loadUrl("javascript:$.Raw.CallBack(6,'" + SPHelper.getString(this, "ONLY_ID", "") + "')");
				}
				break;
			case SHARE: {
				// A page that sends the JSON text null yields no Share, so nothing is sent.
				Body.Share share = new Gson().fromJson(String.valueOf(msg.obj), Body.Share.class);
				if (share != null) {
					SendShare.send(this, share.t, share.d, share.p, share.u);
				}
				break;
			}
			case CHANGE_TITLE: {
				String command = String.valueOf(msg.obj);
				// The same command text restyles the title bar and, through its s field, replaces
				// the share data; a body without s clears it.
				titleBar.changeFromCommand(command);
				Body body = new Gson().fromJson(command, Body.class);
				setShareData(body == null ? null : body.s);
				break;
			}
			case SHOW_PICTURE:
				if (StringUtils.isNotEmpty(String.valueOf(msg.obj))) {
					Intent intent = new Intent(this, ShowPictureAvtivity.class);
					intent.putExtra("PICS_JSON", String.valueOf(msg.obj));
					// Calls super.startActivity to skip this class's slide-in and use a zoom-in
					// transition instead.
					super.startActivity(intent);
					overridePendingTransition(R.anim.zoom_in, R.anim.alpha_out);
				}
				break;
			case ADD_ESSAY:
				try {
					// A userid that is not a number lands in the NumberFormatException branch;
					// zero or a negative id means the user is not logged in.
					String userID = new JSONObject(String.valueOf(msg.obj)).getString("userid");
					if (Integer.valueOf(userID) > 0) {
						// The id is saved before the publish screen opens; that screen's result
						// comes back under ACTIVITY_BACK_UPDATE.
						SPHelper.saveString(this, "User_ID", userID);
						Intent intent = new Intent(this, PublishedActivity.class);
						if (qGroup != null) {
							intent.putExtra("QuanZi", qGroup);
						}
						startActivityForResult(intent, Constants.ACTIVITY_BACK_UPDATE);
					} else {
						MyToast.getInstance().showText("请先登录！", Toast.LENGTH_SHORT);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case LOACATION_CITY:
				if (msg.obj != null) {
					String location = msg.obj.toString().trim();
					// Drops the first and last characters of the trimmed text; for example,
					// 'Hangzhou' in quotes becomes Hangzhou.
					titleBar.setLocation(location.substring(1, location.length() - 1));
				}
				break;
		}
	}
}
