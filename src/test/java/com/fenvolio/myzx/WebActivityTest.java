/*
 * Tests how WebActivity's WebViewClient routes each followed link: to which screen, with which
 * request code (801, 802 or none), whether WebActivity finishes, and when it keeps the link
 * itself. Other tests cover the Home link, back from a pushed page, dialling, sharing, the results
 * returned for 801 and 802, cache clearing, and page callbacks 12 and 21. Full-screen video is
 * checked through WebPage's shared helper. Every activity is built fresh with WebPage.start, which
 * puts the page address in the "URL" extra.
 */
package com.fenvolio.myzx;

import android.app.*;
import android.content.Intent;
import android.os.Environment;
import android.widget.ImageView;

import com.fenvolio.myzx.content.Constants;
import com.fenvolio.myzx.db.DBHS_ServerHelper;
import com.fenvolio.myzx.hairshow.HS_Server;
import com.fenvolio.myzx.hairshow.HairShowActivity;
import com.fenvolio.myzx.json.QGroup;
import com.fenvolio.myzx.ui.activity.*;
import com.fenvolio.myzx.util.SPHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

import static com.fenvolio.myzx.WebPage.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** WebActivity with "URL" — its link rules, the 801/802 results, the page's answers and full-screen video. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
	private static final String PAGE = "http://m.beauty.example/job/hr";

	@Before
	public void reset() {
		// External storage is reported as mounted before each test, so storage-state checks in the
		// code under test proceed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void linkRulesInOrder() {
		// Similar links go to different places. For example, Cart/Buy and Cart/Confirm both open
		// WebFirstLevelActivity, but only Confirm is started for result 801.
		Object[][] opens = { // link, screen, request code
				{"http://m.beauty.example/Cart/Buy/12", WebFirstLevelActivity.class, -1},
				{"http://m.u.beauty.example/Order/Address", WebFirstLevelActivity.class, -1},
				{"http://m.beauty.example/Cart/Confirm", WebFirstLevelActivity.class, 801},
				{"http://m.u.beauty.example/Account/AddBank", WebSecondLevelActivity.class, 801},
				{"http://m.beauty.example/Consult/Detail/3", WebSecondLevelActivity.class, -1},
				{"http://m.beauty.example/Video/Detail/4", WebDailyLessonDetailActivity.class, -1},
				{"http://m.u.beauty.example/vip/pay/1", WebSecondLevelActivity.class, 802},
				{"http://m.q.beauty.example/Group/Index/7", GroupIndexActivity.class, -1}};
		for (Object[] row : opens) {
			// A fresh activity for each row keeps one row's started intent and finishing state
			// from leaking into the next.
			WebActivity a = start(WebActivity.class, PAGE);
			assertTrue(open(a, (String) row[0]));
			assertStarted(next(a), (Class<?>) row[1], (String) row[0], (Integer) row[2]);
			// Only the group link closes WebActivity after starting the new screen.
			assertEquals(row[1] == GroupIndexActivity.class, a.isFinishing());
		}
		// a register page going back to the account, and the tab pages, close with RESULT_OK
		WebActivity register = start(WebActivity.class, "http://m.u.beauty.example/Login/Register");
		assertTrue(open(register, "http://m.u.beauty.example/Account"));
		assertTrue(register.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
		WebActivity mall = start(WebActivity.class, PAGE);
		assertTrue(open(mall, "http://m.m.beauty.example/Product/"));
		assertTrue(mall.isFinishing());
		// The tab pages return an empty back_url rather than no extra.
		assertEquals("", shadowOf(mall).getResultIntent().getStringExtra("back_url"));
		// login loads inline, other commands are swallowed, foreign links reload, site links load
		WebActivity a = start(WebActivity.class, PAGE);
		// False lets the WebView load the login page in place.
		assertFalse(open(a, "http://m.u.beauty.example/Login?ReturnUrl=%2fAccount"));
		assertTrue(open(a, "http://m.beauty.example/Raw/Unknown"));
		assertTrue(open(a, "http://other.example/x"));
		// A foreign link isn't loaded; the current page is reloaded once instead.
		assertEquals(1, shadowOf(web(a)).getReloadInvocations());
		assertFalse(open(a, "http://m.beauty.example/News/1"));
		// An ordinary site link loads in the same WebView: nothing is started and the screen stays
		// open.
		assertNull(next(a));
		assertFalse(a.isFinishing());
	}

	@Test
	public void homeTabPhoneShareAndBack() {
		Application app = RuntimeEnvironment.getApplication();
		WebActivity a = start(WebActivity.class, PAGE);
		// The back icon is present from creation, before any title command arrives.
		ImageView back = a.findViewById(R.id.title_left); // shown before any title command
		assertEquals(R.drawable.back, shadowOf(back.getDrawable()).getCreatedFromResId());
		assertTrue(open(a, "http://m.beauty.example/Home"));
		Intent main = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// PageNo 0 selects MainActivity's first tab.
		assertEquals(0, main.getIntExtra("PageNo", -1));
		assertTrue(a.isFinishing());
		// a pushed page that opened the app goes back to the Home tab
		a = start(WebActivity.class, new Intent(app, WebActivity.class).putExtra("URL", PAGE).putExtra("FROM", "Jpush").putExtra("ISTOP", false));
		a.onBackPressed();
		assertEquals(0, shadowOf(app).getNextStartedActivity().getIntExtra("PageNo", -1));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

		a = start(WebActivity.class, PAGE);
		assertTrue(open(a, "tel:4001234567"));
		Intent call = next(a).intent;
		// ACTION_DIAL only opens the dialler with the number filled in.
		assertEquals(Intent.ACTION_DIAL, call.getAction()); // the user places the call
		assertEquals("tel:4001234567", call.getDataString());

		// The "s" entry of title command 1 is stored and later used by Raw/Share. The subject is
		// "t", and the text is "d", a space, then "u".
		page(a, 1, "{\"s\":{\"t\":\"美发课\",\"d\":\"好课\",\"u\":\"http://m.beauty.example/Video/Detail/4\"}}");
		assertTrue(open(a, "http://m.beauty.example/Raw/Share"));
		// The shared intent arrives wrapped in a chooser under EXTRA_INTENT.
		Intent share = next(a).intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("美发课", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("好课 http://m.beauty.example/Video/Detail/4", share.getStringExtra(Intent.EXTRA_TEXT));

		// With the WebView able to go back, Raw/Back steps back one page instead of closing the
		// screen.
		shadowOf(web(a)).setCanGoBack(true);
		assertTrue(open(a, "http://m.beauty.example/Raw/Back"));
		assertEquals(1, shadowOf(web(a)).getGoBackInvocations());
	}

	@Test
	public void resultsOf801And802() {
		WebActivity a = start(WebActivity.class, PAGE);
		open(a, "http://m.beauty.example/Cart/Confirm");
		// An 801 result of RESULT_OK with an empty back_url reloads the current page.
		shadowOf(a).receiveResult(next(a).intent, Activity.RESULT_OK, new Intent().putExtra("back_url", ""));
		assertEquals(1, shadowOf(web(a)).getReloadInvocations());

		open(a, "http://m.u.beauty.example/vip/pay/1");
		// An 802 result of RESULT_OK closes this screen too and passes RESULT_OK with an empty
		// back_url one level up.
		shadowOf(a).receiveResult(next(a).intent, Activity.RESULT_OK, new Intent());
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("", shadowOf(a).getResultIntent().getStringExtra("back_url"));
	}

	@Test
	public void clearCacheEmptiesVideosAndRows() throws Exception {
		// One cached video file and one database row share the id 9, so ClearCache must remove
		// both.
		File video = new File(Constants.HS_VIDEO_PATH, "9.mp4");
		video.getParentFile().mkdirs();
		Files.write(video.toPath(), new byte[] {1, 2, 3});
		HS_Server show = new HS_Server();
		show.ID = 9;
		new DBHS_ServerHelper(RuntimeEnvironment.getApplication()).insert(show);

		WebActivity a = start(WebActivity.class, PAGE);
		assertTrue(open(a, "http://m.u.beauty.example/Raw/ClearCache"));
		assertFalse(video.exists());
		assertNull(new DBHS_ServerHelper(a).query("9"));
		// After clearing, the page is told through callback 4 with the message text.
		assertEquals("javascript:$.Raw.CallBack(4,'缓存清理成功！')", loaded(a));
	}

	@Test
	public void hairShowAndNewPostAskThePage() {
		WebActivity a = start(WebActivity.class, PAGE);
		// UploadHairShow first asks the page for its login data through callback 12. The page's
		// reply, sent with sendTo(12, …) below, starts HairShowActivity.
		assertTrue(open(a, "http://m.u.beauty.example/Raw/UploadHairShow"));
		assertEquals("javascript:$.Raw.CallBack(12,'')", loaded(a));
		assertTrue(a.isFinishing());
		page(a, 12, "{\"userid\":\"7\",\"secs\":\"15\"}");
		Intent show = next(a).intent;
		assertEquals(HairShowActivity.class.getName(), show.getComponent().getClassName());
		assertEquals("15", show.getStringExtra("TimeLength"));
		// The reply's userid is saved before the hair show screen starts.
		assertEquals("7", SPHelper.getString(a, "User_ID", ""));

		a = start(WebActivity.class, PAGE);
		assertTrue(open(a, "http://m.q.beauty.example/Raw/AddEssay"));
		assertEquals("javascript:$.Raw.CallBack(21,'')", loaded(a));
		assertTrue(a.isFinishing());

		a = start(WebActivity.class, PAGE);
		// The query holds a group id and a percent-encoded group name separated by "|". The
		// posting screen receives "12" and the decoded name.
		assertTrue(open(a, "http://m.q.beauty.example/Raw/GAddEssay?12|%E7%BE%8E%E5%8F%91"));
		assertEquals("javascript:$.Raw.CallBack(21,'')", loaded(a));
		assertTrue(a.isFinishing());
		page(a, 21, "{\"userid\":5}");
		IntentForResult post = next(a);
		assertEquals(PublishedActivity.class.getName(), post.intent.getComponent().getClassName());
		// The posting screen is started for result 803.
		assertEquals(803, post.requestCode);
		QGroup group = (QGroup) post.intent.getSerializableExtra("QuanZi");
		assertEquals("12", group.gid);
		assertEquals("美发", group.gname);
	}

	@Test
	public void fullScreenVideoInAndOut() {
		assertFullScreenVideo(start(WebActivity.class, PAGE));
	}
}
