/*
 * Tests the avatar link on MainActivity's fourth tab. UploadAvator opens the action sheet, and its
 * gallery entry starts a pick. The picked URI starts the system crop, and the cropped bitmap is
 * uploaded under the saved user id, after which the tab's WebView reloads. Native graphics mode
 * gives real pixels, so the picture fetched back from the server can be compared colour for
 * colour. A second test checks that CropHelper.decodeUriAsBitmap closes its input stream.
 */
package com.fenvolio.myzx;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.fenvolio.myzx.crop.CropHelper;
import com.fenvolio.myzx.ui.activity.MainActivity;
import com.fenvolio.myzx.ui.view.MyToast;
import com.fenvolio.myzx.ui.view.MyWebViewLayout;
import com.fenvolio.myzx.util.SPHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The Account tab's avatar link: gallery, crop, upload to the stand-in server, page reloaded. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadAvatarTest {
	/**
	 * The rule serves the app's hosts during the test: it receives the upload and returns it
	 * through fetch.
	 */
	@Rule
	public ServerRule server = new ServerRule();

	@Test
	public void galleryPictureCroppedAndUploadedAsTheAvatar() throws Exception {
		ReflectionHelpers.setStaticField(MyToast.class, "mToast", null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The saved id 8 decides the upload path read back at the end, /upload/8/avator.png.
		SPHelper.saveString(main, "User_ID", "8");
		main.findViewById(R.id.tab_radio4).performClick();
		// Index 3 of mFragments is the tab shown by tab_radio4, and its layout holds the web view.
		List<Fragment> tabs = ReflectionHelpers.getField(main, "mFragments");
		WebView webView = ((MyWebViewLayout) tabs.get(3).getView().findViewById(R.id.web_layout)).getWebView();
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://m.u.beauty.example/Raw/UploadAvator");
		ShowPictureTest.tapSheet("从相册选择");

		ShadowActivity shadow = shadowOf(main);
		ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
		// A request started from a support Fragment carries the fragment's index in the upper 16
		// bits, so only the low 16 bits are compared with the helper's code.
		assertEquals(CropHelper.REQUEST_GALLERY, pick.requestCode & 0xffff);
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

		ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(picked, crop.intent.getData());
		assertEquals(CropHelper.REQUEST_CROP, crop.requestCode & 0xffff);
		Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.GREEN);
		// The crop result hands back the bitmap in the "data" extra, which is what gets uploaded.
		shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

		// The upload runs asynchronously, so the test polls until the success toast appears before
		// checking the reload and the stored picture.
		ServerRule.waitFor(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, shadowOf(webView).getReloadInvocations());
		Bitmap avatar = fetch("http://m.beauty.example/upload/8/avator.png");
		assertEquals(300, avatar.getWidth());
		// A green pixel at the centre of a 300-pixel-wide picture shows that the server holds the
		// cropped bitmap, not the picked picture.
		assertEquals(Color.GREEN, avatar.getPixel(150, 150));
	}

	@Test
	public void aDecodedPictureClosesItsStream() {
		boolean[] closed = {false};
		Uri uri = Uri.parse("content://media/external/images/media/8");
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri,
				new ByteArrayInputStream(new byte[0]) {
					@Override
					public void close() {
						closed[0] = true;
					}
				});
		CropHelper.decodeUriAsBitmap(RuntimeEnvironment.getApplication(), uri);
		assertTrue(closed[0]);
	}

	/** A picture from the stand-in server (ServerRule's proxy settings). */
	static Bitmap fetch(String url) throws IOException {
		// try-with-resources closes the connection's stream. decodeStream returns null for data
		// that isn't a picture, so callers then fail on their first bitmap call.
		try (InputStream in = new URL(url).openStream()) {
			return BitmapFactory.decodeStream(in);
		}
	}
}
