/*
 * Tests how the main screen's four tab WebViews route links and answer page bridge calls. Before
 * each test, start launches MainActivity, clicks every tab so it ends on the first, and takes the
 * InJavaScript object registered on the home WebView. Tests then call shouldOverrideUrlLoading
 * through each WebView's client shadow, or call sendTo on the bridge. They read the started
 * activities, the pager's page, toasts and the javascript: URLs loaded back into the page.
 * pageCalls runs the looper one task at a time, because the shadow keeps only the last loaded URL.
 */
package com.fenvolio.myzx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.fenvolio.myzx.hairshow.HairShowActivity;
import com.fenvolio.myzx.ui.activity.MainActivity;
import com.fenvolio.myzx.ui.activity.PublishedActivity;
import com.fenvolio.myzx.ui.activity.ShowPictureAvtivity;
import com.fenvolio.myzx.ui.activity.WebActivity;
import com.fenvolio.myzx.ui.fragment.BaseFragment;
import com.fenvolio.myzx.ui.fragment.ContactFragment;
import com.fenvolio.myzx.ui.view.MyToast;
import com.fenvolio.myzx.ui.view.NoScrollViewPager;
import com.fenvolio.myzx.ui.view.Pullable;
import com.fenvolio.myzx.util.SPHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The link rules of the four tabs and the page bridge InJavaScript. */
@RunWith(RobolectricTestRunner.class)
public class TabPagesTest {
	/** tab, link, the screen (in ui.activity) it opens with "URL" = the link. */
	private static final Object[][] LINKS = {
			{0, "http://m.beauty.example/Video/DailyLessonDetail/5", "WebDailyLessonDetailActivity"},
			{0, "http://m.beauty.example/Consult/Index/3", "WebActivity"},
			{1, "http://m.u.beauty.example/Login?ReturnUrl=%2f", "WebActivity"},
			{1, "http://m.q.beauty.example/Home/Detail/7", "EssayDetailActivity"},
			{1, "http://m.q.beauty.example/Group/Index/3", "GroupIndexActivity"},
			{1, "http://m.q.beauty.example/Group/Search?k=a", "GroupSearchActivity"},
			{1, "http://m.q.beauty.example/Group/Create", "GroupCreateActivity"},
			{1, "http://m.beauty.example/Home/Message", "GroupMessageActivity"},
			{1, "http://m.q.beauty.example/User/Index/5", "GroupUserIndexActivity"},
			{3, "http://m.u.beauty.example/Order/Address", "WebFirstLevelActivity"},
			{3, "http://m.u.beauty.example/HairShow/List", "HairShowListActivity"},
	};

	private MainActivity activity;
	private WebView home;
	/**
	 * The bridge object the home page calls; set again before every test.
	 */
	private BaseFragment.InJavaScript js;

	@Before
	public void start() {
		ReflectionHelpers.setStaticField(MyToast.class, "mToast", null);
		activity = AppStartTest.launch();
		// Visits tabs 2, 3, 4 and then 1, so every tab has been shown and the first is current
		// when a test begins.
		for (int tab : new int[] {R.id.tab_radio2, R.id.tab_radio3, R.id.tab_radio4, R.id.tab_radio1}) {
			activity.findViewById(tab).performClick();
		}
		idle();
		home = AppStartTest.tabWebView(activity, 0);
		js = (BaseFragment.InJavaScript) shadowOf(home).getJavascriptInterface("InJavaScript");
	}

	@After
	public void noGeocoder() {
		// homeAnswersVersionThenLocationOnce sets this static; clearing it keeps the geocoder out
		// of later tests.
		ReflectionHelpers.setStaticField(LocationClient.class, "sGeocoder", null);
	}

	@SuppressWarnings("deprecation")
	private boolean open(int tab, String link) {
		WebView web = AppStartTest.tabWebView(activity, tab);
		// True means the app's client took the link over and the WebView does not load it itself.
		return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
	}

	private int page() {
		return ((NoScrollViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem();
	}

	@Test
	public void linkRulesOpenTheirScreens() {
		// a screen opened for 803 that answers OK reloads the Account tab
		WebView account = AppStartTest.tabWebView(activity, 3);
		assertTrue(open(3, "http://m.u.beauty.example/Account/Set"));
		// A start for a result is also recorded in the plain started list; consuming it here keeps
		// the loop below reading only its own starts.
		shadowOf(activity).getNextStartedActivity();
		IntentForResult set = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(WebActivity.class.getName(), set.intent.getComponent().getClassName());
		// Support fragments put their index into the upper 16 bits of the request code, so the
		// fragment's code 803 is in the low 16 bits.
		assertEquals(803, set.requestCode & 0xffff);
		shadowOf(activity).receiveResult(set.intent, Activity.RESULT_OK, null);
		idle();
		// An OK answer to 803 reloads the Account tab once.
		assertEquals(1, shadowOf(account).getReloadInvocations());

		for (Object[] row : LINKS) {
			String link = (String) row[1];
			assertTrue(link, open((Integer) row[0], link));
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(link, "com.fenvolio.myzx.ui.activity." + row[2], started.getComponent().getClassName());
			assertEquals(link, started.getStringExtra("URL"));
		}

		// the tabs' own pages switch tabs
		assertTrue(open(1, "http://m.q.beauty.example/"));
		// Links to a tab's own start page switch the pager to that tab instead of opening a
		// screen.
		assertEquals(1, page());
		assertTrue(open(2, "http://m.q.beauty.example/User/Index"));
		assertEquals(2, page());
		assertTrue(open(0, "http://m.beauty.example/Home"));
		assertEquals(0, page());

		// Account reloads itself only from the login page; login pages load in place
		account.loadUrl("http://m.u.beauty.example/Account/Wallet");
		// From a page that is not the login page, the Account link is taken over but nothing
		// loads, so the last URL is still Wallet.
		assertTrue(open(3, "http://m.u.beauty.example/Account"));
		assertEquals("http://m.u.beauty.example/Account/Wallet", shadowOf(account).getLastLoadedUrl());
		account.loadUrl("http://m.u.beauty.example/Login");
		assertTrue(open(3, "http://m.u.beauty.example/Account"));
		assertEquals("http://m.u.beauty.example/Account", shadowOf(account).getLastLoadedUrl());
		// false: the login page is left to the WebView to load.
		assertFalse(open(3, "http://m.u.beauty.example/Login"));

		// hair show asks the page for the user (code 12); /Raw/ links are swallowed; other sites reload
		assertTrue(open(0, "http://m.beauty.example/HairShow"));
		// The hair-show link is answered by calling the page's callback with code 12 and an empty
		// argument.
		assertEquals("javascript:$.Raw.CallBack(12,'')", shadowOf(home).getLastLoadedUrl());
		assertTrue(open(0, "http://m.beauty.example/Raw/Unknown"));
		assertTrue(open(0, "http://other.example/page"));
		// Only the foreign-site link caused a reload; the /Raw/ link was swallowed without one.
		assertEquals(1, shadowOf(home).getReloadInvocations());
		// CheckVer with a link to another host, or with no link, ends in the same failure toast;
		// the last assert shows neither started a screen.
		assertTrue(open(0, "http://m.beauty.example/Raw/CheckVer?url=http://other.example/app/x.apk")); // only from the app's server
		assertEquals("获取下载链接失败！", ShadowToast.getTextOfLatestToast());
		assertTrue(open(0, "http://m.beauty.example/Raw/CheckVer"));
		assertEquals("获取下载链接失败！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void pageBridgeCodes() {
		Context app = RuntimeEnvironment.getApplication();

		page(5, "");
		// Code 5 answers with the version name; code 6 answers with the stored ONLY_ID, read back
		// here so the test does not depend on its value.
		assertEquals("javascript:$.Raw.CallBack(5,'1.0')", shadowOf(home).getLastLoadedUrl());
		page(6, "");
		assertEquals("javascript:$.Raw.CallBack(6,'" + SPHelper.getString(app, "ONLY_ID", "") + "')",
				shadowOf(home).getLastLoadedUrl());

		page(1, "{\"ir\":0}");
		// ir 0 turns off pull-down for this WebView.
		assertFalse(((Pullable) home).canPullDown());

		// Code 31 takes a JSON string and shows it as the title's left text.
		page(31, "\"深圳\"");
		assertEquals("深圳", ((TextView) activity.findViewById(R.id.tv_left)).getText().toString());

		page(9, "{\"t\":\"标题\",\"d\":\"内容\",\"u\":\"http://m.beauty.example/s\"}");
		// Code 9 starts a chooser; its inner intent takes t as the subject, and d, a space and u
		// as the text.
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("标题", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("内容 http://m.beauty.example/s", share.getStringExtra(Intent.EXTRA_TEXT));

		page(20, "[\"http://p.cdn.beauty.example/a.jpg\"]");
		Intent pics = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShowPictureAvtivity.class.getName(), pics.getComponent().getClassName());
		// Code 20 passes the JSON on unchanged as PICS_JSON.
		assertEquals("[\"http://p.cdn.beauty.example/a.jpg\"]", pics.getStringExtra("PICS_JSON"));

		// Code 12 stores userid as User_ID and starts the hair show with secs as TimeLength.
		page(12, "{\"userid\":\"7\",\"secs\":\"15\"}");
		Intent hairShow = shadowOf(activity).getNextStartedActivity();
		assertEquals(HairShowActivity.class.getName(), hairShow.getComponent().getClassName());
		assertEquals("15", hairShow.getStringExtra("TimeLength"));
		assertEquals("7", SPHelper.getString(app, "User_ID", ""));

		// User id 0 is refused with a toast and no screen starts; id 8 is stored and opens the
		// post screen for result 803.
		page(21, "{\"userid\":\"0\"}");
		assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		page(21, "{\"userid\":\"8\"}");
		IntentForResult post = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(PublishedActivity.class.getName(), post.intent.getComponent().getClassName());
		assertEquals(803, post.requestCode & 0xffff);
		assertEquals("8", SPHelper.getString(app, "User_ID", ""));
	}

	@Test
	public void homeAnswersVersionThenLocationOnce() {
		Context app = RuntimeEnvironment.getApplication();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(22.5);
		fix.setLongitude(113.25);
		// The fix goes to the location listeners, and the prepared geocoder turns it into the
		// three-part address.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		Geocoder geocoder = new Geocoder(app, Locale.CHINA);
		Address address = new Address(Locale.CHINA);
		address.setAdminArea("广东省");
		address.setLocality("深圳市");
		address.setSubLocality("南山区");
		shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
		ReflectionHelpers.setStaticField(LocationClient.class, "sGeocoder", geocoder);

		// %d is 1 on this first start and 2 once the stored VersionCode differs from the running
		// version.
		String version = "javascript:$.Raw.CallBack(11,'{\"type\":%d,\"phoneno\":\"" + SPHelper.getString(app, "ONLY_ID", "")
				+ "\",\"verno\":\"1.0\"}')";
		String location = "javascript:$.Raw.CallBack(10,'{\"address\":\"广东省,深圳市,南山区\",\"lat\":22.5,\"lon\":113.25}')";
		// Code 10 leads to two callbacks in this order: 11 with the version details, then 10 with
		// the address and coordinates.
		js.sendTo(10, "1");
		assertEquals(Arrays.asList(String.format(version, 1), location), pageCalls());
		// The success toast uses the app's own view, so its text is read from toast_view_text.
		assertEquals("定位成功！", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_view_text))
				.getText().toString());

		// a later start with another version tells the page so (type 2)
		SPHelper.saveString(app, "VersionCode", "0.9");
		// The same pair comes back, now with type 2.
		js.sendTo(10, "");
		assertEquals(Arrays.asList(String.format(version, 2), location), pageCalls());

		// the title's left button locates: the city shows once the fix comes
		page(31, "\"广州\"");
		// The click only starts locating: the label keeps the old city until the looper delivers
		// the fix.
		activity.findViewById(R.id.title_left).performClick();
		assertEquals("广州", ((TextView) activity.findViewById(R.id.tv_left)).getText().toString());
		idle();
		// Here the locality shows with its last character dropped, and a toast names the city.
		assertEquals("深圳", ((TextView) activity.findViewById(R.id.tv_left)).getText().toString());
		assertEquals("已定位到深圳！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void contactPageLeavesTheCallToTheUser() {
		// Added without a container, and the transaction is run at once, so the fragment's view
		// and WebView exist for the next line.
		ContactFragment contact = new ContactFragment();
		activity.getSupportFragmentManager().beginTransaction().add(contact, "contact").commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		WebView web = contact.getView().findViewById(R.id.webview);
		// A tel: link is taken over and opens the dialer with ACTION_DIAL, which leaves placing
		// the call to the user.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:4001234567"));
		assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
	}

	/** The page calls InJavaScript.sendTo(what, msg). */
	private void page(int what, String msg) {
		// Bridge calls may post work to the main looper; idling runs it before the caller checks
		// the result.
		js.sendTo(what, msg);
		idle();
	}

	/** Runs the main looper task by task and collects each page load on the way. */
	private List<String> pageCalls() {
		List<String> loads = new ArrayList<String>();
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// After each task, a new URL is recorded and the shadow's lastUrl field is reset to null;
		// two loads within one task would still show as one.
		while (!looper.isIdle()) {
			looper.runOneTask();
			if (shadowOf(home).getLastLoadedUrl() != null) {
				loads.add(shadowOf(home).getLastLoadedUrl());
				ReflectionHelpers.setField(shadowOf(home), "lastUrl", null);
			}
		}
		return loads;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
