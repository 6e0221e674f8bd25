/*
 * Hosts the home web page, switches tabs or opens screens for some of its links, and reports
 * device and location data back to the page through $.Raw.CallBack JavaScript calls. Link taps go
 * through MyWebViewClient. Handler messages go through onHandlerBack: the location callback
 * message sends a first-run or post-upgrade notice, starts location with initLocation and arms
 * isLocation, and message 301 delivers an address with coordinates. Page timing is reported to
 * MobclickAgent between onResume and onPause.
 */
package com.fenvolio.myzx.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.webkit.WebView;
import android.widget.Toast;

import com.fenvolio.myzx.R;
import com.fenvolio.myzx.content.WebPageJumpStrategy;
import com.fenvolio.myzx.http.APKManager;
import com.fenvolio.myzx.ui.activity.MainActivity;
import com.fenvolio.myzx.ui.activity.WebDailyLessonDetailActivity;
import com.fenvolio.myzx.ui.view.MyToast;
import com.fenvolio.myzx.util.BDLocationManager;
import com.fenvolio.myzx.util.SPHelper;
import com.fenvolio.myzx.util.StringUtils;
import com.fenvolio.myzx.util.Util;
import com.umeng.analytics.MobclickAgent;

public class HomeFragment extends BaseFragment
{
	protected BDLocationManager locationManager;
	/**
	 * Set when the location callback carries a non-empty value. It makes the next 301 message show
	 * one success or failure toast, and is then cleared.
	 */
	private boolean isLocation;

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		locationManager = new BDLocationManager(mHandler);

		titleBar.setLeftIcon(R.drawable.location_new);
		titleBar.setRightIcon(R.drawable.search);

		url = "http://m.beauty.example/";
		webLayout.setWebClient(new BaseWebChromeClient(), new MyWebViewClient());
		webLayout.startUrl(url);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart("HomeFragment");
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("HomeFragment");
	}

	@Override
	protected void onJsBack(int type, String str)
	{
		super.onJsBack(type, str);
	}

	private class MyWebViewClient extends BaseWebViewClient
	{
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String urlStr)
		{
			if (urlStr.equals("http://m.beauty.example/") || urlStr.equals("http://m.beauty.example/Home"))
			{
				((MainActivity) getActivity()).showCurrentItem(0);
			}
			else if (urlStr.contains("/Raw/CheckVer"))
			{
				// Everything after the first "url=" up to any second one becomes array[1], so for
				// a link ending in url=X the APK source is X. It is downloaded only if
				// WebPageJumpStrategy.isOwnHost accepts it; otherwise a long toast reports the
				// failure.
				String[] array = urlStr.split("url=");
				if (array.length > 1 && WebPageJumpStrategy.isOwnHost(array[1]))
				{
					String downloadApkUrl = array[1];

					APKManager manager = new APKManager(getActivity());
					manager.downloadAPK(downloadApkUrl);
				}
				else
				{
					Toast.makeText(getActivity(), "获取下载链接失败！", Toast.LENGTH_LONG).show();
				}
			}
			else if (WebPageJumpStrategy.DailyLessonDetailStrategy(urlStr))
			{
				Intent intent = new Intent(getActivity(), WebDailyLessonDetailActivity.class);
				intent.putExtra("URL", urlStr);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_out);
			}
			else
			{
				return super.shouldOverrideUrlLoading(view, urlStr);
			}

			// Returning true stops the WebView from loading the link itself; only the super call
			// lets it proceed by the base rules.
			return true;
		}
	}

	@Override
	protected void onHandlerBack(Message msg)
	{
		super.onHandlerBack(msg);

		switch (msg.what)
		{
			case LOACATION_CALLBACK:
				// IS_RETURN_FIRST defaults to true, so the first callback after install sends type
				// 1 and clears the flag. Later callbacks send type 2 only when the stored
				// VersionCode differs from Util.getVersion(); for example, stored 1.0 with current
				// 1.1 sends once and stores 1.1.
				if (SPHelper.getBoolean(getActivity(), "IS_RETURN_FIRST", true))
				{
					SPHelper.saveBoolean(getActivity(), "IS_RETURN_FIRST", false);

					String resultStr = "{\"type\":1,\"phoneno\":\"" + Util.getOnlyID(getActivity())
							+ "\",\"verno\":\"" + Util.getVersion() + "\"}";
					webLayout.loadUrl("javascript:$.Raw.CallBack(11,'" + resultStr + "')");

					SPHelper.saveString(getActivity(), "VersionCode", Util.getVersion());
				}
				else
				{
					String version = SPHelper.getString(getActivity(), "VersionCode", "");
					if (!version.equals(Util.getVersion()))
					{
						String resultStr = "{\"type\":2,\"phoneno\":\"" + Util.getOnlyID(getActivity())
								+ "\",\"verno\":\"" + Util.getVersion() + "\"}";
						webLayout.loadUrl("javascript:$.Raw.CallBack(11,'" + resultStr + "')");

						SPHelper.saveString(getActivity(), "VersionCode", Util.getVersion());
					}
				}

				locationManager.initLocation();

				if (StringUtils.isNotEmpty(String.valueOf(msg.obj)))
				{
					isLocation = true;
				}
				break;
			case 301:
				Bundle mBundle = msg.getData();
				if (mBundle != null)
				{
					String address = String.valueOf(msg.obj);

					double latitude = mBundle.getDouble("latitude");
					double longitude = mBundle.getDouble("longitude");

					// Builds CallBack(10, ...) with address, lat and lon; a Bundle without these
					// keys yields 0.0 for both.
					String jsStr = "javascript:$.Raw.CallBack(10,'{\"address\":\"" + address
							+ "\",\"lat\":" + latitude + ",\"lon\":" + longitude + "}')";
					webLayout.loadUrl(jsStr);

					if (isLocation)
					{
						isLocation = false;

						if (StringUtils.isNotEmpty(address))
						{
							MyToast.getInstance().showIconViewInCenter(MyToast.TOAST_SUCCESS_VIEW,
									"定位成功！");
						}
						else
						{
							MyToast.getInstance().showIconViewInCenter(
									MyToast.TOAST_FAILED_VIEW, "定位失败，请您检查定位服务是否打开。");
						}
					}
				}
				break;
		}
	}
}
