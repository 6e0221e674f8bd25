/*
 * Shows the user index page as a web tab. A link back to that same page, in any letter case,
 * switches the main pager to item 2 instead of loading. Every other link goes through the base
 * client's routing.
 */
package com.fenvolio.myzx.ui.fragment;

import android.os.Bundle;
import android.webkit.WebView;

import com.fenvolio.myzx.ui.activity.MainActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * <品牌>
 */
public class BrandFragment extends BaseFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        url = "http://m.q.beauty.example/User/Index";
        webLayout.setWebClient(new BaseWebChromeClient(), new MyWebViewClient());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("BrandFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("BrandFragment");
    }

    private class MyWebViewClient extends BaseWebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlStr) {
            boolean bRet;
            // Requires the host to be MainActivity; returning true stops the WebView from
            // reloading the page here.
            if (urlStr.equalsIgnoreCase("http://m.q.beauty.example/User/Index")) {
                ((MainActivity)getActivity()).showCurrentItem(2);
                bRet = true;
            }
            else {
                bRet = super.shouldOverrideUrlLoading(view, urlStr);
            }
            return bRet;
        }
    }
}
