/*
 * Exercises the screen for writing a circle post from start to end against the ServerRule server.
 * open builds PublishedActivity with an optional QGroup under "QuanZi". pickPictures and select
 * hand back results as the picture picker and the SelectGroupActivity chooser would. The tests
 * then post and inspect what the server recorded in essays(). The toast, geocoder and
 * waiting-dialog statics are cleared before each test, and the user id is set to 7, because these
 * survive between tests in one JVM.
 */
package com.fenvolio.myzx;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.*;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.fenvolio.myzx.json.QGroup;
import com.fenvolio.myzx.ui.activity.PublishedActivity;
import com.fenvolio.myzx.ui.activity.SelectGroupActivity;
import com.fenvolio.myzx.ui.view.MyToast;
import com.fenvolio.myzx.ui.view.WaitingDialog;
import com.fenvolio.myzx.util.SPHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obrovo.app.imagelib.entity.ImageBean;
import org.obrovo.app.imagelib.widget.PicSelectActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A new circle post, as the page's code 21 opens PublishedActivity, posted to the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishedActivityTest {
	/**
	 * Starts the server before each test and points the JVM's HTTP proxy at it, so the app's
	 * requests reach it.
	 */
	@Rule
	public ServerRule server = new ServerRule();

	private static final String GROUP_PAGE = "http://m.q.beauty.example/Group/SelGroup";
	/**
	 * Circle 3; the full post expects groupId 3 and the topic text taken from gname.
	 */
	private static final String GROUP = "{\"gid\":\"3\",\"gname\":\"美发圈\"}";
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Cleared so that a toast, geocoder or dialog left by an earlier test is not reused; the
		// full post later sets the geocoder field to a prepared Geocoder.
		ReflectionHelpers.setStaticField(MyToast.class, "mToast", null);
		ReflectionHelpers.setStaticField(LocationClient.class, "sGeocoder", null);
		ReflectionHelpers.setStaticField(WaitingDialog.class, "mDialog", null);
		// The saved id is sent as userId; the full post checks for 7.
		SPHelper.saveString(app, "User_ID", "7");
	}

	private PublishedActivity open(QGroup group) {
		Intent intent = new Intent(app, PublishedActivity.class).putExtra("QuanZi", group);
		PublishedActivity activity = Robolectric.buildActivity(PublishedActivity.class, intent).setup().get();
		// Idling lets work posted during creation, such as the draft offer, run before the test
		// looks for it.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** A gallery picture, as the picker hands it back. */
	private static ImageBean picture(String name, int color) throws Exception {
		// Real files under external storage, so the app can read the pictures back and scale them.
		File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
		file.getParentFile().mkdirs();
		// 1280 by 960, so the uploaded copy can be checked as reduced to a width of 640.
		Files.write(file.toPath(), ShowPictureTest.jpeg(color, 1280, 960));
		ImageBean image = new ImageBean();
		image.path = file.getPath();
		image.displayName = name;
		return image;
	}

	private static void pickPictures(PublishedActivity activity, ImageBean... images) {
		activity.findViewById(R.id.add_pic).performClick();
		// The add button must start PicSelectActivity for a result; the test then returns the
		// images list as the picker would.
		ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(PicSelectActivity.class.getName(), picker.intent.getComponent().getClassName());
		shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
				new Intent().putExtra("images", new ArrayList<>(List.of(images))));
		// The counter changes only once the pictures are processed, so the main looper is run
		// until it shows the picked count.
		ServerRule.waitFor(() -> text(activity, R.id.pic_num).equals(String.valueOf(images.length)));
	}

	/** Answers the SelectGroupActivity the view opened with the page's JSON. */
	private static void select(PublishedActivity activity, int view, String page, String json) {
		activity.findViewById(view).performClick();
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(SelectGroupActivity.class.getName(), started.intent.getComponent().getClassName());
		// Each chooser is opened with its page in the "URL" extra, and the chosen item comes back
		// as JSON under "JSON".
		assertEquals(page, started.intent.getStringExtra("URL"));
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("JSON", json));
	}

	@Test
	public void postsTextPicturesPersonGroupPlaceAnonymously() throws Exception {
		PublishedActivity activity = open(null);
		assertNull(ShadowDialog.getLatestDialog()); // no draft to offer
		((EditText) activity.findViewById(R.id.input)).setText("今天换了个新发型");
		pickPictures(activity, picture("IMG_1.jpg", Color.RED), picture("IMG_2.jpg", Color.BLUE));
		// Choosing a person appends @ plus the name and a space to the text, and keeps uid 12 for
		// atids.
		select(activity, R.id.add_person, "http://m.q.beauty.example/Group/SelAt", "{\"uid\":\"12\",\"name\":\"小美\"}");
		select(activity, R.id.topic_layout, GROUP_PAGE, GROUP);
		// leaving the chooser again by its back button keeps the circle
		activity.findViewById(R.id.topic_layout).performClick();
		ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		// Runs the real chooser and presses its back button, then feeds back its actual result
		// code and intent; the topic must still show the circle chosen before.
		SelectGroupActivity select = Robolectric.buildActivity(SelectGroupActivity.class, chooser.intent).setup().get();
		select.findViewById(R.id.title_left).performClick();
		shadowOf(activity).receiveResult(chooser.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals("今天换了个新发型@小美 ", text(activity, R.id.input));
		assertEquals("美发圈", text(activity, R.id.topic));

		// A fresh GPS fix set as the last known location; latitude 22.54 comes back later as the
		// posted Latitude.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(22.54);
		fix.setLongitude(113.93);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Address address = new Address(Locale.CHINA);
		address.setAdminArea("广东省");
		address.setLocality("深圳市");
		address.setSubLocality("南山区");
		Geocoder geocoder = new Geocoder(app);
		shadowOf(geocoder).setFromLocation(List.of(address));
		// The location client reads its geocoder from this static field, so the prepared one
		// answers with the address.
		ReflectionHelpers.setStaticField(LocationClient.class, "sGeocoder", geocoder);
		activity.findViewById(R.id.addr).performClick();
		// Right after the click the label shows the locating text; the fix and the address arrive
		// only when the main looper runs.
		assertEquals("正在定位...", text(activity, R.id.addr));
		shadowOf(Looper.getMainLooper()).idle();
		// Locality followed by sub-locality; the admin area is not shown.
		assertEquals("深圳市南山区", text(activity, R.id.addr));
		activity.findViewById(R.id.is_anonymous).performClick();

		activity.findViewById(R.id.btn_other).performClick(); // 发表
		// A successful post finishes the activity with RESULT_OK.
		ServerRule.waitFor(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Map<String, Object> essay = server.server.essays().get(0);
		// The trailing space after the mention is trimmed from the posted content.
		assertEquals("今天换了个新发型@小美", essay.get("content"));
		assertEquals(List.of(7, 3, 22.54), List.of(((Number) essay.get("userId")).intValue(),
				((Number) essay.get("groupId")).intValue(), ((Number) essay.get("Latitude")).doubleValue()));
		// atids is the chosen uid and city is the locality; isLocation and IsAnonymous are "1"
		// because a place was set and anonymity was switched on.
		assertEquals(List.of("12", "1", "深圳市", "1"), List.of(essay.get("atids"), essay.get("isLocation"),
				essay.get("city"), essay.get("IsAnonymous")));
		// relate holds the uploaded picture paths, separated by commas, one for each picture.
		String[] relate = ((String) essay.get("relate")).split(",");
		assertEquals(2, relate.length);
		for (int i = 0; i < 2; i++) {
			// Each path is fetched from the picture host. Width 640 is half of the 1280 written.
			// Comparing red with blue at the centre, (320, 240), proves the upload order matches
			// the pick order: red first, then blue.
			Bitmap uploaded = UploadAvatarTest.fetch("http://p.cdn.beauty.example" + relate[i]);
			assertEquals(640, uploaded.getWidth()); // the reduced copy
			int pixel = uploaded.getPixel(320, 240);
			assertEquals(i == 0, Color.red(pixel) > Color.blue(pixel)); // in the order picked
		}
		// After a post the saved draft text and pictures are cleared, possibly a little later, so
		// the test waits for it.
		ServerRule.waitFor(() -> SPHelper.getQContent(app, null) == null && SPHelper.getPics(app) == null);
	}

	/** A finger tap, which a view that is not clickable ignores. */
	private static void tap(View view) {
		// Going through dispatchTouchEvent, unlike performClick, has no effect on a view that is
		// not clickable; this is how the tests see a button shut off during an upload.
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void oneRoundAtATimeAndARefusedPostKeepsNoRemovedPhoto() throws Exception {
		SPHelper.saveString(app, "User_ID", "0"); // not logged in: the server refuses the post
		PublishedActivity activity = open(new QGroup("5", "烫发圈"));
		((EditText) activity.findViewById(R.id.input)).setText("这次的发型很满意");
		pickPictures(activity, picture("IMG_4.jpg", Color.RED), picture("IMG_5.jpg", Color.BLUE));
		View post = activity.findViewById(R.id.btn_other);
		// The second tap comes while the pictures upload; the single shown dialog proves the
		// button starts only one round at a time.
		tap(post);
		tap(post); // while the pictures upload
		assertEquals(1, ShadowDialog.getShownDialogs().size()); // one upload round
		// The server refuses user 0, and the app shows this as a toast.
		ServerRule.waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));

		SPHelper.saveString(app, "User_ID", "7");
		GridView grid = activity.findViewById(R.id.gridView);
		// After the refused post, the first picture is removed through its grid item; the repost
		// must upload only the one left, so relate has one entry.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_btn).performClick(); // one photo goes
		tap(post);
		ServerRule.waitFor(activity::isFinishing);
		assertEquals(1, ((String) server.server.essays().get(0).get("relate")).split(",").length);
	}

	@Test
	public void draftKeptOnBackAndRestored() throws Exception {
		PublishedActivity first = open(null);
		((EditText) first.findViewById(R.id.input)).setText("周末做了个头发，效果很好");
		select(first, R.id.topic_layout, GROUP_PAGE, GROUP);
		pickPictures(first, picture("IMG_3.jpg", Color.GREEN));
		// Going back with content not yet posted keeps it as a draft.
		first.onBackPressed();

		PublishedActivity second = open(null);
		// A new open finds the draft and offers a dialog; its cancel button brings the draft into
		// the new screen.
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals("你上一个说说未发布哦，确定要发布新说说吗？", ((TextView) offer.findViewById(R.id.msg)).getText().toString());
		offer.findViewById(R.id.cancel).performClick();
		assertEquals("周末做了个头发，效果很好", text(second, R.id.input));
		assertEquals("美发圈", text(second, R.id.topic));
		// The picture count comes back later than the text, so it is awaited.
		ServerRule.waitFor(() -> "1".equals(text(second, R.id.pic_num)));
	}

	@Test
	public void refusesShortTextOrNoGroupAndPostsToTheGivenGroup() {
		PublishedActivity activity = open(null);
		EditText input = activity.findViewById(R.id.input);
		// Text shorter than five characters is refused before the circle is checked; the longer
		// text passes that check and is refused for the missing circle.
		input.setText("太短了");
		activity.findViewById(R.id.btn_other).performClick();
		assertEquals("至少输入5个字！", ShadowToast.getTextOfLatestToast());
		input.setText("这次的发型很满意");
		activity.findViewById(R.id.btn_other).performClick();
		assertEquals("请选择圈子！", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idle();
		// Neither refusal reached the server.
		assertTrue(server.server.essays().isEmpty());

		PublishedActivity inGroup = open(new QGroup("5", "烫发圈"));
		// With a circle passed in, the chooser row is hidden and the post goes to that circle.
		assertEquals(View.GONE, inGroup.findViewById(R.id.topic_layout).getVisibility());
		((EditText) inGroup.findViewById(R.id.input)).setText("这次的发型很满意");
		inGroup.findViewById(R.id.btn_other).performClick();
		ServerRule.waitFor(inGroup::isFinishing);
		Map<String, Object> essay = server.server.essays().get(0);
		assertEquals(5, ((Number) essay.get("groupId")).intValue());
		// A post without pictures sends relate as an empty string.
		assertEquals("", essay.get("relate"));
	}
}
