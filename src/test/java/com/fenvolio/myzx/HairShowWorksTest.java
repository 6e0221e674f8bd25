/*
 * Drives the hair-show screens end to end in this order: recording a video or taking a photo,
 * publishing the work, browsing and deleting local works, and turning gallery pictures into a
 * video with optional music. Files are written under the app's Constants paths, and ffmpeg and
 * ffprobe run for real, so videos are genuine and their audio streams can be checked. The local
 * work database links the screens: the upload screen stores a work, a successful upload removes
 * it, and the local works screen lists and deletes it. Conversion progress is observed through the
 * static VIDEO_TIME counter, which the tests reset and then poll.
 */
package com.fenvolio.myzx;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.VideoView;

import com.dalrira.mobile.meipinjie.FFmpegConvert;
import com.fenvolio.myzx.adapter.HorizontalListViewAdapterForConvertVideo;
import com.fenvolio.myzx.content.Constants;
import com.fenvolio.myzx.db.DBHairShowHelper;
import com.fenvolio.myzx.hairshow.ConvertVideoActivity;
import com.fenvolio.myzx.hairshow.HairShowData;
import com.fenvolio.myzx.hairshow.PicSelectActivity_H;
import com.fenvolio.myzx.ui.activity.LocalVideoAvtivity;
import com.fenvolio.myzx.ui.activity.UploadHairShowActivity;
import com.fenvolio.myzx.ui.activity.VideoPreviewActivity;
import com.fenvolio.myzx.ui.activity.VideoRecordActivity;
import com.fenvolio.myzx.ui.view.MyToast;
import com.fenvolio.myzx.ui.view.VideoDataCollect;
import com.fenvolio.myzx.util.SPHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import static com.fenvolio.myzx.WebPage.start;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 12-15: record or photograph, publish, local works and their preview, pictures to a music video. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HairShowWorksTest {
	/**
	 * Supplies the test server; http below and the app's own uploads reach it through ServerRule's
	 * proxy.
	 */
	@Rule
	public ServerRule server = new ServerRule();
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Static fields outlive a single test in the same JVM, so the toast holder is cleared
		// before each test.
		ReflectionHelpers.setStaticField(MyToast.class, "mToast", null);
		// The conversion tests wait for this counter to reach a given value, so it must start at 0
		// or a value left by an earlier test would end the wait at once.
		HorizontalListViewAdapterForConvertVideo.VIDEO_TIME = 0;
		ShadowCamera.clearCameraInfo();
		// Registers two cameras whose facing equals their id: 0 is the back camera and 1 the
		// front, which the front-switch checks rely on.
		for (int id = 0; id < 2; id++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = id;
			info.orientation = 90;
			ShadowCamera.addCameraInfo(id, info);
		}
	}

	@Test
	public void recordsUpToTheLengthThenOpensTheUploadScreen() {
		// The length limit is passed as the string "3", and the recorded work must later report a
		// length of 3.
		VideoRecordActivity a = start(VideoRecordActivity.class, new Intent().putExtra("TimeLength", "3"));
		SurfaceView surface = a.findViewById(R.id.surfaceView);
		// The test calls surfaceCreated on every registered callback itself, as a real surface
		// would when it appears. Only after that is the camera expected to be previewing.
		for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(surface.getHolder());
		}
		assertTrue(shadowOf(camera(a)).isPreviewing());
		VideoDataCollect collect = ReflectionHelpers.getField(a, "videoCollect");
		click(a, R.id.take);
		assertTrue(collect.isStart());
		// One second in, a second tap is refused with the "no shorter than two seconds" toast and
		// recording continues.
		idle(1000);
		click(a, R.id.take);
		assertEquals("视频不能短于两秒！", ShadowToast.getTextOfLatestToast());
		assertTrue(collect.isStart());
		// A further 2100 ms makes 3100 ms in all, past the 3-second limit, so recording stops by
		// itself and the upload screen opens.
		idle(2100);
		assertFalse(collect.isStart());
		Intent next = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(UploadHairShowActivity.class.getName(), next.getComponent().getClassName());
		HairShowData data = (HairShowData) next.getSerializableExtra("HairShowData");
		assertTrue(data.localPath.startsWith(Constants.VIDEO_PATH) && data.localPath.endsWith(".mp4"));
		assertEquals(Arrays.asList(3, false, collect.getVideoWith(), collect.getVideoHeight()),
				Arrays.asList(data.length, data.isCamera, data.width, data.height));
		// The recorded size must be portrait: nonzero width and width below height.
		assertTrue(data.width > 0 && data.width < data.height);
		// A RESULT_OK from the upload screen is passed on as this screen's result, and the
		// recorder then closes.
		shadowOf(a).receiveResult(next, Activity.RESULT_OK, null);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	@Test
	public void photoModeFlashCodesFrontCameraAndAlbum() {
		VideoRecordActivity a = start(VideoRecordActivity.class, new Intent());
		shadowOf(camera(a).getParameters()).setSupportedFlashModes("auto", "on", "off");
		ImageButton flash = a.findViewById(R.id.flash);
		ArrayList<String> modes = new ArrayList<>();
		// Collects the flash mode after each tap, switching to photo mode before the third. In
		// video mode the flash goes on (torch icon) and then off. Switching to photo mode resets
		// it to auto, after which taps cycle through on, off, auto and on with matching icons:
		// seven entries in all.
		for (int i = 0; i < 6; i++) {
			if (i == 2) {
				click(a, R.id.camera_model);
				assertEquals("照相机！", ShadowToast.getTextOfLatestToast());
				modes.add(camera(a).getParameters().getFlashMode());
			}
			click(a, R.id.flash);
			modes.add(camera(a).getParameters().getFlashMode() + ":" + shadowOf(flash.getDrawable()).getCreatedFromResId());
		}
		assertEquals(Arrays.asList("on:" + R.drawable.btn_flash_torch, "off:" + R.drawable.btn_flash_off, "auto",
				"on:" + R.drawable.btn_flash_on, "off:" + R.drawable.btn_flash_off, "auto:" + R.drawable.btn_flash_auto,
				"on:" + R.drawable.btn_flash_on), modes);
		// The front camera (id 1) hides the flash button; switching back to camera 0 shows it
		// again.
		click(a, R.id.front);
		assertEquals(Arrays.asList(1, View.GONE), Arrays.asList(ShadowCamera.getLastOpenedCameraId(), flash.getVisibility()));
		click(a, R.id.front);
		assertEquals(Arrays.asList(0, View.VISIBLE), Arrays.asList(ShadowCamera.getLastOpenedCameraId(), flash.getVisibility()));
		// Robolectric's camera hands the picture callback no bytes, so the photo cannot be saved: 0x84.
		click(a, R.id.take);
		// Waits for the failure toast rather than checking once, then checks that no screen was
		// started.
		ServerRule.waitFor(() -> "保存照片失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(a).getNextStartedActivity());
		click(a, R.id.album);
		// The album button opens the picture picker and closes the recorder.
		assertEquals(PicSelectActivity_H.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void publishKeepsTheWorkThenUploadsAndPostsIt() throws Exception {
		// A stored user id counts as logged in; the refused-photo test below runs without one.
		SPHelper.saveString(app, "User_ID", "7");
		File video = video(Constants.VIDEO_PATH + "w.mp4");
		File cover = picture(Constants.VIDEO_PATH + "w.png", 48, 64, 0xFF0000);
		// The bytes are read now because a successful upload deletes both local files, and the
		// server's copies are compared with them afterwards.
		byte[] videoBytes = Files.readAllBytes(video.toPath()), coverBytes = Files.readAllBytes(cover.toPath());
		UploadHairShowActivity a = start(UploadHairShowActivity.class, new Intent().putExtra("HairShowData",
				new HairShowData(video.getPath(), cover.getPath(), 480, 640, 3, false)));
		DBHairShowHelper db = new DBHairShowHelper(app);
		// The work is stored in the local database as soon as the upload screen opens, before any
		// upload.
		assertEquals(cover.getPath(), db.queryAll().get(0).localImagePath);
		// Preview shows an overlay that plays the local video, and tapping the overlay hides it
		// again.
		click(a, R.id.preview);
		View frame = a.findViewById(R.id.framelayout);
		assertEquals(View.VISIBLE, frame.getVisibility());
		assertEquals(video.getPath(), shadowOf((VideoView) a.findViewById(R.id.frame_video)).getVideoPath());
		frame.performClick();
		assertEquals(View.GONE, frame.getVisibility());
		((EditText) a.findViewById(R.id.input)).setText("新发型");
		click(a, R.id.upload);
		// Waits until the upload finishes the screen. It should end with RESULT_OK, an empty
		// database and both local files deleted.
		ServerRule.waitFor(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(db.queryAll().isEmpty());
		assertFalse(video.exists() || cover.exists());
		// Reads the posted show back from the server's list, checking description, length and the
		// addresses where the video and cover were stored.
		JSONObject show = new JSONObject(http("http://m.beauty.example/HairShow/Load/1", "{\"type\":1}"))
				.getJSONArray("Data").getJSONObject(0);
		assertEquals(Arrays.asList("新发型", 3), Arrays.asList(show.getString("Description"), show.getInt("VideoSize")));
		assertTrue(show.getString("VideoAddr").endsWith(".mp4"));
		// ISO-8859-1 maps each byte to one char, so getBytes restores exactly the bytes the server
		// sent.
		assertArrayEquals(videoBytes, http("http://p.cdn.beauty.example" + show.getString("VideoAddr"), null)
				.getBytes(StandardCharsets.ISO_8859_1));
		assertArrayEquals(coverBytes, http("http://p.cdn.beauty.example" + show.getString("ThumbUrl"), null)
				.getBytes(StandardCharsets.ISO_8859_1));
	}

	@Test
	public void aPhotoTheServerRefusesStaysALocalWork() throws Exception {
		File photo = picture(Constants.VIDEO_PATH + "r.png", 48, 64, 0xFF0000);
		UploadHairShowActivity a = start(UploadHairShowActivity.class, new Intent().putExtra("HairShowData",
				new HairShowData(Constants.VIDEO_PATH + "r.mp4", photo.getPath(), 48, 64, 0, true)));
		// Without a login the upload stops with the "please log in first" toast. The photo file
		// and its database row both stay, so it remains a local work.
		click(a, R.id.upload); // nobody logged in
		ServerRule.waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		assertTrue(photo.exists());
		assertEquals(photo.getPath(), new DBHairShowHelper(app).queryAll().get(0).localImagePath);
	}

	@Test
	public void localWorksPreviewSubmitAndDelete() throws Exception {
		File convVideo = video(Constants.VIDEO_PATH + "temp.mp4");
		File convPic = picture(Constants.PIC_CONVERT_PATH + "000.jpg", 48, 64, 0x00FF00);
		File photo = picture(Constants.VIDEO_PATH + "p.png", 48, 64, 0x0000FF);
		DBHairShowHelper db = new DBHairShowHelper(app);
		// Two works go in: a converted video with its first picture as cover, and a camera photo.
		db.insert(new HairShowData(convVideo.getPath(), convPic.getPath(), 480, 640, 4, false));
		db.insert(new HairShowData(Constants.VIDEO_PATH + "p.mp4", photo.getPath(), 48, 64, 0, true));
		LocalVideoAvtivity local = start(LocalVideoAvtivity.class, new Intent());
		GridView grid = local.findViewById(R.id.gridView);
		ServerRule.waitFor(() -> grid.getAdapter().getCount() == 2);
		grid.performItemClick(null, 1, 1); // newest first: the converted work is second
		Intent toPreview = shadowOf(local).getNextStartedActivityForResult().intent;
		// Clicking a work opens the preview on that work's cover picture.
		assertEquals(convPic.getPath(), toPreview.getStringExtra("Path"));

		VideoPreviewActivity preview = start(VideoPreviewActivity.class, toPreview);
		TextView title = preview.findViewById(R.id.title);
		// The preview title shows position and total; the clicked work is item 2 of 2.
		ServerRule.waitFor(() -> title.getText().toString().equals("预览(2/2)"));
		ViewPager pager = preview.findViewById(R.id.view_pager);
		pager.setCurrentItem(0);
		assertEquals("预览(1/2)", title.getText().toString());
		pager.setCurrentItem(1);
		click(preview, R.id.submit_btn);
		Intent toUpload = shadowOf(preview).getNextStartedActivityForResult().intent;
		assertEquals(Arrays.asList(convPic.getPath(), "VideoPreviewActivity"), Arrays.asList(
				((HairShowData) toUpload.getSerializableExtra("HairShowData")).localImagePath, toUpload.getStringExtra("FROM")));
		// With no active network, upload is refused with a toast and the screen stays open.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		UploadHairShowActivity upload = start(UploadHairShowActivity.class, toUpload);
		// Opening the upload screen for a work already stored adds no new row: there are still
		// two.
		assertEquals(2, db.queryAll().size());
		click(upload, R.id.upload);
		assertEquals("没有可用网络！", ShadowToast.getTextOfLatestToast());
		assertFalse(upload.isFinishing());

		// The first delete tap only switches to selection mode and retitles the screen. After a
		// work is picked, the second tap deletes it.
		click(local, R.id.delete_btn);
		assertEquals("选择要删除的作品", ((TextView) local.findViewById(R.id.title)).getText().toString());
		grid.performItemClick(null, 1, 1);
		click(local, R.id.delete_btn);
		assertEquals(1, grid.getAdapter().getCount());
		// Deleting the converted work removes its video and cover files and its row, but leaves
		// the photo and its row.
		assertFalse(convVideo.exists() || convPic.exists());
		assertTrue(photo.exists());
		assertEquals(photo.getPath(), db.queryAll().get(0).localImagePath);
		assertEquals(1, db.queryAll().size());
	}

	@Test
	public void picturesBecomeAMusicVideo() throws Exception {
		// A landscape picture whose EXIF says "turn 90° clockwise" (left half red, right half blue), and a tall one.
		turned(Constants.ROOT_PATH + "DCIM/a.jpg", image(640, 480, 0xFF0000, 0x0000FF), 6);
		picture(Constants.ROOT_PATH + "DCIM/b.png", 480, 800, 0x00FF00);
		// Serves the pictures under the "media" authority, which MediaStore content URIs use, so
		// the picker finds the two files.
		Robolectric.setupContentProvider(Gallery.class, "media");
		PicSelectActivity_H pick = start(PicSelectActivity_H.class, new Intent());
		GridView grid = pick.findViewById(R.id.child_grid);
		assertEquals(2, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 1, 1);
		// After both pictures are picked, Complete starts the converter with both paths.
		click(pick, R.id.complete);
		Intent toConvert = shadowOf(pick).getNextStartedActivity();
		assertEquals(2, toConvert.getStringArrayListExtra(ConvertVideoActivity.CONVERT).size());

		ConvertVideoActivity convert = start(ConvertVideoActivity.class, toConvert);
		// Two pictures give a VIDEO_TIME of 4 here; one readable picture gives 2 in the next test.
		ServerRule.waitFor(() -> HorizontalListViewAdapterForConvertVideo.VIDEO_TIME == 4);
		File video = new File(Constants.VIDEO_PATH + "temp.mp4");
		// Before any music is chosen, the video has no audio stream, so probe prints nothing.
		assertEquals("", probe(video));
		BufferedImage first = ImageIO.read(new File(Constants.PIC_CONVERT_PATH + "000.jpg"));
		BufferedImage second = ImageIO.read(new File(Constants.PIC_CONVERT_PATH + "001.jpg"));
		// Both pictures end up 480x640: the landscape one is turned upright and the tall one
		// fitted to the same size.
		assertEquals(Arrays.asList(480, 640, 480, 640),
				Arrays.asList(first.getWidth(), first.getHeight(), second.getWidth(), second.getHeight()));
		// Turning 640x480 by 90° clockwise moves its left (red) half to the top. In the 480x640
		// result, (240,150) is red and (240,490) is blue.
		assertTrue((first.getRGB(240, 150) & 0xFF0000) > 0xC00000 && (first.getRGB(240, 490) & 0xFF) > 0xC0);

		// Reset so the next wait sees the re-encode that adds music, not the value left from the
		// first encode.
		HorizontalListViewAdapterForConvertVideo.VIDEO_TIME = 0;
		// Taps the fourth item of the horizontal list with a real down/up pair at its centre in
		// window coordinates, so the list handles it as a touch.
		View music = ((ViewGroup) convert.findViewById(R.id.horizon_listview)).getChildAt(3);
		int[] at = new int[2];
		music.getLocationInWindow(at);
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			convert.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
					at[0] + music.getWidth() / 2f, at[1] + music.getHeight() / 2f, 0));
		}
		ServerRule.waitFor(() -> HorizontalListViewAdapterForConvertVideo.VIDEO_TIME == 4);
		// Once music is chosen, the re-encoded video has an audio stream.
		assertEquals("audio", probe(video));

		convert.findViewById(R.id.complete).performClick();
		Intent toUpload = shadowOf(convert).getNextStartedActivity();
		HairShowData data = (HairShowData) toUpload.getSerializableExtra("HairShowData");
		// The work handed to upload is the converted video, with the first converted picture as
		// its cover, size 480x640, length 4 and isCamera false.
		assertEquals(Arrays.asList(video.getPath(), Constants.PIC_CONVERT_PATH + "000.jpg", 480, 640, 4, false),
				Arrays.asList(data.localPath, data.localImagePath, data.width, data.height, data.length, data.isCamera));
		// Runs pending main-looper work before checking that the converter closed.
		idle(0);
		assertTrue(convert.isFinishing());
	}

	@Test
	public void anUpsideDownPictureIsTurnedAndOneFfmpegCannotReadEndsTheWait() throws Exception {
		// EXIF "turn 180°": upright, the left half is blue and the right half red. The second picture is gone.
		File upsideDown = turned(Constants.ROOT_PATH + "c.jpg", image(480, 640, 0xFF0000, 0x0000FF), 3);
		ArrayList<String> paths = new ArrayList<>(Arrays.asList(upsideDown.getPath(), Constants.ROOT_PATH + "gone.jpg"));
		start(ConvertVideoActivity.class, new Intent().putStringArrayListExtra(ConvertVideoActivity.CONVERT, paths));
		ServerRule.waitFor(() -> HorizontalListViewAdapterForConvertVideo.VIDEO_TIME == 2);
		// The missing second file ends the conversion with the copy-failed toast and the progress
		// dialog closed, while the readable picture still counts (VIDEO_TIME 2).
		assertEquals("文件拷贝失败！！！", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		BufferedImage first = ImageIO.read(new File(Constants.PIC_CONVERT_PATH + "000.jpg"));
		// After the 180° turn, the left side at (100,320) is blue and the right side at (380,320)
		// is red.
		assertTrue((first.getRGB(100, 320) & 0xFF) > 0xC0 && (first.getRGB(380, 320) & 0xFF0000) > 0xC00000);
	}

	/** The phone's gallery: every picture in MYZX/DCIM, as the picker asks for them (path, name). */
	public static class Gallery extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Rows are built positionally as path then name, so the projection the picker passes
			// must have exactly those two columns in that order.
			MatrixCursor cursor = new MatrixCursor(projection);
			File[] files = new File(Constants.ROOT_PATH + "DCIM").listFiles();
			// Sorting fixes the grid order: a.jpg comes before b.png, which the item clicks by
			// position rely on.
			Arrays.sort(files);
			for (File f : files) {
				cursor.addRow(new Object[] {f.getPath(), f.getName()});
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports the provider as loaded; the other operations are unused
			// stubs.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Runs the tasks the click posted to the main looper, so their effects can be asserted
		// right away.
		idle(0);
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static Camera camera(VideoRecordActivity a) {
		// The camera is held by the activity's video collector, two reflective hops away.
		return ReflectionHelpers.getField(ReflectionHelpers.getField(a, "videoCollect"), "camera");
	}

	/** Left half one colour, right half another. */
	private static BufferedImage image(int w, int h, int left, int right) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < w * h; i++) {
			// i % w is the column and i / w the row. With w = 640, columns 0–319 get the left
			// colour and 320–639 the right.
			img.setRGB(i % w, i / w, i % w < w / 2 ? left : right);
		}
		return img;
	}

	/** A JPEG whose EXIF orientation is the given one (6: turn 90° clockwise, 3: turn 180°). */
	private static File turned(String path, BufferedImage image, int orientation) throws Exception {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", jpeg);
		// The fixed APP1 segment has one variable byte, the orientation argument.
		byte[] raw = jpeg.toByteArray(), exif = {(byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42,
				0, 0, 0, 8, 0, 1, 1, 0x12, 0, 3, 0, 0, 0, 1, 0, (byte) orientation, 0, 0, 0, 0, 0, 0};
		File f = new File(path);
		f.getParentFile().mkdirs();
		try (OutputStream out = Files.newOutputStream(f.toPath())) {
			// Splits the JPEG after its first two bytes (the start marker) and inserts the segment
			// there, so readers find it before the image data.
			out.write(raw, 0, 2);
			out.write(exif);
			out.write(raw, 2, raw.length - 2);
		}
		return f;
	}

	private static File picture(String path, int w, int h, int rgb) throws Exception {
		File f = new File(path);
		f.getParentFile().mkdirs();
		// The image format is the path's last three letters, e.g. "w.png" gives "png" and
		// "000.jpg" gives "jpg".
		ImageIO.write(image(w, h, rgb, rgb), path.substring(path.length() - 3), f);
		return f;
	}

	private static File video(String path) {
		new File(path).getParentFile().mkdirs();
		// The app's own converter takes ffmpeg arguments joined by '#'. Here it makes one second
		// of solid red 64x64 video from ffmpeg's lavfi source, and a return of 0 is required.
		assertEquals(0, new FFmpegConvert().ConvertVideo("ffmpeg#-y#-f#lavfi#-i#color=c=red:s=64x64:d=1#" + path));
		return new File(path);
	}

	/** The kinds of audio streams in a video, as ffprobe tells them. */
	private static String probe(File video) throws Exception {
		// Lists the codec_type of each audio stream, one per line with no prefix, so a video
		// without audio yields an empty string.
		Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "a", "-show_entries",
				"stream=codec_type", "-of", "csv=p=0", video.getPath()).start();
		return new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
	}

	/** GET (body null: the bytes as ISO-8859-1 text) or POST a JSON body (the UTF-8 answer), through ServerRule's proxy. */
	private static String http(String url, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (body != null) {
			// A body turns the request into a JSON POST; with no body it stays a GET.
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			byte[] bytes = in.readAllBytes();
			// Binary downloads use ISO-8859-1 so each byte survives as one char; JSON answers are
			// decoded as UTF-8.
			return new String(bytes, body == null ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
		}
	}
}
