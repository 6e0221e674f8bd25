/*
 * Shows the account web page in the shared web tab and routes taps inside it. The account page
 * reloads only when it is reached from a login page, and the avatar-upload link opens a photo
 * picker. Other recognised links open dedicated screens. Activity results pass first through the
 * base reload rule and then to the avatar uploader, whose cache is cleared when the fragment is
 * destroyed.
 */
package com.fenvolio.myzx.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.fenvolio.myzx.R;
import com.fenvolio.myzx.content.Constants;
import com.fenvolio.myzx.content.WebPageJumpStrategy;
import com.fenvolio.myzx.ui.activity.HairShowListActivity;
import com.fenvolio.myzx.ui.activity.WebActivity;
import com.fenvolio.myzx.ui.activity.WebFirstLevelActivity;
import com.fenvolio.myzx.util.UploadAvatar;
import com.umeng.analytics.MobclickAgent;

public class AccountFragment extends BaseFragment {
    private UploadAvatar mUploadAvatar;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        titleBar.setLeftIcon(R.drawable.bj);
        // Built after the base setup, so webLayout, which onCreateView assigns, is already
        // non-null here; this same instance later handles results and clears the cache.
        mUploadAvatar = new UploadAvatar(getActivity(), this, webLayout);
        // Only the address is set here; BaseFragment.init() loads it later and needs it to be
        // non-empty.
        url = "http://m.u.beauty.example/Account";
        webLayout.setWebClient(new BaseWebChromeClient(), new MyWebViewClient());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the uploader after the base class has reloaded the page for an OK
        // ACTIVITY_BACK_UPDATE result.
        mUploadAvatar.handleResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        mUploadAvatar.clearCache();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AccountFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AccountFragment");
    }

    private class MyWebViewClient extends BaseWebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlStr) {
            // Starts true so each handled branch keeps the WebView from loading the link itself.
            boolean bRet = true;
            if (urlStr.equals("http://m.u.beauty.example/Account")) {
                // Only a move from one of the two login pages reloads the account page in place;
                // any other request for it is dropped, leaving the current page shown.
                if (view.getUrl().equals("http://m.u.beauty.example/Login?ReturnUrl=%2fAccount") || view.getUrl().equals("http://m.u.beauty.example/Login")) {
                    view.loadUrl(urlStr);
                }
            } else if (urlStr.endsWith("Raw/UploadAvator")) {
                // This is matched before the base client's rule that drops every /Raw/ link, which
                // would otherwise swallow this upload request.
                mUploadAvatar.showSelectPhotoDialog();
            } else if (WebPageJumpStrategy.AddressManager(urlStr)) {
                Intent intent = new Intent(getActivity(), WebFirstLevelActivity.class);
                intent.putExtra("URL", urlStr);
                startActivity(intent);
            } else if (WebPageJumpStrategy.isAccountSet(urlStr) || WebPageJumpStrategy.isForgetPwd(urlStr) || WebPageJumpStrategy.isAccountOrder(urlStr) ||
                    WebPageJumpStrategy.isVIPIndex(urlStr) || WebPageJumpStrategy.isRegister(urlStr)) {
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("URL", urlStr);
                // Started for a result so that returning RESULT_OK reloads this page through
                // BaseFragment.onActivityResult.
                startActivityForResult(intent, Constants.ACTIVITY_BACK_UPDATE);
            } else if (WebPageJumpStrategy.isHairShowList(urlStr) || WebPageJumpStrategy.isHairShowTable(urlStr)) {
                Intent hairShowListIntent = new Intent(getActivity(), HairShowListActivity.class);
                hairShowListIntent.putExtra("URL", urlStr);
                startActivity(hairShowListIntent);
            } else {
                // Unmatched links fall back to the shared routing in BaseWebViewClient.
                bRet = super.shouldOverrideUrlLoading(view, urlStr);
            }
            return bRet;
        }
    }
}
