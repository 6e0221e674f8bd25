/*
 * Robolectric tests that drive WebActivity's title bar through page message code 1, and exercise
 * the app's toast, action-sheet and waiting-dialog helpers. The title-bar test sends one full
 * command and checks colour, alignment, the extra button, the share button and pull-down. It then
 * sends a command holding only "b" and checks that each omitted setting returns to its default.
 * The helper singletons are cleared before each test so that none is reused from an earlier test.
 */
package com.fenvolio.myzx;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.*;

import com.fenvolio.myzx.ui.activity.WebActivity;
import com.fenvolio.myzx.ui.view.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.fenvolio.myzx.WebPage.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The title bar the page commands (code 1); toasts, action sheet, waiting dialog. */
@RunWith(RobolectricTestRunner.class)
public class TitleBarAndDialogsTest {

	@Before
	public void reset() {
		// These static fields keep a toast or dialog between calls. Setting them to null makes
		// each test build its own against the current application and activity.
		ReflectionHelpers.setStaticField(MyToast.class, "mToast", null);
		ReflectionHelpers.setStaticField(ActionSheetDialog.class, "customDialog", null);
		ReflectionHelpers.setStaticField(WaitingDialog.class, "mDialog", null);
	}

	@Test
	public void pageCommandsTheTitleBar() {
		WebActivity a = start(WebActivity.class, "http://m.beauty.example/job/hr");
		// Each assert below follows from this one command. A "b" entry of type 1 makes the extra
		// button open its "d" link as a new WebActivity.
		page(a, 1, "{\"bc\":\"#112233\",\"c\":\"b\",\"ta\":\"l\",\"hm\":1,\"ir\":0,"
				+ "\"b\":{\"type\":1,\"n\":\"发布\",\"d\":\"http://m.beauty.example/Home/Spread\"}}");
		View bar = a.findViewById(R.id.center_title_layout);
		TextView title = a.findViewById(R.id.title);
		View other = a.findViewById(R.id.btn_other);
		View share = a.findViewById(R.id.btn_other_share);
		PullableWebView web = (PullableWebView) web(a);
		// The expected value is "#112233" with a full 0xff alpha, which is how a six-digit colour
		// string is parsed.
		assertEquals(0xff112233, ((ColorDrawable) bar.getBackground()).getColor());
		assertEquals(Color.BLACK, title.getCurrentTextColor());
		// The mask drops the vertical gravity bits, so only the horizontal alignment is compared.
		assertEquals(Gravity.LEFT, title.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		assertEquals("发布", ((TextView) a.findViewById(R.id.title_other)).getText().toString());
		assertEquals(View.VISIBLE, other.getVisibility());
		other.performClick();
		// A request code of -1 is how Robolectric records a plain startActivity, as opposed to one
		// started for a result.
		assertStarted(next(a), WebActivity.class, "http://m.beauty.example/Home/Spread", -1);
		assertEquals(View.VISIBLE, share.getVisibility());
		share.performClick();
		// The share button doesn't build a share intent here; it calls the page back with code 22.
		assertEquals("javascript:$.Raw.CallBack(22)", loaded(a));
		assertFalse(web.canPullDown());

		// This command holds only "b", and the asserts below show the bar, text colour, alignment,
		// share button and pull-down all back at their defaults. Type 2 makes the button run "d"
		// as script.
		page(a, 1, "{\"b\":{\"type\":2,\"d\":\"Follow()\"}}");
		assertEquals(a.getResources().getColor(R.color.title_bg), ((ColorDrawable) bar.getBackground()).getColor());
		assertEquals(Color.WHITE, title.getCurrentTextColor());
		assertEquals(Gravity.CENTER_HORIZONTAL, title.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		other.performClick();
		// The button loads "javascript:" followed by the command's "d" value, here Follow().
		assertEquals("javascript:Follow()", loaded(a));
		assertEquals(View.GONE, share.getVisibility());
		assertTrue(web.canPullDown());
	}

	@Test
	public void toasts() {
		MyToast.getInstance().showText("已保存", Toast.LENGTH_SHORT);
		assertEquals("已保存", ShadowToast.getTextOfLatestToast());
		MyToast.getInstance().showIconViewInCenter(MyToast.TOAST_FAILED_VIEW, "定位失败");
		Toast toast = ShadowToast.getLatestToast();
		assertEquals(Gravity.CENTER, toast.getGravity());
		assertEquals("定位失败", ((TextView) toast.getView().findViewById(R.id.toast_view_text)).getText().toString());
		View icon = toast.getView().findViewById(R.id.toast_view_img);
		// The failed-view constant selects the R.drawable.error icon, set as the image view's
		// background.
		assertEquals(R.drawable.error, shadowOf(icon.getBackground()).getCreatedFromResId());
	}

	@Test
	public void actionSheetAndWaitingDialog() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<String> clicked = new ArrayList<>();
		// LinkedHashMap keeps insertion order, so the entries become rows of action_more in this
		// order and child 1 is the second entry.
		Map<String, View.OnClickListener> entries = new LinkedHashMap<>();
		entries.put("拍照", v -> clicked.add("拍照"));
		entries.put("从相册选择", v -> clicked.add("从相册选择"));
		ActionSheetDialog.startDialog(activity, entries, "更换头像");
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertTrue(sheet.isShowing());
		assertEquals("更换头像", ((TextView) sheet.findViewById(R.id.title)).getText().toString());
		LinearLayout more = sheet.findViewById(R.id.action_more);
		assertEquals(2, more.getChildCount());
		TextView second = more.getChildAt(1).findViewById(R.id.action_sheet_button);
		assertEquals("从相册选择", second.getText().toString());
		second.performClick();
		// Only the tapped row's listener ran, so each row is wired to its own entry.
		assertEquals("[从相册选择]", clicked.toString());
		sheet.findViewById(R.id.cancel).performClick();
		assertFalse(sheet.isShowing());

		WaitingDialog.show(activity, "正在上传...", false);
		Dialog waiting = ShadowDialog.getLatestDialog();
		assertTrue(waiting.isShowing());
		assertEquals("正在上传...", ((TextView) waiting.findViewById(R.id.tv)).getText().toString());
		// The third argument false makes the waiting dialog ignore back presses and outside taps.
		assertFalse(shadowOf(waiting).isCancelable());
		WaitingDialog.cancelDialog();
		assertFalse(waiting.isShowing());
		// A second cancel, with no dialog showing, must return without throwing.
		WaitingDialog.cancelDialog();
	}
}
