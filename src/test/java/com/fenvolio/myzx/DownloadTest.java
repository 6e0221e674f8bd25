/*
 * Robolectric tests that drive downloads by feeding links to a WebActivity's web view client, with
 * files served by the ServerRule's server. One test follows a version-check link through the
 * progress dialog, background mode, notification, installer intent and saved bytes. The other
 * cancels a running download and requests a missing file, then checks that the download folder is
 * left empty. Static singletons are cleared and external storage is marked mounted before each
 * test.
 */
package com.fenvolio.myzx;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenvolio.myzx.content.Constants;
import com.fenvolio.myzx.ui.activity.MainActivity;
import com.fenvolio.myzx.ui.activity.WebActivity;
import com.fenvolio.myzx.ui.view.MyToast;
import com.fenvolio.myzx.ui.view.MyWebViewLayout;
import com.fenvolio.myzx.ui.view.NotificationEngine;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** APKManager downloads from a web page's link rules, through the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	@Rule
	public ServerRule server = new ServerRule();

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The folder under ROOT_PATH where saved files are checked.
	 */
	private final String dir = Constants.ROOT_PATH + "download/";
	private WebActivity activity;
	private WebView webView;

	@Before
	public void setUp() {
		// Static instances outlive a test within one run; clearing them makes each test start with
		// new ones.
		ReflectionHelpers.setStaticField(NotificationEngine.class, "mNotificationEngine", null);
		ReflectionHelpers.setStaticField(MyToast.class, "mToast", null);
		// Marks external storage as mounted for code that checks it before saving.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity = Robolectric.buildActivity(WebActivity.class,
				new Intent(app, WebActivity.class).putExtra("URL", "http://m.u.beauty.example/Account/Set")).setup().get();
		webView = ((MyWebViewLayout) activity.findViewById(R.id.web_layout)).getWebView();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private void follow(String link) {
		// Calls the client's override hook directly, as if the page had followed the link; the
		// client decides whether it is a download.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link);
	}

	/** Runs main-looper tasks one by one until the download's progress dialog shows. */
	private Dialog progressDialog() throws InterruptedException {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 10000;
		while (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()) {
			// Fails the test if no dialog shows within 10 seconds.
			assertTrue("no progress dialog", System.currentTimeMillis() < end);
			if (looper.isIdle()) {
				// When the looper is idle, a short sleep lets background threads post their next
				// tasks.
				Thread.sleep(10);
			} else {
				// One task at a time, so the loop stops as soon as the dialog shows and later
				// tasks stay queued.
				looper.runOneTask();
			}
		}
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void checkVersionDownloadsInBackgroundAndOpensTheInstaller() throws Exception {
		// 50 KB of zeros, so the dialog should end at 50 of 50 KB.
		byte[] apk = new byte[50 * 1024];
		server.server.putFile("/app/myzx_android_v2.3.1_release.apk", apk);
		follow("http://m.u.beauty.example/Raw/CheckVer?url=http://other.example/app/myzx_android_v2.3.1_release.apk");
		assertEquals("获取下载链接失败！", ShadowToast.getTextOfLatestToast()); // only from the app's server
		follow("http://m.u.beauty.example/Raw/CheckVer?url=http://p.cdn.beauty.example/app/myzx_android_v2.3.1_release.apk");

		Dialog dialog = progressDialog();
		View box = (View) dialog.findViewById(R.id.progress).getParent(); // wrapped by the dialog, still 280dp wide
		// With up to 1000 px available, the box must still settle at 280 dp, within half a pixel,
		// rather than filling the width.
		box.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST), View.MeasureSpec.UNSPECIFIED);
		assertEquals(280 * app.getResources().getDisplayMetrics().density, box.getMeasuredWidth(), 0.5);
		dialog.findViewById(R.id.ok).performClick(); // 后台下载
		// The dialog hides while the download keeps going.
		assertFalse(dialog.isShowing());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Tapping the notification opens MainActivity.
		Intent tap = shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());

		// Success is detected through the toast; the dialog's texts are read afterwards even
		// though it is hidden.
		ServerRule.waitFor(() -> "下载成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("100%", text(dialog, R.id.progressMessage));
		// 51,200 bytes shown in KB read as 50/50.
		assertEquals("50/50KB", text(dialog, R.id.progressContent));
		Intent install = shadowOf(activity).getNextStartedActivity();
		// The finished APK is opened with a view intent of the package-archive type.
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		String path = install.getData().getPath();
		assertTrue(path.startsWith(dir) && path.endsWith("_release.apk")); // a long name keeps its end
		assertArrayEquals(apk, Files.readAllBytes(new File(path).toPath()));
		// The progress notification is removed once the download ends.
		assertNull(shadowOf(nm).getNotification(0));
	}

	@Test
	public void cancelAndMissingFileLeaveNothing() throws Exception {
		server.server.putFile("/files/price.pdf", new byte[4096]);
		// The t=download parameter is what marks this link as a download.
		follow("http://m.beauty.example/files/price.pdf?t=download");
		Dialog dialog = progressDialog();
		File file = new File(dir + "price.pdf");
		// Waits up to 1000 x 10 ms for data to reach the file before cancelling.
		for (int i = 0; file.length() == 0; i++) { // until the transfer is over
			assertTrue(i < 1000);
			Thread.sleep(10);
		}
		dialog.findViewById(R.id.cancel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Cancelling deletes the written file and opens nothing.
		assertFalse(file.exists());
		assertNull(shadowOf(activity).getNextStartedActivity());

		follow("http://m.beauty.example/files/gone.pdf?v=2&T=Download"); // the marker after other parameters, in other case
		// A missing file gives an error toast carrying status 404, and the folder must end with no
		// entries, so no empty file is left behind.
		ServerRule.waitFor(() -> "未知错误(404)".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, new File(dir).list().length);
	}
}
