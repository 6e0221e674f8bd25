/*
 * Checks that the home and second tabs' WebViews follow connectivity changes. setNetwork swaps the
 * active network that Robolectric's ConnectivityManager reports, optionally broadcasts
 * CONNECTIVITY_ACTION, and then drains the main looper. The test then reads each WebView's cache
 * mode and last loaded URL. Going offline must switch both tabs to cache-only and leave the error
 * page in place. Coming back must restore default caching, replace the error page with the URL
 * that failed, and leave an ordinary page alone. PullRefreshTest reuses setNetwork with the
 * broadcast turned off.
 */
package com.fenvolio.myzx;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fenvolio.myzx.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The tabs follow the network through NetChangedReceiver. */
@RunWith(RobolectricTestRunner.class)
public class NetworkFollowTest {

	/** The phone goes on or off line; with broadcast, Android tells the registered receivers. */
	static void setNetwork(boolean connected, boolean broadcast) {
		// The shadow reports no connection when the active network info is null; a connected Wi-Fi
		// info reports the phone as online.
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
		if (broadcast) {
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		}
		// Receivers run on the main looper, so without this idle the assertions would read the
		// state before any receiver had reacted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("deprecation")
	@Test
	public void cacheModeFollowsAndErrorPageReloadsWhenBackOnline() {
		MainActivity activity = AppStartTest.launch();
		activity.findViewById(R.id.tab_radio2).performClick();
		WebView home = AppStartTest.tabWebView(activity, 0);
		WebView bbs = AppStartTest.tabWebView(activity, 1);
		// Fails the start page's load through the client the app installed; the next assert shows
		// the app answers by loading the bundled error page.
		shadowOf(home).getWebViewClient().onReceivedError(home, -2, "net::ERR_INTERNET_DISCONNECTED", "http://m.beauty.example/");
		assertEquals("file:///android_asset/error_page.html", shadowOf(home).getLastLoadedUrl());
		// Gives the second tab an ordinary page, so the reconnect step can show that only the
		// error page is replaced.
		bbs.loadUrl("http://m.q.beauty.example/Home/Detail/7");

		setNetwork(false, true);
		assertEquals(WebSettings.LOAD_CACHE_ONLY, home.getSettings().getCacheMode());
		assertEquals(WebSettings.LOAD_CACHE_ONLY, bbs.getSettings().getCacheMode());
		// Offline, the error page stays: replacing it waits for the connection to come back.
		assertEquals("file:///android_asset/error_page.html", shadowOf(home).getLastLoadedUrl());

		setNetwork(true, true);
		assertEquals(WebSettings.LOAD_DEFAULT, home.getSettings().getCacheMode());
		assertEquals(WebSettings.LOAD_DEFAULT, bbs.getSettings().getCacheMode());
		assertEquals("the error page gives way to the tab", "http://m.beauty.example/", shadowOf(home).getLastLoadedUrl());
		assertEquals("a shown page stays", "http://m.q.beauty.example/Home/Detail/7", shadowOf(bbs).getLastLoadedUrl());
	}
}
