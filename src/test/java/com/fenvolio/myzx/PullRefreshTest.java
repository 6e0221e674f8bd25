/*
 * Checks pull-to-refresh on the home tab's WebView. pullDown feeds a real touch gesture through
 * the activity and then lets the refresh head finish. The test reads the WebView shadow's reload
 * count and last loaded URL. A finished page is reloaded in place. A failed page is loaded again
 * by its start URL without calling reload. With no network, the pull only shows a toast and
 * changes nothing.
 */
package com.fenvolio.myzx;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.fenvolio.myzx.ui.activity.MainActivity;
import com.fenvolio.myzx.ui.view.MyToast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Pulling the page down in PullToRefreshLayout reloads it. */
@RunWith(RobolectricTestRunner.class)
public class PullRefreshTest {

	@Before
	public void resetToast() {
		// The static toast survives between tests; clearing it lets this test's toast be read
		// afresh.
		ReflectionHelpers.setStaticField(MyToast.class, "mToast", null);
	}

	/** A finger pulls down over the top of the page by 160 px and lets go. */
	private static void pullDown(MainActivity activity, View page) {
		// Window coordinates place the touch 10 px below the page's top edge at its horizontal
		// centre, so the activity routes it to the page.
		int[] at = new int[2];
		page.getLocationInWindow(at);
		float x = at[0] + page.getWidth() / 2f;
		float y = at[1] + 10;
		long down = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Eight moves of 20 px, 16 ms apart, make up the 160 px pull; the up event lands at that
		// same 160 px.
		for (int step = 1; step <= 8; step++) {
			activity.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 16, MotionEvent.ACTION_MOVE, x, y + step * 20, 0));
		}
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 150, MotionEvent.ACTION_UP, x, y + 160, 0));
		// the head shows the result for a second, then hides
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@SuppressWarnings("deprecation")
	@Test
	public void pullDownReloadsThePage() {
		MainActivity activity = AppStartTest.launch();
		WebView home = AppStartTest.tabWebView(activity, 0);
		// Marks the start page as loaded, so the first pull counts as a reload.
		shadowOf(home).getWebViewClient().onPageFinished(home, "http://m.beauty.example/");

		pullDown(activity, home);
		assertEquals(1, shadowOf(home).getReloadInvocations());

		shadowOf(home).getWebViewClient().onReceivedError(home, -2, "net::ERR_CONNECTION_REFUSED", "http://m.beauty.example/");
		pullDown(activity, home);
		assertEquals("the start page comes back", "http://m.beauty.example/", shadowOf(home).getLastLoadedUrl());
		// Still 1: after an error the page is loaded by URL instead of through reload.
		assertEquals(1, shadowOf(home).getReloadInvocations());

		// Drops the network without a broadcast, so only the check made at pull time can see it.
		NetworkFollowTest.setNetwork(false, false);
		pullDown(activity, home);
		assertEquals("没有网络连接", ShadowToast.getTextOfLatestToast());
		assertEquals(1, shadowOf(home).getReloadInvocations());
		assertEquals("http://m.beauty.example/", shadowOf(home).getLastLoadedUrl());
	}
}
