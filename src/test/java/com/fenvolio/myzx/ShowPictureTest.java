/*
 * Covers the picture viewer, opened with a PICS_JSON extra that holds comma-separated picture
 * URLs, a start index and a page URL. The first test serves two JPEGs from the ServerRule server
 * and pages to the second. It saves that picture through the action sheet to Constants.PIC_PATH,
 * then shares it and checks the SEND intent inside the chooser. The second test shows that empty
 * entries are dropped and the start index is shifted to match. PublishedActivityTest also uses
 * jpeg.
 */
package com.fenvolio.myzx;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenvolio.myzx.content.Constants;
import com.fenvolio.myzx.ui.activity.ShowPictureAvtivity;
import com.fenvolio.myzx.ui.view.MyToast;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The picture viewer as the page's code 20 opens it; the pictures come from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowPictureTest {
	@Rule
	public ServerRule server = new ServerRule();

	/**
	 * Fills a bitmap of the given size with one colour and encodes it as a JPEG at quality 90.
	 */
	static byte[] jpeg(int color, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** Taps the action-sheet entry with this text. */
	static void tapSheet(String text) {
		// The sheet's extra entries are children of action_more, each holding an
		// action_sheet_button; the first one whose text matches is clicked, and the test fails if
		// none does.
		Dialog sheet = ShadowDialog.getLatestDialog();
		ViewGroup more = sheet.findViewById(R.id.action_more);
		for (int i = 0; i < more.getChildCount(); i++) {
			Button button = more.getChildAt(i).findViewById(R.id.action_sheet_button);
			if (text.equals(button.getText().toString())) {
				button.performClick();
				return;
			}
		}
		fail("no entry " + text);
	}

	@Test
	public void pagesSavesAndSharesThePicture() throws Exception {
		ReflectionHelpers.setStaticField(MyToast.class, "mToast", null);
		// Kept so the saved file can be compared with it byte for byte.
		byte[] second = jpeg(Color.BLUE, 64, 48);
		server.server.putFile("/pics/a.jpg", jpeg(Color.RED, 64, 48));
		server.server.putFile("/pics/b.jpg", second);
		String page = "http://m.q.beauty.example/Home/Detail/5";
		String json = "{\"pics\":\"http://p.cdn.beauty.example/pics/a.jpg,http://p.cdn.beauty.example/pics/b.jpg\","
				+ "\"index\":\"0\",\"url\":\"" + page + "\"}";
		ShowPictureAvtivity activity = Robolectric.buildActivity(ShowPictureAvtivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ShowPictureAvtivity.class).putExtra("PICS_JSON", json))
				.setup().get();
		TextView num = activity.findViewById(R.id.pic_num);
		// Index 0 shows as 1/2; the counter counts from one.
		assertEquals("1/2", num.getText().toString());
		((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
		assertEquals("2/2", num.getText().toString());

		activity.findViewById(R.id.more_btn).performClick();
		tapSheet("保存到手机");
		// Saving ends with a toast naming the folder, which may come later, so it is awaited.
		ServerRule.waitFor(() -> ("图片已保存到" + Constants.PIC_PATH).equals(ShadowToast.getTextOfLatestToast()));
		// The file takes the last path segment of the current picture's URL, b.jpg.
		assertArrayEquals(second, Files.readAllBytes(new File(Constants.PIC_PATH + "b.jpg").toPath()));

		activity.findViewById(R.id.more_btn).performClick();
		tapSheet("分享");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("一张很有价值的图片", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The share text ends with the page URL from the JSON.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(page));
	}

	@Test
	public void emptyEntriesBeforeThePictureKeepItShown() {
		// The raw entries are empty, a, empty, b, empty. Index 3 points at b, which becomes
		// position 1 once the empty entries are dropped, so the counter reads 2/2.
		String json = "{\"pics\":\",/sdcard/a.jpg,,/sdcard/b.jpg,\",\"index\":\"3\",\"url\":\"0\"}";
		ShowPictureAvtivity activity = Robolectric.buildActivity(ShowPictureAvtivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ShowPictureAvtivity.class).putExtra("PICS_JSON", json))
				.setup().get();
		assertEquals(1, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
		assertEquals("2/2", ((TextView) activity.findViewById(R.id.pic_num)).getText().toString());
	}
}
