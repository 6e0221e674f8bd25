/*
 * Shows one of three staggered photo feeds (followed, hot or same city), chosen by pageNo, in a
 * multi-column pull-to-refresh list. init first fills the adapter from a JSON reply cached in
 * SPHelper. If the network is up, it then starts a refresh, or shows a login prompt when the
 * followed feed has no user. A refresh or load-more builds POST params from pageNo and sends them
 * through VolleyRequest, and httpCallBack parses the reply into mInfos, the list that the fragment
 * and StaggeredAdapter share. The same-city feed first asks for a location fix, and mHandler sends
 * the request once a fix arrives; AddItemToContainer sends nothing while isVolleyBusy is set,
 * which only httpCallBack clears.
 */
package com.fenvolio.myzx.hairshow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvolio.myzx.R;
import com.fenvolio.myzx.http.HttpCallBack;
import com.fenvolio.myzx.http.ResponseStatus;
import com.fenvolio.myzx.http.VolleyRequest;
import com.fenvolio.myzx.json.ParserJson;
import com.fenvolio.myzx.ui.activity.WebLoginActivity;
import com.fenvolio.myzx.ui.view.MyToast;
import com.fenvolio.myzx.util.BDLocationManager;
import com.fenvolio.myzx.util.NetUtils;
import com.fenvolio.myzx.util.SPHelper;
import com.dodowaterfall.widget.CircularScaleImageView;
import com.dodowaterfall.widget.ScaleImageView;
import com.huewu.pla.lib.MultiColumnXListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.tsz.afinal.FinalBitmap;

/**
 * 发型秀的主界面
 */
public class HairShowFragment extends Fragment implements MultiColumnXListView.IMXListViewListener,
        HttpCallBack, PLA_AdapterView.OnItemClickListener {
    /**
     * Refresh and load-more double as VolleyRequest request ids so httpCallBack can tell replies
     * apart; RQUEST_CODE_DETAIL is the activity request code for the detail screen.
     */
    private static final int RQUEST_CODE_REFRESH = 201;
    private static final int RQUEST_CODE_LOADMORE = 202;
    private static final int RQUEST_CODE_DETAIL = 203;
    private MultiColumnXListView mAdapterView = null;
    private StaggeredAdapter mAdapter = null;
    /**
     * Page of the current or last request: -1 until the first refresh sets it to 1, raised by each
     * load-more and stepped back when a load-more fails.
     */
    private int currentPage = -1;
    private VolleyRequest volleyRequest;
    private FinalBitmap imgFinalBitmap;
    /**
     * Stays 0 until init reads "User_ID" with the network up; any value below 1 counts as not
     * logged in, which blocks the followed feed.
     */
    private int userId;
    private LinearLayout tipsLayout;
    private ImageView tipsImageView;
    private TextView tipsView, tipsButton;
    private ProgressBar tipsProgressBar;
    private boolean isVolleyBusy;
    /**
     * Set after init's first pass; on the followed feed init clears it again when there is no user
     * or no data, so a later call reloads.
     */
    public boolean isInit;
    /**
     * Created by the StaggeredAdapter constructor, so it is null until onActivityCreated; the
     * adapter and onItemClick both index into it.
     */
    private LinkedList<HS_Server> mInfos;
    /**
     * Read from the arguments in onCreate; setPageNo can change it later, which alters request
     * params, cache keys and row badges but not the items already loaded.
     */
    private int pageNo;

    /**
     * The system recreates the fragment with this constructor and its arguments.
     */
    public HairShowFragment() {
    }

    /**
     * pageNo selects the feed: 1 is followed, 2 is hot, 3 is same city. It is kept in the
     * arguments, so a recreated fragment shows the same feed.
     */
    public HairShowFragment(int pageNo) {// 1.关注列表,2.热门列表,3.同城列表
        Bundle args = new Bundle();
        args.putInt("pageNo", pageNo);
        setArguments(args);
    }

    /**
     * Only page 3 gets a location manager; mHandler is already set because field initializers run
     * before any constructor.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null for a fragment built with the empty constructor and never given
        // arguments, so this needs the pageNo constructor or restored arguments.
        pageNo = getArguments().getInt("pageNo");
        if (pageNo == 3) {
            locationManager = new BDLocationManager(mHandler);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hairshow, null);
        // 初始化界面
        tipsLayout = (LinearLayout) view.findViewById(R.id.tips_layout);
        tipsImageView = (ImageView) view.findViewById(R.id.tips_img);
        tipsView = (TextView) view.findViewById(R.id.tips_txt);
        tipsButton = (TextView) view.findViewById(R.id.tips_btn);
        tipsProgressBar = (ProgressBar) view.findViewById(R.id.tips_progress);
        tipsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only acts on the followed feed with no user and a working network; it opens the
                // login screen under request code 803, which onActivityResult answers by running
                // init again.
                if (pageNo == 1 && userId < 1) {
                    if (NetUtils.getInstance().checkNetWork()) {
                        startActivityForResult(new Intent(getActivity(),
                                WebLoginActivity.class), 803);
                    }
                }
            }
        });
        // 多条目的时候用到的ListView
        mAdapterView = (MultiColumnXListView) view.findViewById(R.id.list);
        // Load-more stays off until a successful reply whose "Tips" is not "yes" turns it on.
        mAdapterView.setPullLoadEnable(false);
        mAdapterView.setXListViewListener(this);
        mAdapterView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init uses mAdapter and volleyRequest, so it must not run before this method has set
        // them.
        volleyRequest = new VolleyRequest(getActivity());
        mAdapter = new StaggeredAdapter(getActivity(), mAdapterView);
        imgFinalBitmap = FinalBitmap.create(getActivity());
        mAdapterView.setAdapter(mAdapter);

        // 判断是否是当前的界面,如果是就初始化数据
        int index = SPHelper.getInt(getActivity(), "HS_CURR_PAGE_NO", 1);
        if (pageNo == (index + 1)) {
            init();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RQUEST_CODE_DETAIL:
                if (resultCode == Activity.RESULT_OK) {
                    // The detail screen returns the id of a deleted item; a missing extra gives 0,
                    // which removeByHSID ignores.
                    mAdapter.removeByHSID(data.getIntExtra("DELETE_HS_ID", 0));
                }
                break;
            // 803 is the request code the tips button uses for login; after success, userId is
            // still below 1, so init clears isInit on the followed feed and reloads, reading the
            // new user id.
            case 803:
                if (resultCode == Activity.RESULT_OK) {
                    init();
                }
                break;
        }
    }

    /**
     * Loads once per pass of isInit. Cached JSON shows first, so the list has content offline, and
     * the network refresh then replaces it.
     */
    public void init() {
        // 检测用户是否登陆
        if (userId < 1 || mAdapter.getCount() < 1) {
            // 如果是关注页,并且未登陆或没有数据,重新初始化
            if (pageNo == 1) {
                isInit = false;
            }
        }
        // 如果没有初始化过,从缓存中读取数据
        if (!isInit && volleyRequest != null) {
            // showTips(-1) hides any earlier prompt and the progress bar before data shows.
            showTips(-1);
            String jsonStr = "";
            if (pageNo == 1) {
                jsonStr = SPHelper.getString(getActivity(),
                        "HairShowData_Focus", "");
            } else if (pageNo == 2) {
                jsonStr = SPHelper.getString(getActivity(),
                        "HairShowData_Hot", "");
            } else if (pageNo == 3) {
                jsonStr = SPHelper.getString(getActivity(),
                        "HairShowData_City", "");
            }
            // 解析数据,刷新界面
            if (mAdapter != null) {
                // With no cache the default string goes to the parser; addAll clears the list and
                // adds nothing if the result is null or empty.
                mAdapter.addAll(ParserJson.getHairShowSData(jsonStr));
            }

            // 从网络获取最新数据
            if (NetUtils.getInstance().checkNetWork()) {
                try {
                    // userId is re-read only when the network is up; a non-numeric stored value
                    // leaves the earlier userId in place.
                    userId = Integer.valueOf(SPHelper.getString(getActivity(),
                            "User_ID", "0"));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (userId < 1 && pageNo == 1) {
                    // Not logged in on the followed feed: pull refresh is off, the login prompt
                    // shows, and the cached list is cleared so no stale followed items stay on
                    // screen.
                    mAdapterView.setPullRefreshEnable(false);
                    showTips(1);
                    mAdapter.clear();
                } else {
                    mAdapterView.setPullRefreshEnable(true);
                    mAdapterView.setToRefresh();
                }
            }
            // Set even when offline, so on the hot and city feeds later init calls show no new
            // data; only the followed feed clears it again.
            isInit = true;
        }
    }

    public void scrollToTop() {
        if (mAdapterView != null) {
            mAdapterView.scrollToPosition(1);
        }
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    /**
     * Both start overrides add the same slide-in transition, so the login and detail screens open
     * the same way.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_right,
                R.anim.alpha_out);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        getActivity().overridePendingTransition(R.anim.slide_in_right,
                R.anim.alpha_out);
    }

    @Override
    public void onResume() {
        super.onResume();
        // All three feeds report the same page name, so the analytics cannot tell them apart.
        MobclickAgent.onPageStart("HairShowHotFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("HairShowHotFragment");
    }

    @Override
    public void onRefresh() {
        // A refresh always restarts at page 1; the same-city feed first asks for a fix, and
        // mHandler sends the request with the currentPage set here.
        currentPage = 1;
        if (pageNo == 3) {
            locationManager.initLocation();
        } else {
            AddItemToContainer(currentPage, RQUEST_CODE_REFRESH);
        }
    }

    @Override
    public void onLoadMore() {
        // While another request runs, the footer stops and currentPage stays, so no page is
        // skipped.
        if (isVolleyBusy) {
            mAdapterView.stopLoadMore();
        } else {
            // Pre-increment: after a refresh at page 1 the next load asks for page 2.
            AddItemToContainer(++currentPage, RQUEST_CODE_LOADMORE);
        }
    }

    /**
     * 根据页码添加数据
     *
     * @param pageindex
     */
    private synchronized void AddItemToContainer(int pageindex, int requestCode) {
        if (!isVolleyBusy) {
            String url = "http://m.beauty.example//HairShow/Load/"
                    + currentPage;
            Map<String, Object> params = new HashMap<String, Object>();
            if (pageNo == 1) {
                params.put("type", 0);
                params.put("userId", userId);
            } else if (pageNo == 2) {
                params.put("type", 1);
            } else if (pageNo == 3) {
                params.put("type", 2);
                params.put("lon", longitude);
                params.put("lat", latitude);
            }
            // Set before doPost, so a second call made during this request is ignored until
            // httpCallBack clears the flag.
            isVolleyBusy = true;
            volleyRequest.doPost(requestCode, this, url, params);
        }
    }

    @Override
    public void httpCallBack(int requestId, int responseCode, String returnStr) {
        // Cleared before the activity check, so a reply that comes after the fragment has left
        // still frees the next request.
        isVolleyBusy = false;
        // A reply that comes after the screen has gone has no activity to show or keep it in.
        if (getActivity() == null) {
            return;
        }
        if (responseCode == ResponseStatus.STATUS_SUCCESS) {
            // "Tips" equal to "yes" marks the last page and turns load-more off; any other value,
            // including a missing key (String.valueOf(null) gives "null"), keeps it on.
            String strTips = String.valueOf(ParserJson.getJsonData(returnStr)
                    .get("Tips"));
            if (strTips.equals("yes")) {
                mAdapterView.setPullLoadEnable(false);
            } else {
                mAdapterView.setPullLoadEnable(true);
            }
            switch (requestId) {
                case RQUEST_CODE_REFRESH:
                    showTips(-1);
                    // A refresh replaces the whole list with page 1, while a load-more appends
                    // with addItemLast.
                    List<HS_Server> list = ParserJson.getHairShowSData(returnStr);
                    mAdapter.addAll(list);
                    mAdapterView.stopRefresh();
                    // On the followed feed only a reply fetched with a user is cached, so a reply
                    // without a user is not stored under that key.
                    if (pageNo == 1 && userId > 0) {
                        SPHelper.saveString(getActivity(),
                                "HairShowData_Focus", returnStr);
                    } else if (pageNo == 2) {
                        SPHelper.saveString(getActivity(), "HairShowData_Hot",
                                returnStr);
                    } else if (pageNo == 3) {
                        SPHelper.saveString(getActivity(), "HairShowData_City",
                                returnStr);
                    }

                    // An empty first page shows the list's own empty tip rather than the
                    // fragment's tips layout.
                    if (list == null || list.size() < 1) {
                        mAdapterView.setTipsViewContent(
                                "没找到相关的内容\n赶快去关注自己感兴趣的人吧^_^",
                                R.drawable.empty);
                        mAdapterView.setTipsViewEnable(true);
                    } else {
                        mAdapterView.setTipsViewEnable(false);
                    }
                    break;
                case RQUEST_CODE_LOADMORE:
                    mAdapter.addItemLast(ParserJson.getHairShowSData(returnStr));
                    mAdapterView.stopLoadMore();
                    break;
            }
        } else {
            // Only connection failures get a toast; other failure codes just stop the spinners.
            if (responseCode == ResponseStatus.STATUS_NETWORK_ERR) {// 连接失败
                MyToast.getInstance().showText("出错了：请检查网络是否正常", Toast.LENGTH_SHORT);
            }
            // A failed load-more stops its footer and steps currentPage back, so the next one asks
            // for the same page again.
            if (requestId == RQUEST_CODE_LOADMORE) {
                currentPage--;
                mAdapterView.stopLoadMore();
            }
            // Runs for every failure, load-more ones included.
            mAdapterView.stopRefresh();
        }
    }

    @Override
    public void onItemClick(PLA_AdapterView<?> parent, View view, int position,
                            long id) {
        // The list's first two positions are not data rows, so position p maps to mInfos index p -
        // 2; position 2 opens the first item. The detail screen gets the item and userId, and its
        // result can delete the item.
        if (position >= 2) {
            System.out.println("position -->" + position);
            System.out.println("ID -->" + mInfos.get(position - 2).ID);
            Intent intent = new Intent(getActivity(),
                    HairShowDetailActivity.class);
            intent.putExtra("User_ID", userId);
            intent.putExtra("HS_Server", mInfos.get(position - 2));
            startActivityForResult(intent, RQUEST_CODE_DETAIL);
        }
    }

    /**
     * 列表适配器
     */
    public class StaggeredAdapter extends BaseAdapter {

        private Context mContext;

        private MultiColumnXListView mListView;

        /**
         * Replaces the fragment's mInfos with a new empty list, so making an adapter drops any
         * items held before; the adapter then reads and writes that outer list directly.
         */
        public StaggeredAdapter(Context context, MultiColumnXListView xListView) {
            mContext = context;
            mInfos = new LinkedList<HS_Server>();
            mListView = xListView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;

            HS_Server hsInfo = mInfos.get(position);
            // Views are looked up only when a row is inflated; recycled rows reuse the holder kept
            // in the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_hairshow, null);
                holder = new ViewHolder();
                holder.imageView = (ScaleImageView) convertView
                        .findViewById(R.id.news_pic);
                holder.rl_concern = (RelativeLayout) convertView
                        .findViewById(R.id.rl_concern);
                holder.tv_concern = (TextView) convertView
                        .findViewById(R.id.tv_concern);
                holder.imgIcon = (ImageView) convertView
                        .findViewById(R.id.news_img_icon);
                holder.rl_hot = (RelativeLayout) convertView
                        .findViewById(R.id.rl_hot);
                holder.img_hot = (ImageView) convertView
                        .findViewById(R.id.news_img_hot);
                holder.tv_hot = (TextView) convertView
                        .findViewById(R.id.tv_concern_hot);

                holder.rl_city = (RelativeLayout) convertView
                        .findViewById(R.id.rl_city);
                holder.img_city = (ImageView) convertView
                        .findViewById(R.id.news_img_city);
                holder.tv_city = (TextView) convertView
                        .findViewById(R.id.tv_concern_city);

                holder.timeView = (TextView) convertView
                        .findViewById(R.id.news_time);
                convertView.setTag(holder);
            }
            holder = (ViewHolder) convertView.getTag();
            // Sizes come from the item's VideoWidth and VideoHeight fields and are set before the
            // image load starts.
            holder.imageView.setImageWidth(hsInfo.VideoWidth);
            holder.imageView.setImageHeight(hsInfo.VideoHeight);

            // A new random placeholder color is picked each time the row is bound, stored on the
            // item and passed to FinalBitmap.display with the thumbnail address.
            hsInfo.loadingColor = getRedomColor();
            imgFinalBitmap.display(holder.imageView,
                    "http://p.cdn.beauty.example" + hsInfo.ThumbUrl + "@!quan-300",
                    hsInfo.loadingColor);

            holder.imgIcon.setImageResource(R.drawable.follow_bg_big);
            holder.img_hot.setImageResource(R.drawable.concern_big);
            holder.img_city.setImageResource(R.drawable.city_big);

            // Badge by feed: followed shows the hot badge with Distance, same city shows the city
            // badge with Distance, and the hot feed shows the concern badge with PointCount.
            if (pageNo == 1) {
                holder.rl_concern.setVisibility(View.GONE);
                holder.rl_city.setVisibility(View.GONE);
                holder.rl_hot.setVisibility(View.VISIBLE);
                holder.tv_hot.setText(String.valueOf(hsInfo.Distance));
            } else if (pageNo == 3) {
                holder.rl_concern.setVisibility(View.GONE);
                holder.rl_city.setVisibility(View.VISIBLE);
                holder.tv_city.setText(String.valueOf(hsInfo.Distance));
            } else {
                holder.rl_concern.setVisibility(View.VISIBLE);
                holder.tv_concern.setText(String.valueOf(hsInfo.PointCount));
            }
            return convertView;
        }

        @Override
        public int getCount() {
            return mInfos == null ? 0 : mInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return mInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every id is 0; onItemClick works from the position instead.
            return 0;
        }

        /**
         * Null input is ignored; items are appended after the current ones.
         */
        public void addItemLast(List<HS_Server> datas) {
            if (mInfos == null || datas == null) {
                return;
            }
            mInfos.addAll(datas);
            notifyDataSetChanged();
        }

        /**
         * Each item goes to the front in turn, so a batch [a, b] ends up as b, a, then the old
         * items; no notifyDataSetChanged is made here, so the caller must make it.
         */
        public void addItemTop(List<HS_Server> datas) {
            for (HS_Server info : datas) {
                mInfos.addFirst(info);
            }
        }

        /**
         * Clears first, so null or empty input leaves an empty list, and the view is still told to
         * redraw.
         */
        public void addAll(List<HS_Server> datas) {
            mInfos.clear();
            if (datas != null && datas.size() > 0) {
                mInfos.addAll(datas);
            }
            notifyDataSetChanged();
        }

        /**
         * 删除指定的条目
         *
         * @param hs_id
         */
        public void removeByHSID(int hs_id) {
            // Ids below 1 are ignored, which covers the 0 from a missing extra.
            if (hs_id < 1) {
                return;
            }
            // Only the first matching item is removed, and the break ends the for-each right after
            // the remove, before its iterator moves on over the changed list.
            for (HS_Server hs_Server : mInfos) {
                if (hs_Server.ID == hs_id) {
                    mInfos.remove(hs_Server);
                    break;
                }
            }
            notifyDataSetChanged();
        }

        public void clear() {
            mInfos.clear();
            notifyDataSetChanged();
        }

        /**
         * 单个条目的布局
         */
        class ViewHolder {
            /**
             * Filled once when a row is inflated and kept in the row's tag.
             */
            TextView contentView;
            ScaleImageView imageView;
            TextView timeView;
            TextView diatanceView;
            CircularScaleImageView iconView;
            ImageView imgIcon;
            ImageView img_hot;
            ImageView img_city;
            RelativeLayout rl_concern;
            TextView tv_concern;
            RelativeLayout rl_hot;
            RelativeLayout rl_city;
            TextView tv_hot;
            TextView tv_city;

        }
    }

    /**
     * 显示提示
     *
     * @param tip 0:加载数据,1:显示登录,2:没有数据,3:获取不到您当前的位置,其他:隐藏所有
     */
    private void showTips(int tip) {
        // tip 0 shows only the progress bar; -1, as init and httpCallBack pass it, falls to the
        // last branch and hides both.
        if (tip == 0) {
            tipsLayout.setVisibility(View.GONE);
            tipsProgressBar.setVisibility(View.VISIBLE);
        } else if (tip == 1) {
            tipsProgressBar.setVisibility(View.GONE);
            tipsLayout.setVisibility(View.VISIBLE);
            tipsImageView.setVisibility(View.GONE);
            tipsView.setText("您还没有登录哟^_^");
            tipsView.setVisibility(View.VISIBLE);
            tipsButton.setText("立即登录");
            tipsButton.setVisibility(View.VISIBLE);
        } else if (tip == 2) {
            tipsProgressBar.setVisibility(View.GONE);
            tipsLayout.setVisibility(View.VISIBLE);
            tipsImageView.setVisibility(View.VISIBLE);
            tipsButton.setVisibility(View.GONE);
            tipsView.setText("没找到相关的内容\n赶快去关注自己感兴趣的人吧^_^");
            tipsView.setVisibility(View.VISIBLE);
        } else if (tip == 3) {
            tipsProgressBar.setVisibility(View.GONE);
            tipsProgressBar.setVisibility(View.GONE);
            tipsLayout.setVisibility(View.VISIBLE);
            tipsImageView.setVisibility(View.GONE);
            tipsView.setText("获取不到您当前的位置,请稍后重试Orz");
            tipsView.setVisibility(View.VISIBLE);
            tipsButton.setText("下拉刷新");
            tipsButton.setVisibility(View.VISIBLE);
        } else {
            tipsProgressBar.setVisibility(View.GONE);
            tipsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 随机获取一个颜色
     *
     * @return 颜色值
     */
    private String getRedomColor() {
        String[] colors = {"#898992", "#6B5B5C", "#67695C", "#676A5A",
                "#655A6D", "#52616E"};
        // nextInt(6) gives an index from 0 to 5, one for each of the six entries.
        int i = new Random().nextInt(6);
        return colors[i];
    }

    // 同城列表的定位
    private BDLocationManager locationManager;
    /**
     * Last fix written by mHandler; 0.0 until one arrives, and sent as lat and lon on same-city
     * requests.
     */
    private double latitude = 0.0, longitude = 0.0;
    /**
     * Uptime of the last accepted fix; it starts at 0, so the first fix passes the 2000 ms check.
     */
    private long lastLocationTime;
    /**
     * Runs on the main thread because it is created during fragment construction. What 301 carries
     * is a location fix. A fix of (0,0) counts as failure. Successful fixes within 2000 ms of the
     * last accepted one are dropped, so a burst of callbacks yields at most one refresh request;
     * the refresh a dropped fix answers stops.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 301) {
                Bundle bundle = msg.getData();
                latitude = bundle.getDouble("latitude", 0);
                longitude = bundle.getDouble("longitude", 0);
                // The failure branch also needs locationManager, which onCreate sets only for the
                // same-city feed.
                if (latitude == 0 && longitude == 0 && locationManager != null) {
                    mAdapterView.stopRefresh();
                    showTips(3);
                } else {
                    if (SystemClock.uptimeMillis() - lastLocationTime > 2000) {
                        lastLocationTime = SystemClock.uptimeMillis();
                        // Uses the currentPage that onRefresh set to 1, so a fix always loads the
                        // first page again.
                        AddItemToContainer(currentPage, RQUEST_CODE_REFRESH);
                    } else {
                        mAdapterView.stopRefresh();
                    }
                }
            }
        }
    };
}
