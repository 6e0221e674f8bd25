/*
 * Loads the product listing in the fragment's web layout and routes link taps. The listing URL,
 * with or without a trailing slash, selects item 1 of MainActivity; links accepted by
 * WebPageJumpStrategy.OrderConfirmOne open in WebFirstLevelActivity; everything else is left to
 * BaseWebViewClient.
 */
package com.fenvolio.myzx.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.fenvolio.myzx.R;
import com.fenvolio.myzx.content.WebPageJumpStrategy;
import com.fenvolio.myzx.ui.activity.MainActivity;
import com.fenvolio.myzx.ui.activity.WebFirstLevelActivity;

public class MallFragment extends BaseFragment
{
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		url = "http://m.m.beauty.example/Product";
		webLayout.setWebClient(new BaseWebChromeClient(), new MyWebViewClient());
		webLayout.startUrl(url);
	}

	private class MyWebViewClient extends BaseWebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String urlStr)
		{
			if (urlStr.equals("http://m.m.beauty.example/Product")
					|| urlStr.equals("http://m.m.beauty.example/Product/"))
			{
				((MainActivity) getActivity()).showCurrentItem(1);
			}
			else if (WebPageJumpStrategy.OrderConfirmOne(urlStr))
			{
				Intent intent = new Intent(getActivity(), WebFirstLevelActivity.class);
				// The target URL travels under the "URL" extra, and the slide-in animation is
				// applied right after startActivity so it governs this transition.
				intent.putExtra("URL", urlStr);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_out);
			}
			else
			{
				return super.shouldOverrideUrlLoading(view, urlStr);
			}

			return true;
		}
	}
}
