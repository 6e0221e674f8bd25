/*
 * Wraps a pull-to-refresh WebView and a loading overlay, inflated from one layout and added as a
 * child of this frame. startUrl remembers the URL, loads it and shows the overlay with its frame
 * animation, and stopLoading hides the overlay again. The layout registers itself as the refresh
 * listener. A pull either reloads the page or, when the web view shows one of the error pages,
 * loads the remembered URL again.
 */
package com.fenvolio.myzx.ui.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.fenvolio.myzx.R;
import com.fenvolio.myzx.content.ServerContent;
import com.fenvolio.myzx.util.NetUtils;

public class MyWebViewLayout extends FrameLayout implements OnRefreshListener {

	private PullToRefreshLayout refreshView;
	private PullableWebView webView;

	private FrameLayout loadingLayout;
	private FrameLayout refreshLayout;
	private AnimationDrawable animationDrawable;
	/**
	 * Last URL passed to startUrl; onRefresh loads it again when the web view sits on an error
	 * page.
	 */
	private String mUrl;

	public MyWebViewLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public MyWebViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public MyWebViewLayout(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		View view = View.inflate(context, R.layout.refresh_webview, null);
		loadingLayout = (FrameLayout) view
				.findViewById(R.id.loading_layout);
		refreshLayout = (FrameLayout) view
				.findViewById(R.id.refresh_layout);
		refreshView = (PullToRefreshLayout) view
				.findViewById(R.id.refresh_view);
		refreshView.setOnRefreshListener(this);
		webView = (PullableWebView) view.findViewById(R.id.webview);

		ImageView img = (ImageView) view.findViewById(R.id.loading_img);
		// The loading_round resource is used as the image background so it can be read back and
		// cast to AnimationDrawable for start and stop.
		img.setBackgroundResource(R.anim.loading_round);
		animationDrawable = (AnimationDrawable) img.getBackground();
		addView(view);
	}

	/**
	 * Registers an outside listener on the pull layout; initView has already registered this
	 * layout there.
	 */
	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshView.setOnRefreshListener(listener);
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		if (NetUtils.getInstance().checkNetWork()) {
			// getUrl never returns null here, since PullableWebView turns a missing URL into a
			// string. Reloading an error page would only show it again, so the remembered URL is
			// loaded instead.
			if (getUrl().equals(ServerContent.URL_ERROR)
					|| getUrl()
					.equals(ServerContent.URL_ERROR_BLACK)) {
				webView.loadUrl(mUrl);
			} else {
				webView.reload();
			}
		} else {
			MyToast.getInstance().showText("没有网络连接",
					Toast.LENGTH_SHORT);
		}
		// The pull is ended on every path, with or without network, right after the load is
		// started rather than when it completes.
		if  (pullToRefreshLayout != null) {
			pullToRefreshLayout.refreshFinish(0);
		}
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Loading more is not supported; the pull is ended at once.
		pullToRefreshLayout.refreshFinish(0);
	}

	public void loadUrl(String url) {
		webView.loadUrl(url);
	}

	public void startUrl(String url) {
		this.mUrl = url;
		loadUrl(mUrl);
		startLoading();
	}

	public String getUrl() {
		return webView.getUrl();
	}

	public void startLoading() {
		loadingLayout.setVisibility(View.VISIBLE);
		refreshLayout.setVisibility(View.INVISIBLE);
		// The handler is bound to the calling thread's looper, so this must run on a thread that
		// has one, normally the UI thread. The frames start 50 ms after the overlay is made
		// visible.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				animationDrawable.start();
			}
		}, 50);
	}

	public void stopLoading() {
		// If the frame animation has not started, for example when stopLoading follows
		// startLoading within the 50 ms delay, the overlay is hidden at once.
		if (!animationDrawable.isRunning()) {
			refreshLayout.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
		} else {
			Animation alpha_out = AnimationUtils.loadAnimation(getContext(),
					R.anim.alpha_out_loading);
			alpha_out.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					MyWebViewLayout.this.loadingLayout.setVisibility(View.GONE);
					animationDrawable.stop();
				}
			});
			// The content is shown under the overlay right away while it fades; the overlay is
			// hidden and the frames are stopped only when the fade ends.
			refreshLayout.setVisibility(View.VISIBLE);
			loadingLayout.startAnimation(alpha_out);
		}
	}

	public void setCanPullDown(boolean canPullDown) {
		webView.setCanPullDown(canPullDown);
	}

	public void setCanPullUp(boolean canPullUp) {
		webView.setCanPullUp(canPullUp);
	}

	public WebView getWebView() {
		return webView;
	}

	public PullToRefreshLayout getRefreshLayout() {
		return refreshView;
	}

	public void setWebClient(WebChromeClient chromeClient,
			WebViewClient viewClient) {
		if (chromeClient != null) {
			webView.setWebChromeClient(chromeClient);
		}
		if (viewClient != null) {
			webView.setWebViewClient(viewClient);
		}

	}

	/**
	 * Takes the new connection state; without a connection pages come only from the cache, the
	 * same choice the web view constructor makes at start.
	 */
	public void onNetChanged(boolean isConn) {
		if (isConn) {
			webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
		}
	}

}
