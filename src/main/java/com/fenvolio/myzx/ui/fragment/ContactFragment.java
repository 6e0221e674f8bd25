/*
 * Shows the contact page in the fragment's web layout and intercepts its links: loading the
 * contact page itself switches MainActivity to item 2, and tel: links open the system dialer with
 * the number prefilled.
 */
package com.fenvolio.myzx.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.fenvolio.myzx.ui.activity.MainActivity;

public class ContactFragment extends BaseFragment
{
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		url = "http://m.beauty.example/Home/Contact";
		webLayout.setWebClient(new BaseWebChromeClient(), new MyWebViewClient());
		webLayout.startUrl(url);
	}

	private class MyWebViewClient extends BaseWebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String urlStr)
		{
			if (urlStr.equals("http://m.beauty.example/Home/Contact"))
			{
				((MainActivity) getActivity()).showCurrentItem(2);
			}
			else if (urlStr.startsWith("tel:"))
			{
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(urlStr)));
			}
			else
			{
				return super.shouldOverrideUrlLoading(view, urlStr);
			}
			
			// Returning true tells the WebView the link was handled here, so it does not load it
			// itself.
			return true;
		}
	}
}
