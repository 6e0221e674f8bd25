/*
 * Shows the forum web page in the shared web tab and maps each recognised forum link to its own
 * screen, passing the link as the URL extra. The first matching check wins, so a link that fits
 * more than one rule goes to the earliest one. A forum home link instead switches the main pager
 * to item 1. Unmatched links fall back to the base client's routing.
 */
package com.fenvolio.myzx.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.fenvolio.myzx.R;
import com.fenvolio.myzx.content.WebPageJumpStrategy;
import com.fenvolio.myzx.ui.activity.EssayDetailActivity;
import com.fenvolio.myzx.ui.activity.GroupCreateActivity;
import com.fenvolio.myzx.ui.activity.GroupIndexActivity;
import com.fenvolio.myzx.ui.activity.GroupMessageActivity;
import com.fenvolio.myzx.ui.activity.GroupSearchActivity;
import com.fenvolio.myzx.ui.activity.GroupUserIndexActivity;
import com.fenvolio.myzx.ui.activity.MainActivity;
import com.fenvolio.myzx.ui.activity.WebActivity;
import com.umeng.analytics.MobclickAgent;

public class BBSFragment extends BaseFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        titleBar.setLeftIcon(R.drawable.bj);
        // Only the address is set here; BaseFragment.init() loads it once the tab has been asked
        // for and resumed.
        url = "http://m.q.beauty.example/";
        webLayout.setWebClient(new BaseWebChromeClient(), new MyWebViewClient());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("BBSFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("BBSFragment");
    }

    private class MyWebViewClient extends BaseWebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlStr) {
            // Each handled branch sets true so the WebView does not also load the link in place.
            boolean bRet;
            // Casts the host to MainActivity, so this fragment works only inside it; the pager
            // switches tabs instead of loading the link here.
            if (WebPageJumpStrategy.isBBS(urlStr)) {
               ((MainActivity)getActivity()).showCurrentItem(1);
                bRet = true;
            } else if (WebPageJumpStrategy.LoginReturn(urlStr)) {
                // Login return links open a general WebActivity with plain startActivity, so no
                // page reload follows when it closes, unlike the account screens started for a
                // result.
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("URL", urlStr);
                startActivity(intent);
                bRet = true;
            } else  if (WebPageJumpStrategy.isEssayDetail(urlStr)){
                // From here on, each branch opens a dedicated activity and hands over the tapped
                // link under the URL extra.
                Intent mIntent = new Intent(getActivity(), EssayDetailActivity.class);
                mIntent.putExtra("URL", urlStr);
                startActivity(mIntent);
                bRet = true;
            } else if (WebPageJumpStrategy.isGroupIndex(urlStr)) {
                Intent mIntent = new Intent(getActivity(), GroupIndexActivity.class);
                mIntent.putExtra("URL", urlStr);
                startActivity(mIntent);
                bRet = true;
            } else if (WebPageJumpStrategy.isBBSGroupSearch(urlStr)) {
                Intent mIntent = new Intent(getActivity(), GroupSearchActivity.class);
                mIntent.putExtra("URL", urlStr);
                startActivity(mIntent);
                bRet = true;
            } else if (WebPageJumpStrategy.isBBSGroupCreate(urlStr)) {
                Intent mIntent = new Intent(getActivity(), GroupCreateActivity.class);
                mIntent.putExtra("URL", urlStr);
                startActivity(mIntent);
                bRet = true;
            } else if (WebPageJumpStrategy.isHomeMessage(urlStr)) {
                Intent mIntent = new Intent(getActivity(), GroupMessageActivity.class);
                mIntent.putExtra("URL", urlStr);
                startActivity(mIntent);
                bRet = true;
            } else if (WebPageJumpStrategy.isBBSUserIndex(urlStr)) {
                Intent mIntent = new Intent(getActivity(), GroupUserIndexActivity.class);
                mIntent.putExtra("URL", urlStr);
                startActivity(mIntent);
                bRet = true;
            }  else {
                // Unmatched links go to BaseWebViewClient, which loads login pages in place,
                // downloads files, drops /Raw/ links or opens a new WebActivity.
                bRet = super.shouldOverrideUrlLoading(view, urlStr);
            }
            return bRet;
        }
    }
}
