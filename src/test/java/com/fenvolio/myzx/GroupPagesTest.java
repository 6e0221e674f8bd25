/*
 * Drives the group screens through the shared WebPage helpers. Each test starts an activity on a
 * page URL, feeds it links and page callbacks, and then checks three things: which screen starts
 * next, what script the WebView loads, and whether the activity finishes. The link rules differ
 * per screen; for example, the message page closes after handing a group link on, while search
 * stays open. Posting in a group is a fixed round trip: the title button loads the page's post
 * script, the page's raw link is answered with a numbered callback, and the page's reply to that
 * number starts the publish screen.
 */
package com.fenvolio.myzx;

import android.app.Activity;
import android.content.Intent;

import com.fenvolio.myzx.json.QGroup;
import com.fenvolio.myzx.ui.activity.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import static com.fenvolio.myzx.WebPage.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 5 and 6: the group pages' link rules, a new post for the group, picking a group or a person. */
@RunWith(RobolectricTestRunner.class)
public class GroupPagesTest {
	/**
	 * Group id 12 is what the new post's QGroup must carry after the round trip below.
	 */
	private static final String GROUP = "http://m.q.beauty.example/Group/Index/12";
	private static final String ESSAY = "http://m.q.beauty.example/Home/Detail/3";

	@Test
	public void groupIndexOpensANewPostForTheGroup() {
		GroupIndexActivity g = start(GroupIndexActivity.class, GROUP);
		assertTrue(open(g, ESSAY));
		assertStarted(next(g), EssayDetailActivity.class, ESSAY, -1);
		// A login link is not an in-app screen, so it goes to the generic WebActivity with the
		// same URL.
		assertTrue(open(g, "http://m.u.beauty.example/Login?ReturnUrl=%2fGroup"));
		assertStarted(next(g), WebActivity.class, "http://m.u.beauty.example/Login?ReturnUrl=%2fGroup", -1);

		g.findViewById(R.id.title_right).performClick();
		assertEquals("javascript:AddEssay()", loaded(g));
		// The raw link carries the group id and the URL-encoded group name after '?', split by
		// '|'; the QGroup checked below must hold both decoded.
		assertTrue(open(g, "http://m.q.beauty.example/Raw/GAddEssay?12|%E7%BE%8E%E5%8F%91"));
		// The page's request is answered by loading a callback numbered 21, and the page's reply
		// must carry that same number before the publish screen starts.
		assertEquals("javascript:$.Raw.CallBack(21,'')", loaded(g));
		page(g, 21, "{\"userid\":\"5\"}");
		IntentForResult post = next(g);
		assertEquals(PublishedActivity.class.getName(), post.intent.getComponent().getClassName());
		// The publish screen is started for a result with request code 803; returning RESULT_OK
		// for it makes the group page reload once.
		assertEquals(803, post.requestCode);
		QGroup group = (QGroup) post.intent.getSerializableExtra("QuanZi");
		assertEquals("12", group.gid);
		assertEquals("美发", group.gname);
		shadowOf(g).receiveResult(post.intent, Activity.RESULT_OK, null);
		assertEquals(1, shadowOf(web(g)).getReloadInvocations());
	}

	@Test
	public void messageSearchAndMemberPages() {
		GroupMessageActivity message = start(GroupMessageActivity.class, "http://m.beauty.example/Home/Message");
		// A link to another message page is left to the WebView (open is false), while a group
		// link starts the group index and closes the message screen.
		assertFalse(open(message, "http://m.beauty.example/Home/Message/2"));
		assertTrue(open(message, GROUP));
		assertStarted(next(message), GroupIndexActivity.class, GROUP, -1);
		assertTrue(message.isFinishing());

		GroupSearchActivity search = start(GroupSearchActivity.class, "http://m.q.beauty.example/Group/Search");
		assertTrue(open(search, GROUP));
		assertStarted(next(search), GroupIndexActivity.class, GROUP, -1);
		// Unlike the message screen, search stays open behind the group index it starts.
		assertFalse(search.isFinishing());

		GroupUserIndexActivity member = start(GroupUserIndexActivity.class, "http://m.q.beauty.example/User/Index/8");
		assertTrue(open(member, ESSAY));
		assertStarted(next(member), EssayDetailActivity.class, ESSAY, -1);
	}

	/** The rules every sub-screen shares (WebBaseActivity), through the essay and new-group pages. */
	@Test
	public void sharedRulesOfTheSubScreens() {
		EssayDetailActivity essay = start(EssayDetailActivity.class, ESSAY);
		assertTrue(open(essay, "http://m.u.beauty.example/Raw/VideoLibrary"));
		assertEquals(LocalVideoAvtivity.class.getName(), next(essay).intent.getComponent().getClassName());
		assertTrue(open(essay, "http://m.q.beauty.example/Raw/Unknown"));
		// The unknown raw link and the foreign host are both claimed, and between the three
		// claimed links exactly one reload is recorded.
		assertTrue(open(essay, "http://other.example/"));
		assertEquals(1, shadowOf(web(essay)).getReloadInvocations());
		// A link on the same site with a fragment is left to the WebView: open returns false and
		// nothing is started.
		assertFalse(open(essay, "http://m.q.beauty.example/Home/Detail/4#top"));
		assertNull(next(essay));
		essay.findViewById(R.id.title_left).performClick();
		assertTrue(essay.isFinishing());
		// The back button finishes the screen with an empty back_url in its result.
		assertEquals("", shadowOf(essay).getResultIntent().getStringExtra("back_url"));

		GroupCreateActivity create = start(GroupCreateActivity.class, "http://m.q.beauty.example/Group/Create");
		// The site root from the new-group page opens MainActivity on page 1 and closes the create
		// screen.
		assertTrue(open(create, "http://m.q.beauty.example/"));
		Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(1, main.getIntExtra("PageNo", -1));
		assertTrue(create.isFinishing());
	}

	@Test
	public void selectGroupAnswersWithThePagesJson() {
		SelectGroupActivity select = start(SelectGroupActivity.class, "http://m.q.beauty.example/Group/SelGroup");
		// A reply on callback 22 with an empty body leaves the picker open. The reply on 23 with
		// the group's JSON finishes it with RESULT_OK, handing that JSON back unchanged as the
		// JSON extra.
		page(select, 22, "");
		assertFalse(select.isFinishing());
		page(select, 23, "{\"gid\":\"12\",\"gname\":\"美发\"}");
		assertTrue(select.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		assertEquals("{\"gid\":\"12\",\"gname\":\"美发\"}", shadowOf(select).getResultIntent().getStringExtra("JSON"));
	}
}
