/*
 * Checks HairShowListActivity, a web page inside MyWebViewLayout opened with a URL extra. The
 * camera button asks the page through a javascript: call, and the page answers through the
 * InJavaScript bridge with code 12. The answer either gives a login failure (userid "0") or saves
 * the user id and starts VideoRecordActivity with secs as TimeLength. A hair-show detail link is
 * taken over by the WebViewClient and opened in the detail activity, which loads that URL.
 */
package com.fenvolio.myzx.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.fenvolio.myzx.R;
import com.fenvolio.myzx.content.ServerContent;
import com.fenvolio.myzx.ui.view.MyToast;
import com.fenvolio.myzx.ui.view.MyWebViewLayout;
import com.fenvolio.myzx.util.SPHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The hair-show web list as the Account tab opens it, with its camera button and detail links. */
@RunWith(RobolectricTestRunner.class)
public class HairShowListActivityTest {
	private final Context app = RuntimeEnvironment.getApplication();

	private static WebView web(android.app.Activity a) {
		return ((MyWebViewLayout) a.findViewById(R.id.web_layout)).getWebView();
	}

	@Test
	public void cameraAsksThePageThenRecordsAndHairShowLinksOpenTheirPage() {
		// Clears MyToast's static toast so that the toast ShadowToast reports comes from this
		// test.
		ReflectionHelpers.setStaticField(MyToast.class, "mToast", null);
		String url = ServerContent.URL_HAIRSHOW_LIST;
		HairShowListActivity a = Robolectric.buildActivity(HairShowListActivity.class,
				new Intent(app, HairShowListActivity.class).putExtra("URL", url)).setup().get();
		WebView web = web(a);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());

		a.findViewById(R.id.btn_other).performClick();
		// The button does not record at once; it calls the page's $.Raw.CallBack with code 12 and
		// an empty argument.
		assertEquals("javascript:$.Raw.CallBack(12,'')", shadowOf(web).getLastLoadedUrl());
		BaseActivity.InJavaScript page = (BaseActivity.InJavaScript) shadowOf(web).getJavascriptInterface("InJavaScript");
		page.sendTo(12, "{\"userid\":\"0\",\"secs\":\"15\"}");
		// Idling the main looper runs the handling of the page's reply before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("登录失败！", ShadowToast.getTextOfLatestToast());
		// userid "0" is taken as not logged in: a failure toast and no started activity.
		assertNull(shadowOf(a).getNextStartedActivity());

		page.sendTo(12, "{\"userid\":\"5\",\"secs\":\"15\"}");
		shadowOf(Looper.getMainLooper()).idle();
		Intent record = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoRecordActivity.class.getName(), record.getComponent().getClassName());
		assertEquals("15", record.getStringExtra("TimeLength"));
		// The userid from the page's reply is stored as User_ID.
		assertEquals("5", SPHelper.getString(app, "User_ID", ""));

		String detail = ServerContent.URL_HAIRSHOW_DETAIL + "/3";
		// true means the web view does not load the link itself; the activity starts the detail
		// screen instead.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, detail));
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(HairShowDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(detail, open.getStringExtra("URL"));
		HairShowDetailActivity page2 = Robolectric.buildActivity(HairShowDetailActivity.class, open).setup().get();
		// The detail activity loads the URL it was given into its own web view.
		assertEquals(detail, shadowOf(web(page2)).getLastLoadedUrl());
	}
}
