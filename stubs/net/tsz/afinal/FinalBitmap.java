// Stand-in for the afinal image loader (net.tsz.afinal.FinalBitmap) in the form this app calls it.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Shows a placeholder at once, loads the http(s) or file picture on a worker thread, scales it
 * down to about the view's size and sets it on the main thread (an ImageView's bitmap, another
 * view's background). When the view's tag is a View (a loading indicator), that view is hidden once
 * the load has ended.
 */
public class FinalBitmap {
	private static final int MAX_SIDE = 1024;
	private static FinalBitmap sInstance;

	private final Context mContext;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private static final ExecutorService LOADER = Executors.newFixedThreadPool(3, new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "FinalBitmap");
			thread.setDaemon(true);
			return thread;
		}
	});
	/** The last uri asked for each view, so a recycled view only shows its newest picture. */
	private final Map<View, String> mWanted = Collections.synchronizedMap(new WeakHashMap<View, String>());
	private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, 32L * 1024 * 1024)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	private FinalBitmap(Context context) {
		mContext = context;
	}

	public static synchronized FinalBitmap create(Context context) {
		Context app = context.getApplicationContext();
		if (sInstance == null || sInstance.mContext != app) {
			sInstance = new FinalBitmap(app);
		}
		return sInstance;
	}

	public void display(View view, String uri) {
		load(view, uri, null);
	}

	/** loadingColor is a colour such as "#898992" shown until the picture is there. */
	public void display(ImageView view, String uri, String loadingColor) {
		Drawable loading = null;
		if (loadingColor != null) {
			try {
				loading = new ColorDrawable(Color.parseColor(loadingColor));
			} catch (IllegalArgumentException e) {
				loading = null;
			}
		}
		load(view, uri, loading);
	}

	public void display(ImageView view, String uri, int loadingDrawableId) {
		load(view, uri, mContext.getResources().getDrawable(loadingDrawableId));
	}

	private void load(final View view, final String uri, Drawable loading) {
		if (view == null) {
			return;
		}
		mWanted.put(view, uri == null ? "" : uri);
		if (loading != null) {
			show(view, loading);
		}
		if (uri == null || uri.length() == 0) {
			loadEnded(view);
			return;
		}
		Bitmap cached = mCache.get(uri);
		if (cached != null) {
			show(view, new BitmapDrawable(mContext.getResources(), cached));
			loadEnded(view);
			return;
		}
		final int width = view.getWidth();
		final int height = view.getHeight();
		LOADER.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = decode(uri, width, height);
				if (bitmap != null) {
					mCache.put(uri, bitmap);
				}
				mMainHandler.post(new Runnable() {
					public void run() {
						if (!uri.equals(mWanted.get(view))) {
							return;
						}
						if (bitmap != null) {
							show(view, new BitmapDrawable(mContext.getResources(), bitmap));
						}
						loadEnded(view);
					}
				});
			}
		});
	}

	private static void show(View view, Drawable drawable) {
		if (view instanceof ImageView) {
			if (drawable instanceof BitmapDrawable) {
				((ImageView) view).setImageBitmap(((BitmapDrawable) drawable).getBitmap());
			} else {
				((ImageView) view).setImageDrawable(drawable);
			}
		} else {
			view.setBackgroundDrawable(drawable);
		}
	}

	private static void loadEnded(View view) {
		if (view.getTag() instanceof View) {
			((View) view.getTag()).setVisibility(View.GONE);
		}
	}

	/** Reads and decodes the picture, sampled down to about reqWidth x reqHeight; null on failure. */
	private static Bitmap decode(String uri, int reqWidth, int reqHeight) {
		byte[] data;
		try {
			data = read(uri);
		} catch (IOException e) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int wantWidth = reqWidth > 0 ? Math.min(reqWidth, MAX_SIDE) : MAX_SIDE;
		int wantHeight = reqHeight > 0 ? Math.min(reqHeight, MAX_SIDE) : MAX_SIDE;
		int sample = 1;
		while (options.outWidth / (sample * 2) >= wantWidth
				&& options.outHeight / (sample * 2) >= wantHeight) {
			sample *= 2;
		}
		while (Math.max(options.outWidth, options.outHeight) / sample > 2 * MAX_SIDE) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	private static byte[] read(String uri) throws IOException {
		InputStream in;
		HttpURLConnection connection = null;
		if (uri.startsWith("http://") || uri.startsWith("https://")) {
			connection = (HttpURLConnection) new URL(uri).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			int status = connection.getResponseCode();
			if (status / 100 != 2) {
				connection.disconnect();
				throw new IOException("HTTP " + status + " for " + uri);
			}
			in = connection.getInputStream();
		} else {
			in = new FileInputStream(uri.startsWith("file://") ? uri.substring(7) : uri);
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
