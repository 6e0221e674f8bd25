/*
 * Drives HairShowDetailActivity under Robolectric against the ServerRule server. Shows and
 * comments are seeded with Seed.show and Seed.post. item() fetches a show back the way the feed
 * parses it, and open() starts the screen with that show and an optional user id. After each tap,
 * Seed.settle waits until the activity's request queue is empty and then runs the main looper, so
 * the assertions see the finished answers. The tests cover the downloaded video and its database
 * record, comment caching, likes, follows, comments, sharing, reopening offline, a database left
 * at an older schema version, who may delete, and the login step for a viewer without an id.
 */
package com.fenvolio.myzx.hairshow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.fenvolio.myzx.R;
import com.fenvolio.myzx.ServerRule;
import com.fenvolio.myzx.content.Constants;
import com.fenvolio.myzx.db.DBHS_CommentsHelper;
import com.fenvolio.myzx.db.DBHS_ServerHelper;
import com.fenvolio.myzx.db.SQLiteHelper;
import com.fenvolio.myzx.json.ParserJson;
import com.fenvolio.myzx.ui.activity.WebLoginActivity;
import com.fenvolio.myzx.util.SPHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import static com.fenvolio.myzx.hairshow.Seed.M;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The hair-show detail screen, as HairShowFragment starts it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class HairShowDetailTest {
	/**
	 * JUnit makes one test instance per test method, so each test gets its own rule and server;
	 * server.server is used below for files and private state.
	 */
	@Rule
	public ServerRule server = new ServerRule();
	private final Context app = RuntimeEnvironment.getApplication();

	/** The item as the feed hands it on: parsed by the app from the server's hot list. */
	private static HS_Server item(int id) throws Exception {
		// Loads hot-list page 1 (type 1) and parses it with the app's own ParserJson, so the
		// HS_Server carries exactly the fields the feed would pass on. Only the first entry is
		// checked: a show just posted is expected to head the list, and a show that is gone, or is
		// not first, gives null, which the delete test relies on.
		List<HS_Server> list = ParserJson.getHairShowSData(Seed.post(M + "/HairShow/Load/1", "{\"type\":1}").toString());
		return list == null || list.get(0).ID != id ? null : list.get(0);
	}

	private ActivityController<HairShowDetailActivity> open(HS_Server s, int userId) {
		Intent intent = new Intent(app, HairShowDetailActivity.class).putExtra("HS_Server", s);
		// User_ID is left out for 0, which models a viewer who is not logged in, as in the
		// anonymous test.
		if (userId != 0) {
			intent.putExtra("User_ID", userId);
		}
		// setup() takes the activity through create, start and resume, so its first requests are
		// already queued when this returns.
		return Robolectric.buildActivity(HairShowDetailActivity.class, intent).setup();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void viewerWatchesLikesFollowsCommentsSharesAndSeesItOffline() throws Exception {
		// The file is served at hs/v1.mp4 and the show points at /hs/v1.mp4, so the screen has to
		// download it; the bytes are compared once it has.
		byte[] video = "mp4 video bytes".getBytes();
		server.server.putFile("hs/v1.mp4", video);
		int id = Seed.show(7, "/hs/v1.mp4", "/hs/v1.png", 640, 360, 0, 0);
		// One comment by user 9 exists before the screen opens, so the first comment page is not
		// empty and its caching can be checked.
		Seed.post(M + "/Other/Add/" + id, "{\"userId\":9,\"content\":\"第一\",\"replyId\":0,\"isAnonymous\":0}");
		HS_Server s = item(id);
		ActivityController<HairShowDetailActivity> c = open(s, 5);
		HairShowDetailActivity a = c.get();
		Seed.settle(a);
		// The local copy is named by the last segment of the video path, so /hs/v1.mp4 becomes
		// HS_VIDEO_PATH + "v1.mp4".
		String path = Constants.HS_VIDEO_PATH + "v1.mp4";
		assertArrayEquals(video, Files.readAllBytes(Paths.get(path)));
		// The same path is also kept in the show database, keyed by the id as a string.
		assertEquals(path, new DBHS_ServerHelper(a).queryVideoPath("" + id));
		assertEquals(path, shadowOf((VideoView) a.findViewById(R.id.hair_video)).getVideoPath());
		assertTrue(Seed.shown(a).contains("第一"));
		assertTrue(new DBHS_CommentsHelper(a).query("" + id).contains("第一"));
		// The server's private openViews map, read by reflection, holds the detail path under key
		// 1 while this screen is open, and it is expected to be empty once the screen is destroyed
		// below.
		Map<?, ?> views = ReflectionHelpers.getField(server.server, "openViews");
		assertEquals("and/HairShow/Detail/" + id, views.get(1));

		// Offline a like fails; the button takes the next tap, which likes.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// A null active network makes the app see no connection; the saved NetworkInfo is put back
		// afterwards.
		shadowOf(cm).setActiveNetworkInfo(null);
		a.findViewById(R.id.like_icon).performClick();
		// The failed like must leave the button enabled, or the second tap would be ignored.
		assertTrue(a.findViewById(R.id.like_icon).isClickable());
		shadowOf(cm).setActiveNetworkInfo(network);
		a.findViewById(R.id.like_icon).performClick();
		Seed.settle(a);
		// The count is shown with a leading space, so one like reads " 1"; the server's PointCount
		// confirms the like was stored.
		assertEquals(" 1", text(a, R.id.pointnum));
		assertEquals(1, item(id).PointCount);

		a.findViewById(R.id.focus_icon).performClick();
		Seed.settle(a);
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		// The follow of the author, user 7, is checked on the server: the type-0 list for user 5
		// must now start with this show.
		assertEquals(id, Seed.post(M + "/HairShow/Load/1", "{\"type\":0,\"userId\":5}").getJSONArray("Data")
				.getJSONObject(0).getInt("ID"));

		((EditText) a.findViewById(R.id.input_view)).setText("真好看");
		a.findViewById(R.id.send).performClick();
		Seed.settle(a);
		// love_num counts comments: the seeded one plus this one gives 2, which matches the
		// server's CommentCount.
		assertEquals("2", text(a, R.id.love_num));
		assertTrue(Seed.shown(a).contains("真好看"));
		assertEquals(2, item(id).CommentCount);

		a.findViewById(R.id.share_icon).performClick();
		// Share starts a chooser, and the actual share intent sits in its EXTRA_INTENT. Its text
		// is the show's Description (Seed.show makes it "作品" + thumb), then a space, then the
		// detail URL.
		Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("作品/hs/v1.png " + M + "/HairShow/Detail/" + id, share.getStringExtra(Intent.EXTRA_TEXT));

		// Destroying the screen and settling its queue must close the server-side view entry that
		// was opened on load.
		c.pause().stop().destroy();
		Seed.settle(a);
		assertTrue(views.isEmpty());

		// Offline: the kept video and the cached first comment page.
		shadowOf(cm).setActiveNetworkInfo(null);
		// The same show is reopened with no network. The video path must come from the kept file
		// and the comment from the cached first page.
		HairShowDetailActivity off = open(s, 5).get();
		assertEquals(path, shadowOf((VideoView) off.findViewById(R.id.hair_video)).getVideoPath());
		assertTrue(Seed.shown(off).contains("第一"));
	}

	@Test
	public void anUpdatedAppOpensTheDatabaseTheLastVersionKept() throws Exception {
		// A database file at DB_VERSION - 1 with a hand-made comments table imitates what an older
		// install left behind, so opening the screen goes through SQLiteHelper's upgrade path.
		SQLiteDatabase kept = app.openOrCreateDatabase(SQLiteHelper.DB_NAME, 0, null);
		kept.execSQL("create table " + SQLiteHelper.HS_COMMENTS_TABLE_NAME + " (_id integer primary key, HS_ID integer, JSON text)");
		kept.setVersion(SQLiteHelper.DB_VERSION - 1);
		kept.close();
		int id = Seed.show(7, "", "/hs/p.png", 640, 360, 0, 0);
		Seed.post(M + "/Other/Add/" + id, "{\"userId\":9,\"content\":\"第一\",\"replyId\":0,\"isAnonymous\":0}");
		HairShowDetailActivity a = open(item(id), 5).get();
		Seed.settle(a);
		assertTrue(Seed.shown(a).contains("第一"));
		// The comment must be both shown and cached, so the comments table has to be usable after
		// the upgrade.
		assertTrue(new DBHS_CommentsHelper(a).query("" + id).contains("第一"));
	}

	@Test
	public void authorDeletesWhileOthersAndUnknownShowsAreRefused() throws Exception {
		// The show belongs to user 7; user 5 acts as another viewer and user 7 as the author.
		int id = Seed.show(7, "", "/hs/p.png", 640, 360, 0, 0);
		HS_Server s = item(id);

		HairShowDetailActivity other = open(s, 5).get();
		other.findViewById(R.id.delete_icon).performClick();
		// Delete asks for confirmation first, and the dialog's ok button sends the request.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		Seed.settle(other);
		assertEquals("只能删除自己发布的手艺秀", ShadowToast.getTextOfLatestToast());
		// A refused delete neither finishes the screen nor sets a result, and the show stays on
		// the server.
		assertFalse(other.isFinishing());
		assertNull(shadowOf(other).getResultIntent());
		assertNotNull(item(id));

		// s is reused: its ID becomes 999, a show the server does not know, and is set back to id
		// before the author opens it.
		s.ID = 999;
		HairShowDetailActivity unknown = open(s, 5).get();
		unknown.findViewById(R.id.like_icon).performClick();
		Seed.settle(unknown);
		// A like on an unknown show fails: the button is enabled again and the count stays " 0".
		assertTrue(unknown.findViewById(R.id.like_icon).isClickable());
		assertEquals(" 0", text(unknown, R.id.pointnum));

		s.ID = id;
		HairShowDetailActivity author = open(s, 7).get();
		assertTrue(author.findViewById(R.id.delete_icon_layout).isShown());
		author.findViewById(R.id.delete_icon).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		Seed.settle(author);
		assertTrue(author.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(author).getResultCode());
		// The result carries DELETE_HS_ID, which the feed uses to drop the tile; item() then gives
		// null because the show is gone.
		assertEquals(id, shadowOf(author).getResultIntent().getIntExtra("DELETE_HS_ID", 0));
		assertNull(item(id));
	}

	@Test
	public void anonymousViewerKeepsTheVideoAndIsAskedToLogIn() throws Exception {
		server.server.putFile("hs/v2.mp4", new byte[] {1, 2, 3});
		int id = Seed.show(7, "/hs/v2.mp4", "/hs/v2.png", 640, 360, 0, 0);
		// userId 0 leaves User_ID out of the intent, so the screen has no user.
		HairShowDetailActivity a = open(item(id), 0).get();
		Seed.settle(a);
		// The video is still downloaded and recorded without a user.
		assertEquals(Constants.HS_VIDEO_PATH + "v2.mp4", new DBHS_ServerHelper(a).queryVideoPath("" + id));

		a.findViewById(R.id.like_icon).performClick();
		assertEquals("你需要先登录", ShadowToast.getTextOfLatestToast());
		IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
		// Login is started for a result with request code 801.
		assertEquals(801, login.requestCode);
		assertEquals(WebLoginActivity.class.getName(), login.intent.getComponent().getClassName());

		// User_ID is saved in SPHelper before RESULT_OK arrives; the follow below succeeds only if
		// the screen reads the new user from there.
		SPHelper.saveString(app, "User_ID", "5");
		shadowOf(a).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
		a.findViewById(R.id.focus_icon).performClick();
		Seed.settle(a);
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
	}
}
