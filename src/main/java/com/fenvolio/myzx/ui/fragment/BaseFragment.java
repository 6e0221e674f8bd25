/*
 * Hosts one web page inside a title bar and drives it for its subclasses. Each subclass sets url
 * and its web clients, and init() loads the page once, either immediately or on the next resume.
 * Pages call back through a JavaScript bridge whose calls are posted as messages to a Handler and
 * dispatched in onHandlerBack, which answers the page, shares, opens screens or updates the title
 * bar. A network listener swaps the error page for url when the connection returns. On the home
 * page the title bar's left button starts a one-shot location request.
 */
package com.fenvolio.myzx.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.fenvolio.myzx.R;
import com.fenvolio.myzx.content.Constants;
import com.fenvolio.myzx.content.WebPageJumpStrategy;
import com.fenvolio.myzx.hairshow.HairShowActivity;
import com.fenvolio.myzx.http.APKManager;
import com.fenvolio.myzx.json.Body;
import com.fenvolio.myzx.receiver.NetChangedReceiver;
import com.fenvolio.myzx.ui.activity.PublishedActivity;
import com.fenvolio.myzx.ui.activity.ShowPictureAvtivity;
import com.fenvolio.myzx.ui.activity.WebActivity;
import com.fenvolio.myzx.ui.view.HeaderTitleLayout;
import com.fenvolio.myzx.ui.view.MyToast;
import com.fenvolio.myzx.ui.view.MyWebViewLayout;
import com.fenvolio.myzx.util.SPHelper;
import com.fenvolio.myzx.util.SendShare;
import com.fenvolio.myzx.util.StringUtils;
import com.fenvolio.myzx.util.Util;
import com.google.gson.Gson;
import com.dalrira.mobile.meipinjie.MYZXApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseFragment extends Fragment {
    /**
     * Message codes sent by the page through InJavaScript.sendTo and dispatched in onHandlerBack;
     * the version and device-id replies reuse the same numbers, 5 and 6, as page callback codes.
     */
    protected static final int CHANGE_TITLE = 1;
    protected static final int SET_VERSION = 5;
    protected static final int GET_DEVICE_ID = 6;
    protected static final int SHARE = 9;
    protected static final int LOACATION_CALLBACK = 10;
    protected static final int USER_ID = 12;
    protected static final int LOACATION_CITY = 31;
    protected static final int SHOW_PICTURE = 20;
    protected static final int ADD_ESSAY = 21;
    protected HeaderTitleLayout titleBar;
    protected MyWebViewLayout webLayout;
    /**
     * Page address set by each subclass in onActivityCreated; while it is empty, init() loads
     * nothing.
     */
    protected String url;
    /**
     * True once the url has been handed to the web layout, so init() never loads it twice.
     */
    protected boolean isInit;
    /**
     * Records that init() was requested, so a request made before url or the view was ready is
     * retried in onResume.
     */
    private boolean isAsked;
    private NetChangedReceiver mNetChangedReceiver;
    //定位的数据
    protected String mLocation;

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Every activity started through this fragment slides in from the right while the current
        // screen fades out.
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_out);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_out);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.fragment_center, null);
        titleBar = (HeaderTitleLayout) view.findViewById(R.id.title_bar);
        webLayout = (MyWebViewLayout) view.findViewById(R.id.web_layout);
        // Exposes InJavaScript to page scripts under the same name; this bridge is how pages reach
        // onJsBack.
        webLayout.getWebView().addJavascriptInterface(new InJavaScript(), "InJavaScript");
        webLayout.getWebView().setOnKeyListener(null);
        titleBar.setWebView(webLayout.getWebView());
        titleBar.setLayout(webLayout.getRefreshLayout());
        return view;
    }

    /**
     * Safe to call repeatedly: it loads url at most once, and only when url is non-empty and the
     * view exists. Otherwise it just marks the request so onResume calls it again.
     */
    public void init() {
        isAsked = true;
        if (!isInit && StringUtils.isNotEmpty(url) && webLayout != null) {
            webLayout.startUrl(url);
            isInit = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // a tab shown before the pager had built it (MainActivity started with "PageNo") loads now
        if (isAsked) {
            init();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A receiver is created per fragment and unregistered in onDestroy.
        mNetChangedReceiver = new NetChangedReceiver();
        mNetChangedReceiver.setOnNetChangedListener(getActivity(), new NetChangedReceiver.OnNetChangedListener() {
            @Override
            public void onNetConnected(boolean connected) {
                if (webLayout != null) {
                    webLayout.onNetChanged(connected);
                }
                // After reconnection, a page that fell back to the local error page (see
                // BaseWebViewClient.onReceivedError) is replaced by the fragment's own url, not by
                // the page that failed.
                if (connected && webLayout != null && StringUtils.isNotEmpty(url) &&
                        webLayout.getUrl().equals("file:///android_asset/error_page.html")) {
                    webLayout.loadUrl(url);
                }
            }
        });
        titleBar.setLeftOnClickListener(new View.OnClickListener() {
            String data = null;

            @Override
            public void onClick(View v) {
                // Only the home page tab uses the left button: it shows the last city the page
                // supplied, then asks the location client for a fresh fix.
                if (!StringUtils.isEmpty(url) && url.equals("http://m.beauty.example/")) {
                    titleBar.setLocation(mLocation);
                    // A new client is built on each tap; onReceiveLocation stops it after the
                    // first fix, and onDestroy stops the latest one.
                    mLocationClient = new LocationClient(MYZXApplication.getInstance().getContext());
                    mLocationClient.registerLocationListener(mMyLocationListener);
                    LocationClientOption option = new LocationClientOption();
                    // Battery-saving mode with address lookup enabled, so the result can carry a
                    // city; coordinates use the bd09ll type.
                    option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
                    option.setIsNeedAddress(true);
                    option.setAddrType("all");
                    option.setCoorType("bd09ll");
                    option.setProdName("MYZX");
                    mLocationClient.setLocOption(option);
                    mLocationClient.start();
                    // The explicit request is sent only when the client reports that it has
                    // started.
                    if (mLocationClient != null && mLocationClient.isStarted()) {
                        mLocationClient.requestLocation();
                    }
                }
            }
        });
        titleBar.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtils.isEmpty(url)) {
                    // Home page only: the right button opens the video search page. startActivity
                    // is called on the activity here, so the slide transition is applied by hand.
                    if (url.equals("http://m.beauty.example/")) {
                        Intent intent = new Intent(getActivity(), WebActivity.class);
                        intent.putExtra("URL", "http://m.beauty.example/video/search");
                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_out);
                    } else  if (url.equals("http://m.m.beauty.example/Product") || url.equals("http://m.beauty.example/Home/Contact") ||
                            url.equals("http://m.u.beauty.example/Account") || url.equalsIgnoreCase("http://m.q.beauty.example/")) {

                    } else if (url.equalsIgnoreCase("http://m.q.beauty.example/User/Index")) {

                    }
                }
            }
        });
    }


    private String address;

    private LocationClient mLocationClient;
    private BDLocationListener mMyLocationListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Stopped on the first callback, so each tap gives at most one update.
            mLocationClient.stop();
            if (location != null) {
                StringBuilder sb = new StringBuilder();
                if (StringUtils.isNotEmpty(location.getCity())) {
                    sb.append(location.getCity());
                }
                if (sb.length() > 0) {
                    // Drops the last character of the city name before showing it, e.g. a
                    // four-character name is shown as its first three; the length check keeps this
                    // from running on an empty builder.
                    address = sb.deleteCharAt(sb.length() - 1).toString();
                    titleBar.setLocation(address);
                    Toast.makeText(getActivity(), "已定位到" + address + "！", Toast.LENGTH_SHORT).show();
                }
            }
        }

    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result for ACTIVITY_BACK_UPDATE reloads the page; subclasses handle any other
        // codes.
        switch (requestCode) {
            case Constants.ACTIVITY_BACK_UPDATE:
                if (resultCode == Activity.RESULT_OK) {
                    webLayout.getWebView().reload();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Either may be null if the fragment is destroyed before onActivityCreated or before any
        // location tap.
        if (mNetChangedReceiver != null) {
            mNetChangedReceiver.unRegisterSelf(getActivity());
        }
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        super.onDestroy();
    }

    /**
     * Bridge object exposed to page scripts; sendTo is invoked on a WebView background thread, so
     * it only forwards the call.
     */
    public class InJavaScript {
        @JavascriptInterface
        public void sendTo(int what, String msg) {
            onJsBack(what, msg);
        }
    }

    /**
     * Wraps the code and text in a Message for mHandler, which moves the work onto the Handler's
     * thread (the one that created the fragment), where views may be touched.
     */
    protected void onJsBack(int what, String msg) {
        if (mHandler != null) {
            Message message = mHandler.obtainMessage();
            message.what = what;
            message.obj = msg;
            mHandler.sendMessage(message);
        }
    }

    protected Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            onHandlerBack(msg);
        }
    };

    /**
     * Does nothing until onCreateView has set webLayout, and it ignores codes without a case.
     */
    protected void onHandlerBack(Message msg) {
        if (webLayout != null) {
            switch (msg.what) {
                case SET_VERSION:
                    // Answers the page by running its callback 5 with the app version as a quoted
                    // string argument.
                    webLayout.loadUrl("javascript:$.Raw.CallBack(5,'" + Util.getVersion() + "')");
                    break;
                case SHARE:
                    Gson gson = new Gson();
                    // Parses the text as JSON into a share body and passes its four fields to
                    // SendShare; a null parse result skips sharing.
                    Body.Share share = gson.fromJson(String.valueOf(msg.obj), Body.Share.class);
                    if (share != null) {
                        SendShare.send(getActivity(), share.t, share.d, share.p, share.u);
                    }
                    break;
                case GET_DEVICE_ID:
                    webLayout.loadUrl("javascript:$.Raw.CallBack(6,'" + SPHelper.getString(getActivity(), "ONLY_ID", "") + "')");
                    break;
                case CHANGE_TITLE:
                    if (titleBar != null) {
                        titleBar.changeFromCommand(String.valueOf(msg.obj));
                    }
                    break;
                case SHOW_PICTURE:
                    if (StringUtils.isNotEmpty(String.valueOf(msg.obj))) {
                        Intent mIntent = new Intent(getActivity(), ShowPictureAvtivity.class);
                        mIntent.putExtra("PICS_JSON", String.valueOf(msg.obj));
                        // super.startActivity bypasses this class's override, so the zoom
                        // transition is used in place of the slide.
                        super.startActivity(mIntent);
                        getActivity().overridePendingTransition(R.anim.zoom_in, R.anim.alpha_out);
                    }
                    break;
                case ADD_ESSAY: {
                    if (StringUtils.isNotEmpty(String.valueOf(msg.obj))) {
                        try {
                            JSONObject jsonObject = new JSONObject(String.valueOf(msg.obj));
                            // Expects JSON with a numeric userid. A value above 0 is saved and
                            // opens the publish screen for a result, so an OK return reloads the
                            // page; a value of 0 or less shows a login prompt. Bad JSON or a
                            // non-numeric id is only logged.
                            String userID = jsonObject.getString("userid");
                            if (Integer.valueOf(userID) > 0) {
                                SPHelper.saveString(getActivity(), "User_ID", userID);
                                Intent mIntent = new Intent(getActivity(), PublishedActivity.class);
                                startActivityForResult(mIntent, Constants.ACTIVITY_BACK_UPDATE);
                            } else {
                                MyToast.getInstance().showText("请先登录！", Toast.LENGTH_SHORT);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
                case USER_ID: {
                    try {
                        // Saves userid as given and passes secs to the hair show screen as
                        // TimeLength; a missing key or bad JSON is only logged.
                        JSONObject jsonObject = new JSONObject(String.valueOf(msg.obj));
                        String userID = jsonObject.getString("userid");
                        String timeLength = jsonObject.getString("secs");
                        SPHelper.saveString(getActivity(), "User_ID", userID);

                        Intent mIntent = new Intent(getActivity(), HairShowActivity.class);
                        mIntent.putExtra("TimeLength", timeLength);
                        startActivity(mIntent);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
                case LOACATION_CITY:
                    if (titleBar != null && msg.obj != null) {
                        String location = msg.obj.toString().trim();
                        // Strips one character from each end, e.g. a value sent as "Paris" with
                        // its quotes becomes Paris; mLocation keeps it for the left button.
                        location = location.substring(1, location.length() - 1);
                        mLocation = location;
                        titleBar.setLocation(mLocation);
                    }
                    break;
            }
        }
    }

    protected class BaseWebViewClient extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Any load error replaces the page with the bundled error page; the network listener
            // later swaps it back to url.
            view.stopLoading();
            webLayout.loadUrl("file:///android_asset/error_page.html");
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Tells the layout that loading has ended once the page finishes.
            webLayout.stopLoading();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlStr) {
            // Returning true keeps the WebView from loading the link itself; only the two login
            // links return false and load in place. The checks run in order, so a t=download link
            // under /Raw/ is still downloaded.
            boolean bRet = true;
            if (urlStr.equals("http://m.u.beauty.example/Login?ReturnUrl=%2fAccount") || urlStr.equals("http://m.u.beauty.example/Login")) {
                bRet = false;
            } else if (WebPageJumpStrategy.isHairShow(urlStr)) {
                //发型秀
                webLayout.loadUrl("javascript:$.Raw.CallBack(12,'" + "" + "')");
            } else if (urlStr.toLowerCase().endsWith("t=download")) {
                // Cuts at the last t=download and the single separator before it, e.g. a link
                // ending app.apk?t=download yields one ending app.apk.
                String filePath = urlStr.substring(0, urlStr.toLowerCase().lastIndexOf("t=download") - 1);
                APKManager downloadManager = new APKManager(getActivity());
                downloadManager.downloadFile(filePath);
            } else if (urlStr.contains("/Raw/")) {
                // 拦截 /Raw/ 链接，不做跳转
            } else if (!urlStr.toLowerCase().contains("beauty.example")) {
                // Links whose lowercased form lacks beauty.example are not followed; the layout's
                // refresh runs instead.
                webLayout.onRefresh(null);
            } else {
                // Remaining same-site links each open in a new WebActivity, leaving this tab on
                // its current page.
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("URL", urlStr);
                startActivity(intent);
            }
            return bRet;
        }
    }

    protected class BaseWebChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Each received page title replaces the title bar text.
            titleBar.setTitle(title);
            super.onReceivedTitle(view, title);
        }
    }
}
