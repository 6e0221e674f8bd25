/*
 * Starts the app from the launch intent the package manager resolves, so the test follows whatever
 * launcher activity the manifest declares rather than naming one. It then draws the settled first
 * screen into a PNG and walks the view tree to print the texts. Nothing is asserted, so a run
 * passes unless startup throws. The qualifiers fix a 360 by 640 dp xhdpi screen, which sets the
 * picture's size.
 */
package com.fenvolio.myzx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does (the manifest's application, then its launcher activity),
 * writes a picture of the first screen to target/screen.png and prints the texts it shows.
 * Run: mvn -B test -Dtest=StartApp (the plain test command leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Null if the manifest declares no launcher activity; the next line would then throw.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(main, launch).setup().get();
		// Lets posted startup work run, so the picture shows the settled first screen.
		shadowOf(android.os.Looper.getMainLooper()).idle();

		View root = activity.getWindow().getDecorView();
		// Sized from the laid-out decor view, so the whole window is drawn.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(app.getClass().getName() + " started " + main.getName() + "; picture: " + png.getAbsolutePath());
		printTexts(root);
	}

	private static void printTexts(View view) {
		// A view that is not visible is skipped together with all its children, so only texts on
		// screen are printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out; the output follows the view tree depth first.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  text: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
