package com.fenvolio.myzx;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolio.myzx.content.Constants;
import com.fenvolio.myzx.gifview.GifView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A GIF's frames are decoded and played, each for its own delay. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = GifViewTest.PlayerClock.class)
public class GifViewTest {
	private static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF, GREEN = 0xFF00FF00, YELLOW = 0xFFFFFF00;

	/**
	 * Robolectric's SystemClock.sleep only moves the fake clock on, so the player thread would spin; here a
	 * sleeping thread waits until the test has moved the clock that far, and tells when it will wake.
	 */
	@Implements(SystemClock.class)
	public static class PlayerClock extends ShadowPausedSystemClock {
		static volatile long wakeAt;

		@Implementation
		protected static void sleep(long millis) {
			long until = SystemClock.uptimeMillis() + millis;
			wakeAt = until;
			while (SystemClock.uptimeMillis() < until) {
				try {
					Thread.sleep(2);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	@Test
	public void framesPlayWithTheirDelays() throws Exception {
		GifView view = laidOut();
		// A frame without a delay keeps the one before; the first frame then shows for 100 ms.
		view.setGifImage(gif(new int[] {RED, BLUE}, new int[] {0, 50}));
		played(view, RED, 100);
		idle(99);
		assertEquals(RED, pixel(view));
		idle(1);
		played(view, BLUE, 500);
		idle(500);
		played(view, RED, 500);

		// Another GIF from a file takes its place and plays with its own delays.
		File file = new File(Constants.GIF_TEMP_PATH + "b.gif");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), gif(new int[] {GREEN, YELLOW}, new int[] {30, 10}));
		view.setGifImagePath(file.getPath());
		ServerRule.waitFor(() -> pixel(view) == GREEN);
		idle(500);
		played(view, GREEN, 300);
		idle(300);
		played(view, YELLOW, 100);

		stop(view);
	}

	@Test
	public void aNewImageStillComingKeepsThePlayerWaiting() throws Exception {
		GifView view = laidOut();
		view.setGifImage(gif(new int[] {RED, BLUE}, new int[] {10, 10}));
		played(view, RED, 100);
		// The next GIF comes over a slow stream: the player wakes before its first frame.
		PipedOutputStream out = new PipedOutputStream();
		view.setGifImage(new PipedInputStream(out, 1 << 16));
		idle(100);
		ServerRule.waitFor(() -> PlayerClock.wakeAt > SystemClock.uptimeMillis());
		out.write(gif(new int[] {GREEN, YELLOW}, new int[] {30, 10}));
		out.close();
		((Thread) ReflectionHelpers.getField(view, "gifDecoder")).join(5000);
		idle(10);
		played(view, GREEN, 300);
		idle(300);
		played(view, YELLOW, 100);
		stop(view);
	}

	@Test
	public void oneWaitingPlayerPlaysAndNoneOnceTheViewIsOffTheScreen() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		GifView view = new GifView(a);
		view.setGifImageType(GifView.GifImageType.WAIT_FINISH);
		a.setContentView(view);
		for (int colour : new int[] {RED, GREEN}) {
			view.setGifImage(gif(new int[] {colour, BLUE}, new int[] {10, 10}));
			((Thread) ReflectionHelpers.getField(view, "gifDecoder")).join(5000);
		}
		idle(100);
		ServerRule.waitFor(() -> players() == 1);
		((ViewGroup) view.getParent()).removeView(view);
		idle(100);
		ServerRule.waitFor(() -> players() == 0);
		a.setContentView(view);
		ServerRule.waitFor(() -> players() == 1);
		((ViewGroup) view.getParent()).removeView(view);
		idle(100);
		ServerRule.waitFor(() -> players() == 0);
	}

	/** An 8×8 view laid out off the screen, its player not yet asleep. */
	private static GifView laidOut() {
		GifView view = new GifView(RuntimeEnvironment.getApplication());
		view.measure(View.MeasureSpec.makeMeasureSpec(8, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(8, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 8, 8);
		PlayerClock.wakeAt = 0;
		return view;
	}

	/** Stops the player thread and waits for it to end. */
	private static void stop(GifView view) throws InterruptedException {
		ReflectionHelpers.setField(view, "isRun", false);
		idle(100);
		((Thread) ReflectionHelpers.getField(view, "drawThread")).join(5000);
	}

	private static long players() {
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getClass().getName().endsWith("GifView$DrawThread")).count();
	}

	/** Waits until the player sleeps, then checks the frame it shows and how long it sleeps. */
	private static void played(View view, int colour, long delay) {
		ServerRule.waitFor(() -> PlayerClock.wakeAt > SystemClock.uptimeMillis());
		assertEquals(delay, PlayerClock.wakeAt - SystemClock.uptimeMillis());
		assertEquals(colour, pixel(view));
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static int pixel(View view) {
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap.getPixel(4, 4);
	}

	/** An 8x8 animated GIF: one solid colour per frame, each with its delay in 1/100 s. */
	private static byte[] gif(int[] colours, int[] delays) throws Exception {
		ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageOutputStream stream = ImageIO.createImageOutputStream(out);
		writer.setOutput(stream);
		writer.prepareWriteSequence(null);
		for (int i = 0; i < colours.length; i++) {
			BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
			for (int p = 0; p < 64; p++) {
				image.setRGB(p % 8, p / 8, colours[i]);
			}
			IIOMetadata meta = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), null);
			IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree("javax_imageio_gif_image_1.0");
			((IIOMetadataNode) root.getElementsByTagName("GraphicControlExtension").item(0))
					.setAttribute("delayTime", String.valueOf(delays[i]));
			meta.setFromTree("javax_imageio_gif_image_1.0", root);
			writer.writeToSequence(new IIOImage(image, null, meta), null);
		}
		writer.endWriteSequence();
		stream.close();
		return out.toByteArray();
	}
}
