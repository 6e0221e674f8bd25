/*
 * Tests the secondary web screens and how results travel back through them. Robolectric doesn't
 * pass results between activities, so the chain test hands each child's result code and intent to
 * its parent's receiveResult. The chain runs WebActivity, then WebFirstLevelActivity (801), then
 * WebSecondLevelActivity (804). Other tests cover daily-lesson list and detail routing, the
 * download check, full-screen video, and WebLoginActivity's handling of callback 12 for a failed
 * and a successful login.
 */
package com.fenvolio.myzx;

import android.app.Activity;
import android.content.Intent;

import com.fenvolio.myzx.ui.activity.*;
import com.fenvolio.myzx.ui.view.MyToast;
import com.fenvolio.myzx.util.SPHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static com.fenvolio.myzx.WebPage.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** WebFirstLevel/SecondLevel/DailyLessonList/Detail/Login and their result chains. */
@RunWith(RobolectricTestRunner.class)
public class WebSubScreensTest {
	/**
	 * Opening this address closes the pay screen, and the level below then loads it.
	 */
	private static final String PAY_FINISH = "http://m.u.beauty.example/order/index/1";

	@Before
	public void reset() {
		ReflectionHelpers.setStaticField(MyToast.class, "mToast", null);
	}

	/** WebActivity → first level (801) → order pay (804) → paid: each level hands its back_url up. */
	@Test
	public void orderPayResultChain() {
		WebActivity web = start(WebActivity.class, "http://m.beauty.example/job/hr");
		open(web, "http://m.beauty.example/Cart/Confirm");
		IntentForResult toFirst = next(web);
		WebFirstLevelActivity first = start(WebFirstLevelActivity.class, toFirst.intent);
		// The pay page opened from a first-level screen is started for result 804.
		assertTrue(open(first, "http://m.u.beauty.example/order/pay/9"));
		IntentForResult toSecond = next(first);
		assertStarted(toSecond, WebSecondLevelActivity.class, "http://m.u.beauty.example/order/pay/9", 804);

		WebSecondLevelActivity second = start(WebSecondLevelActivity.class, toSecond.intent);
		assertTrue(open(second, PAY_FINISH));
		assertTrue(second.isFinishing());
		// The child's result is delivered by hand, exactly as it was set when it finished.
		shadowOf(first).receiveResult(toSecond.intent, shadowOf(second).getResultCode(), shadowOf(second).getResultIntent());
		// The first level loads the back_url it received, not its own address.
		assertEquals(PAY_FINISH, loaded(first));

		assertTrue(open(first, "http://m.u.beauty.example/Account/Wallet"));
		assertTrue(first.isFinishing());
		shadowOf(web).receiveResult(toFirst.intent, shadowOf(first).getResultCode(), shadowOf(first).getResultIntent());
		// The Wallet link closes the first level, and WebActivity loads that link from the
		// returned back_url.
		assertEquals("http://m.u.beauty.example/Account/Wallet", loaded(web));

		// the addresses opened from the pay page (804) end paid: the pay page passes it one level further up
		WebSecondLevelActivity edit = start(WebSecondLevelActivity.class, "http://m.u.beauty.example/order/pay/9");
		assertTrue(open(edit, "http://m.u.beauty.example/Order/Address"));
		IntentForResult toAddresses = next(edit);
		assertStarted(toAddresses, WebFirstLevelActivity.class, "http://m.u.beauty.example/Order/Address", 804);
		// The pay page stays open until the address screen returns.
		assertFalse(edit.isFinishing());
		shadowOf(edit).receiveResult(toAddresses.intent, Activity.RESULT_OK, new Intent().putExtra("back_url", PAY_FINISH));
		assertTrue(edit.isFinishing());
		// Given a back_url, the pay page finishes and forwards the same back_url upward.
		assertEquals(PAY_FINISH, shadowOf(edit).getResultIntent().getStringExtra("back_url"));
	}

	@Test
	public void dailyLessonsAndFullScreenVideo() {
		WebDailyLessonListActivity list = start(WebDailyLessonListActivity.class, "http://m.beauty.example/Video/DailyLesson");
		assertTrue(open(list, "http://m.beauty.example/Video/DailyLessonDetail/5"));
		assertStarted(next(list), WebDailyLessonDetailActivity.class, "http://m.beauty.example/Video/DailyLessonDetail/5", -1);
		// The list closes after opening either a detail page or another list page.
		assertTrue(list.isFinishing());
		assertTrue(open(list, "http://m.beauty.example/Video/DailyLesson/2"));
		assertStarted(next(list), WebDailyLessonListActivity.class, "http://m.beauty.example/Video/DailyLesson/2", -1);
		assertTrue(list.isFinishing());

		WebDailyLessonDetailActivity detail = start(WebDailyLessonDetailActivity.class, "http://m.beauty.example/Video/DailyLessonDetail/5");
		assertTrue(open(detail, "http://m.beauty.example/Video/Record"));
		assertStarted(next(detail), WebDailyLessonListActivity.class, "http://m.beauty.example/Video/Record", -1);
		// Unlike the list, the detail screen stays open after starting the record list.
		assertFalse(detail.isFinishing());
		assertTrue(open(detail, "tel:4001234567"));
		assertEquals(Intent.ACTION_DIAL, next(detail).intent.getAction());
		assertTrue(open(detail, "http://m.beauty.example/files/a.pdf?v=2&T=Download")); // downloads (no SD card here)
		assertEquals("SD卡不存在", ShadowToast.getTextOfLatestToast());
		assertFullScreenVideo(detail);
	}

	@Test
	public void loginAnswersCode12() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebLoginActivity.class)
				.putExtra("NextActivity", "VideoRecordActivity");
		WebLoginActivity login = start(WebLoginActivity.class, intent);
		// The login screen loads its fixed https login page, since no URL extra is given.
		assertEquals("https://m.beauty.example/Login", loaded(login));
		assertTrue(open(login, "http://m.u.beauty.example/Login/Register"));
		assertStarted(next(login), WebActivity.class, "http://m.u.beauty.example/Login/Register", -1);
		assertTrue(open(login, "http://m.beauty.example/Login/Submit"));
		// Submitting asks the page for the login result through callback 12.
		assertEquals("javascript:$.Raw.CallBack(12,'')", loaded(login));

		page(login, 12, "{\"userid\":\"0\",\"secs\":\"20\"}");
		// A userid of "0" counts as a failed login: a toast appears and the screen stays open.
		assertEquals("登录失败！", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());

		page(login, 12, "{\"userid\":\"9\",\"secs\":\"20\"}");
		assertEquals("9", SPHelper.getString(login, "User_ID", ""));
		// On success the id is saved, the named screen starts with "secs" as TimeLength, and login
		// closes with RESULT_OK.
		Intent record = next(login).intent;
		assertEquals(VideoRecordActivity.class.getName(), record.getComponent().getClassName());
		assertEquals("20", record.getStringExtra("TimeLength"));
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(login.isFinishing());
	}
}
