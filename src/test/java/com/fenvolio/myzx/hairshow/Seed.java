package com.fenvolio.myzx.hairshow;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvolio.myzx.ServerRule;

import org.json.JSONObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/** Plain HTTP to the stand-in server (through the proxy ServerRule sets), as the app's other screens call it. */
final class Seed {
	static final String M = "http://m.beauty.example";

	static JSONObject post(String url, String json) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		try (OutputStream out = c.getOutputStream()) {
			out.write(json.getBytes(StandardCharsets.UTF_8));
		}
		try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
			return new JSONObject(in.useDelimiter("\\A").next());
		}
	}

	/** Posts a hair show as UploadHairShowActivity does; answers its id. */
	static int show(int userId, String video, String thumb, int w, int h, double lon, double lat) throws Exception {
		String body = new JSONObject().put("Description", "作品" + thumb).put("VideoAddr", video).put("ThumbUrl", thumb)
				.put("VideoWidth", w).put("VideoHeight", h).put("VideoSize", 5).put("Longitude", lon)
				.put("Latitude", lat).toString();
		return post(M + "/HairShow/Add/" + userId, body).getInt("Data");
	}

	/** Waits until none of the holder's requests is in flight, then hands their answers to it. */
	static void settle(Object holder) {
		shadowOf(Looper.getMainLooper()).idle();
		Set<?> running = ReflectionHelpers.getField(ReflectionHelpers.getField(
				ReflectionHelpers.getField(holder, "volleyRequest"), "queue"), "mCurrentRequests");
		ServerRule.waitFor(() -> {
			synchronized (running) {
				return running.isEmpty();
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Every text the activity shows, after the next frame is drawn. */
	static String shown(Activity a) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		return texts(a.getWindow().getDecorView());
	}

	private static String texts(View root) {
		StringBuilder b = new StringBuilder();
		if (root.getVisibility() == View.VISIBLE) {
			if (root instanceof TextView) {
				b.append(((TextView) root).getText()).append('\n');
			}
			if (root instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
					b.append(texts(((ViewGroup) root).getChildAt(i)));
				}
			}
		}
		return b.toString();
	}
}
