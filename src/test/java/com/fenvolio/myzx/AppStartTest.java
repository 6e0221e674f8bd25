/*
 * Robolectric tests that start MainActivity through the launcher intent and check what start-up
 * leaves behind: a stored ONLY_ID, created storage directories, copied music assets and four tab
 * pages. They then check how the tab bar switches and loads pages, and the double-Back exit with
 * its static isExit flag. Main-looper tasks are drained after each step that posts work, so
 * assertions see its effects.
 */
package com.fenvolio.myzx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.RadioGroup;

import com.fenvolio.myzx.adapter.FragmentAdapter;
import com.fenvolio.myzx.content.Constants;
import com.fenvolio.myzx.ui.activity.MainActivity;
import com.fenvolio.myzx.ui.fragment.AccountFragment;
import com.fenvolio.myzx.ui.fragment.BBSFragment;
import com.fenvolio.myzx.ui.fragment.BrandFragment;
import com.fenvolio.myzx.ui.fragment.HomeFragment;
import com.fenvolio.myzx.ui.view.NoScrollViewPager;
import com.fenvolio.myzx.util.SPHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app started from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Before
	public void resetExit() {
		// isExit is static and survives between tests in one run, so it is cleared before each
		// one.
		ReflectionHelpers.setStaticField(MainActivity.class, "isExit", false);
	}

	/** Starts MainActivity as the launcher does, after the manifest's application. */
	static MainActivity launch() {
		Context app = RuntimeEnvironment.getApplication();
		// The intent comes from the package manager, so the test goes through the manifest's
		// launcher entry.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup runs the activity through create, start and resume; idling the main looper then
		// runs anything those steps posted.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	static WebView tabWebView(Activity activity, int tab) {
		NoScrollViewPager pager = (NoScrollViewPager) activity.findViewById(R.id.view_pager);
		// getView is null until the fragment has created its view, so this only works for tabs
		// whose fragment has been created.
		return (WebView) ((FragmentAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.webview);
	}

	@Test
	public void startShowsFourTabsAndPreparesStorage() throws Exception {
		MainActivity activity = launch();
		Context app = RuntimeEnvironment.getApplication();

		// Start-up must have saved a non-empty device id.
		assertFalse(SPHelper.getString(app, "ONLY_ID", "").isEmpty());
		// For PIC_TEMP_PATH the check is on its ".nomedia/" subfolder.
		for (String dir : new String[] {Constants.PIC_TEMP_PATH + ".nomedia/", Constants.VIDEO_PATH,
				Constants.VIDEO_TEMP_PATH, Constants.HS_VIDEO_PATH, Constants.PIC_PATH, Constants.PIC_CONVERT_PATH}) {
			assertTrue(dir, new File(dir).isDirectory());
		}
		String[] music = app.getAssets().list("music");
		// Exactly eight assets are expected under music.
		assertEquals(8, music.length);
		for (String name : music) {
			File copy = new File(Constants.MUSIC_PATH, name);
			byte[] asset;
			try (InputStream in = app.getAssets().open("music/" + name)) {
				asset = in.readAllBytes();
			}
			// The copy may still be running; the file length is awaited before its bytes are
			// compared with the asset.
			ServerRule.waitFor(() -> copy.length() == asset.length);
			assertArrayEquals(asset, Files.readAllBytes(copy.toPath()));
		}

		NoScrollViewPager pager = (NoScrollViewPager) activity.findViewById(R.id.view_pager);
		RadioGroup group = (RadioGroup) activity.findViewById(R.id.tab_group);
		// Each row gives the tab's radio button id, the fragment class at that pager index, and
		// the URL its web view should load when first selected.
		Object[][] tabs = {{R.id.tab_radio1, HomeFragment.class, "http://m.beauty.example/"},
				{R.id.tab_radio2, BBSFragment.class, "http://m.q.beauty.example/"},
				{R.id.tab_radio3, BrandFragment.class, "http://m.q.beauty.example/User/Index"},
				{R.id.tab_radio4, AccountFragment.class, "http://m.u.beauty.example/Account"}};
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		for (int i = 0; i < 4; i++) {
			WebView web = tabWebView(activity, i);
			assertEquals(tabs[i][1], ((FragmentAdapter) pager.getAdapter()).getItem(i).getClass());
			// Checked before the tab is tapped: at start only the first tab has loaded a page and
			// the others have loaded none.
			assertEquals("only Home loads at start", i == 0 ? tabs[0][2] : null, shadowOf(web).getLastLoadedUrl());
			activity.findViewById((Integer) tabs[i][0]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(i, pager.getCurrentItem());
			assertEquals(tabs[i][0], group.getCheckedRadioButtonId());
			assertEquals(tabs[i][2], shadowOf(web).getLastLoadedUrl());
			// a second tap shows the page again without loading it again
			web.loadUrl("http://m.beauty.example/visited");
			// Switching to the first tab and back makes the second tap a real re-selection; for i
			// = 0 both taps hit the same button.
			activity.findViewById(R.id.tab_radio1).performClick();
			activity.findViewById((Integer) tabs[i][0]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(i, pager.getCurrentItem());
			assertEquals("http://m.beauty.example/visited", shadowOf(web).getLastLoadedUrl());
		}
	}

	@Test
	public void backTwiceWithinTwoSecondsLeaves() {
		MainActivity activity = launch();
		// The first Back only shows the exit tip and keeps the activity.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		assertEquals(activity.getString(R.string.exit_tips), ShadowToast.getTextOfLatestToast());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());

		MainActivity again = launch();
		// Waits until the flag set by the first launch's Back has cleared by itself.
		ServerRule.waitFor(() -> !(Boolean) ReflectionHelpers.getStaticField(MainActivity.class, "isExit"));
		again.onBackPressed();
		assertFalse("a Back more than 2 s after the first one only warns again", again.isFinishing());
	}
}
