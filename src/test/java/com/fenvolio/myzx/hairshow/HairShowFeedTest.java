/*
 * Drives HairShowActivity, the hair-show feed, against the ServerRule server. The activity keeps
 * its pages in a private "fragments" list: index 0 is the followed page, 1 the hot page (the
 * default) and 2 the same-city page. The helpers read a page's MultiColumnXListView, count its
 * tiles without the header and footer rows, and simulate a pull-down. Seed.settle on a fragment
 * waits for that fragment's own request queue, so every load or tap is followed by a settle before
 * asserting. The tests cover paging, refresh, offline caching, a recreate during a load, the login
 * prompt, delete results and the record button.
 */
package com.fenvolio.myzx.hairshow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.fenvolio.myzx.R;
import com.fenvolio.myzx.ServerRule;
import com.fenvolio.myzx.json.ParserJson;
import com.fenvolio.myzx.ui.activity.VideoRecordActivity;
import com.fenvolio.myzx.ui.activity.WebLoginActivity;
import com.fenvolio.myzx.ui.view.MyToast;
import com.fenvolio.myzx.util.SPHelper;
import com.huewu.pla.lib.MultiColumnXListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import static com.fenvolio.myzx.hairshow.Seed.M;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The hair-show feed as page code 12 starts it (HairShowActivity with "TimeLength"), against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class HairShowFeedTest {
	/**
	 * One server per test instance, so show ids start fresh; the asserts on ids 11 and 12 depend
	 * on that.
	 */
	@Rule
	public ServerRule server = new ServerRule();
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// MyToast keeps its toast in a static field that outlives a test, so the field is cleared
		// and each test starts without one.
		ReflectionHelpers.setStaticField(MyToast.class, "mToast", null);
	}

	private ActivityController<HairShowActivity> open() {
		// TimeLength "15" is passed on unchanged to VideoRecordActivity by the record button.
		Intent intent = new Intent(app, HairShowActivity.class).putExtra("TimeLength", "15");
		return Robolectric.buildActivity(HairShowActivity.class, intent).setup();
	}

	private static Fragment page(Activity a, int index) {
		return ((List<Fragment>) ReflectionHelpers.getField(a, "fragments")).get(index);
	}

	private static MultiColumnXListView list(Fragment f) {
		return (MultiColumnXListView) f.getView().findViewById(R.id.list);
	}

	private static int tiles(Fragment f) {
		// The list wraps its tile adapter in a HeaderViewListAdapter, so the wrapped count holds
		// tiles only, without the two header rows and the "more" footer.
		return ((HeaderViewListAdapter) list(f).getAdapter()).getWrappedAdapter().getCount();
	}

	/** The show of the first tile (rows 0 and 1 are the list's headers). */
	private static int first(Fragment f) {
		return ((HS_Server) list(f).getItemAtPosition(2)).ID;
	}

	private static void pull(Fragment f) {
		View v = list(f);
		// A 390-pixel drag down from near the top, at times 0, 10 and 20 ms, which the list takes
		// as a pull to refresh; settle then waits for the reload.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 400, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 50, 400, 0));
		Seed.settle(f);
	}

	@Test
	public void hotFollowedAndNearbyPagesFromTheServer() throws Exception {
		// Eleven shows by user 7 sit at the phone's fix and one by user 8 lies elsewhere; on a
		// fresh server they get ids 1 to 12 in that order.
		for (int i = 1; i <= 11; i++) {
			Seed.show(7, "/hs/" + i + ".mp4", "/hs/" + i + ".png", 640, 360, 116.40, 39.90);
		}
		Seed.show(8, "/hs/12.mp4", "/hs/12.png", 640, 360, 121.47, 31.23);
		// User 5 follows user 7 and is logged in through SPHelper, so the followed page loads
		// without a login prompt.
		Seed.post(M + "/Other/SetUpFocus/7", "{\"userId\":5}");
		SPHelper.saveString(app, "User_ID", "5");
		// The last known GPS fix is placed exactly at the first eleven shows, so their distance
		// reads 0m on the same-city page.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.90);
		here.setLongitude(116.40);
		here.setTime(1);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		ShadowSystemClock.advanceBy(Duration.ofMinutes(1)); // the phone has been up a while: a first fix is taken
		HairShowActivity a = open().get();

		// Hot page (the default) loads by itself, newest first, and is cached.
		Fragment hot = page(a, 1);
		Seed.settle(hot);
		// A page holds 10 tiles with the newest show, id 12, first. The same 10 are cached in
		// SPHelper under HairShowData_Hot for offline starts.
		assertEquals(10, tiles(hot));
		assertEquals(12, first(hot));
		assertEquals(10, ParserJson.getHairShowSData(SPHelper.getString(app, "HairShowData_Hot", "")).size());
		ListAdapter rows = list(hot).getAdapter();
		// The "more" control is the first child of the list's last row, the footer, which is built
		// here through the adapter.
		View more = ((ViewGroup) rows.getView(rows.getCount() - 1, null, list(hot))).getChildAt(0);
		more.performClick();
		Seed.settle(hot);
		// Page 2 adds the remaining two shows, making 12 tiles.
		assertEquals(12, tiles(hot));
		int added = Seed.show(8, "", "/hs/13.png", 640, 360, 0, 0);
		pull(hot);
		// A pull reloads page 1 instead of appending: 10 tiles again, with the new show first.
		assertEquals(10, tiles(hot));
		assertEquals(added, first(hot));
		// "More" asked while a refresh runs, then once offline: the next one still brings page 2.
		list(hot).setToRefresh();
		more.performClick();
		Seed.settle(hot);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		more.performClick();
		shadowOf(cm).setActiveNetworkInfo(network);
		more.performClick();
		Seed.settle(hot);
		// After the reload 13 shows exist, so page 2 holds 3 of them and the list ends at 10 + 3 =
		// 13 tiles.
		assertEquals(13, tiles(hot));

		// Followed page: user 7's shows only.
		a.findViewById(R.id.tab_radio1).performClick();
		Fragment followed = page(a, 0);
		Seed.settle(followed);
		// Choosing the tab stores its index in HS_CURR_PAGE_NO; the login test sets it to 0 so the
		// screen starts on this page.
		assertEquals(0, SPHelper.getInt(app, "HS_CURR_PAGE_NO", 1));
		assertEquals(10, tiles(followed));
		// User 7's newest show is 11; shows 12 and 13, by user 8, are left out.
		assertEquals(11, first(followed));

		// Same city: located shows nearest first, with their distance on the tile.
		a.findViewById(R.id.tab_radio3).performClick();
		Fragment city = page(a, 2);
		Seed.settle(city);
		assertEquals(10, tiles(city));
		View tile = list(city).getAdapter().getView(2, null, list(city));
		// Row 2 is the first tile; its show sits at the fix's coordinates, so the distance reads
		// 0m.
		assertEquals("0m", ((TextView) tile.findViewById(R.id.tv_concern_city)).getText().toString());

		// A tile opens the detail screen; a delete there drops the tile.
		list(city).performItemClick(tile, 2, 0);
		IntentForResult detail = shadowOf(a).getNextStartedActivityForResult();
		// A fragment's startActivityForResult puts the fragment's index in the high 16 bits of the
		// request code, so only the low 16 bits are compared with 203.
		assertEquals(203, detail.requestCode & 0xffff);
		assertEquals(HairShowDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
		// Of the eleven shows at distance 0, the newest, 11, comes first.
		assertEquals(11, ((HS_Server) detail.intent.getSerializableExtra("HS_Server")).ID);
		// User_ID comes from the "5" saved in SPHelper and is passed on as an int.
		assertEquals(5, detail.intent.getIntExtra("User_ID", 0));
		shadowOf(a).receiveResult(detail.intent, Activity.RESULT_OK, new Intent().putExtra("DELETE_HS_ID", 11));
		// Receiving DELETE_HS_ID 11 drops that tile before any settle: 9 tiles, with 10 first.
		assertEquals(9, tiles(city));
		assertEquals(10, first(city));

		a.findViewById(R.id.btn_other).performClick();
		Intent record = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoRecordActivity.class.getName(), record.getComponent().getClassName());
		assertEquals("15", record.getStringExtra("TimeLength"));
	}

	@Test
	public void aScreenRecreatedWhileItLoadsKeepsItsPages() throws Exception {
		int id = Seed.show(7, "", "/hs/1.png", 640, 360, 0, 0);
		ActivityController<HairShowActivity> c = open();
		Fragment old = page(c.get(), 1);
		Seed.settle(old);
		list(old).setToRefresh(); // pulled, then the phone is turned
		// The recreated activity has new fragments, so the hot page is found by the tag that
		// ViewPager's FragmentPagerAdapter gives to page 1.
		Fragment hot = c.recreate().get().getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.view_pager + ":1");
		// Both the old fragment's queue and the new one's are settled, so a reload started before
		// the turn cannot land after the checks.
		Seed.settle(old);
		Seed.settle(hot);
		assertEquals(1, tiles(hot));
		assertEquals(id, first(hot));
	}

	@Test
	public void offlineShowsTheCachedPageAndAsksAgainOnceOnline() throws Exception {
		int old = Seed.show(7, "", "/hs/1.png", 640, 360, 0, 0);
		ActivityController<HairShowActivity> online = open();
		// The first open caches a hot page that holds the one show.
		Seed.settle(page(online.get(), 1));
		online.pause().stop().destroy();
		// A second show is added after caching, so the offline screen can show only the old one.
		int added = Seed.show(7, "", "/hs/2.png", 640, 360, 0, 0);

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		HairShowActivity a = open().get();
		Fragment hot = page(a, 1);
		// Offline, the cached page is shown without any settle: 1 tile.
		assertEquals(1, tiles(hot));
		assertEquals(old, first(hot));
		pull(hot);
		assertEquals("出错了：请检查网络是否正常", ShadowToast.getTextOfLatestToast());

		shadowOf(cm).setActiveNetworkInfo(network);
		// Back online, the same pull reloads: both shows, with the new one first.
		pull(hot);
		assertEquals(2, tiles(hot));
		assertEquals(added, first(hot));
	}

	@Test
	public void followedPageAsksForLoginThenLoads() throws Exception {
		int id = Seed.show(7, "", "/hs/1.png", 640, 360, 0, 0);
		Seed.post(M + "/Other/SetUpFocus/7", "{\"userId\":5}");
		// HS_CURR_PAGE_NO 0 makes the screen start on the followed page; no User_ID is saved, so
		// the page asks for login instead of loading.
		SPHelper.saveInt(app, "HS_CURR_PAGE_NO", 0);
		HairShowActivity a = open().get();
		Fragment followed = page(a, 0);
		assertTrue(Seed.shown(a).contains("您还没有登录哟^_^\n立即登录"));
		assertEquals(0, tiles(followed));

		followed.getView().findViewById(R.id.tips_btn).performClick();
		IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
		// Login is started for a result from the fragment, so only the low 16 bits carry 803.
		assertEquals(803, login.requestCode & 0xffff);
		assertEquals(WebLoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// User_ID is saved before RESULT_OK, so the page finds the user when it loads after the
		// login.
		SPHelper.saveString(app, "User_ID", "5");
		shadowOf(a).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
		Seed.settle(followed);
		assertEquals(1, tiles(followed));
		assertEquals(id, first(followed));
		assertFalse(Seed.shown(a).contains("您还没有登录哟"));
	}
}
