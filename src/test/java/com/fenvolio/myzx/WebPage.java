/*
 * Helpers shared by the web-screen tests. start builds an activity through Robolectric's full
 * lifecycle with the address in the "URL" extra. The other helpers act as the page would, calling
 * the screen's installed WebViewClient or its "InJavaScript" bridge, then read back what the
 * screen did. page runs queued main-looper work so that bridge effects show before the asserts.
 * assertFullScreenVideo checks both halves of the custom-view cycle. Every helper expects the
 * activity to have a view with R.id.webview.
 */
package com.fenvolio.myzx;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.fenvolio.myzx.ui.activity.BaseActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts web screens as their starters do and plays their page: links, page messages, full-screen video. */
final class WebPage {
	static <T extends Activity> T start(Class<T> type, String url) {
		// "URL" is the extra that assertStarted reads back from the intents these screens start.
		return start(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra("URL", url));
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup runs create, start, resume and visible, so the WebView and its clients exist when
		// this returns.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static WebView web(Activity a) {
		return a.findViewById(R.id.webview);
	}

	/** The page follows a link; true when the screen took it over. */
	static boolean open(Activity a, String link) {
		// True means the screen handled the link itself; false lets the WebView load it.
		return shadowOf(web(a)).getWebViewClient().shouldOverrideUrlLoading(web(a), link);
	}

	/** The page calls InJavaScript.sendTo(what, msg). */
	static void page(Activity a, int what, String msg) {
		((BaseActivity.InJavaScript) shadowOf(web(a)).getJavascriptInterface("InJavaScript")).sendTo(what, msg);
		// Idling the main looper runs what the bridge posted to it, so screens started or toasts
		// shown by a message are visible to the next assert.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String loaded(Activity a) {
		return shadowOf(web(a)).getLastLoadedUrl();
	}

	static IntentForResult next(Activity a) {
		// Each call takes one recorded start off the queue and returns null when none is left.
		return shadowOf(a).getNextStartedActivityForResult();
	}

	static void assertStarted(IntentForResult started, Class<?> screen, String url, int requestCode) {
		assertEquals(screen.getName(), started.intent.getComponent().getClassName());
		assertEquals(url, started.intent.getStringExtra("URL"));
		// -1 stands for a screen started without a request for a result.
		assertEquals(requestCode, started.requestCode);
	}

	/** The page's HTML5 video goes full screen in landscape and comes back. */
	static void assertFullScreenVideo(Activity a) {
		WebChromeClient chrome = shadowOf(web(a)).getWebChromeClient();
		View video = new View(a);
		boolean[] hidden = {false};
		// The orientation before full screen is kept to check that it is restored.
		int orientation = a.getRequestedOrientation();
		View full = a.findViewById(R.id.fullscreen_custom_content);
		View content = a.findViewById(R.id.main_content);
		// The callback only records that the screen called it when the video was hidden.
		chrome.onShowCustomView(video, () -> hidden[0] = true);
		assertSame(full, video.getParent());
		assertEquals(View.VISIBLE, full.getVisibility());
		assertEquals(View.INVISIBLE, content.getVisibility());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		chrome.onHideCustomView();
		assertNull(video.getParent());
		assertTrue(hidden[0]);
		assertEquals(View.GONE, full.getVisibility());
		assertEquals(View.VISIBLE, content.getVisibility());
		assertEquals(orientation, a.getRequestedOrientation());
		// On hide, the full-screen window flag must be cleared.
		assertEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
