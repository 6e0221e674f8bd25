/*
 * Shows one hair show work passed in the launching intent as a list: the first row is the video
 * with author, like, follow, share and delete controls, and the rows after it are comments. A
 * comment box slides in and out below the list. Online, onCreate downloads the video file, fetches
 * the viewer's like and follow state and asks for the first comment page. Offline, it falls back
 * to the video path and comment JSON cached by the two database helpers. Every request goes
 * through one VolleyRequest and comes back to httpCallBack, which dispatches on the request code
 * and updates hsData, commentslList and the views the adapter captured.
 */
package com.fenvolio.myzx.hairshow;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.fenvolio.myzx.R;
import com.fenvolio.myzx.content.Constants;
import com.fenvolio.myzx.db.DBHS_CommentsHelper;
import com.fenvolio.myzx.db.DBHS_ServerHelper;
import com.fenvolio.myzx.http.HttpCallBack;
import com.fenvolio.myzx.http.ResponseStatus;
import com.fenvolio.myzx.http.VolleyRequest;
import com.fenvolio.myzx.json.ParserJson;
import com.fenvolio.myzx.listener.MultiTouchListener;
import com.fenvolio.myzx.ui.activity.BaseAbstractActivity;
import com.fenvolio.myzx.ui.activity.GroupUserIndexActivity;
import com.fenvolio.myzx.ui.activity.WebLoginActivity;
import com.fenvolio.myzx.ui.view.HeaderTitleLayout;
import com.fenvolio.myzx.util.FileUtils;
import com.fenvolio.myzx.util.NetUtils;
import com.fenvolio.myzx.util.SPHelper;
import com.fenvolio.myzx.util.SendShare;
import com.fenvolio.myzx.util.StringUtils;
import com.dodowaterfall.widget.CircularScaleImageView;
import com.dodowaterfall.widget.RoundedCornersImageView;
import com.dodowaterfall.widget.ScaleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

import net.tsz.afinal.FinalBitmap;

/**
 * 手艺秀详情页
 */
public class HairShowDetailActivity extends BaseAbstractActivity implements  XListView.IXListViewListener, AdapterView.OnItemClickListener, HttpCallBack{
	/**
	 * Single sender shared by every request; it stays null when onCreate finishes early, which
	 * stopStatistics checks for.
	 */
	private VolleyRequest volleyRequest;
	/**
	 * Set after a load-more request is issued and cleared when its reply arrives, so repeated
	 * load-more events do not send overlapping page requests.
	 */
	private boolean isVolleyBusy;

	/**
	 * Request codes sent with each request and echoed back to httpCallBack, which switches on
	 * them, so they must stay distinct.
	 */
	private static final int REQUEST_CODE_GET_HS_DETAIL = 3001;
	private static final int REQUEST_CODE_SET_LIKE = 3002;
	private static final int REQUEST_CODE_SET_FOCUS = 3003;
	private static final int REQUEST_CODE_GET_COMMENTS = 3004;
	private static final int REQUEST_CODE_SEND_COMMENT = 3005;
	private static final int REQUEST_CODE_DOWN_VIDEO = 3006;
	private static final int REQUEST_CODE_STATISTICS_START = 3007;
	private static final int REQUEST_CODE_STATISTICS_STOP = 3008;
	private static final int REQUEST_CODE_DELETE_HS = 3009;

	/**
	 * The work being shown; httpCallBack and the like handlers change its IsPoint, IsFocus,
	 * PointCount, CommentCount and VideoPath in place, and the adapter rereads it on every bind.
	 */
	private HS_Server hsData;
	
	private HeaderTitleLayout titleLayout;

	/**
	 * Starts true so that the first layout pass with the keyboard closed also runs
	 * resetCommentLayout once.
	 */
	private boolean isKeybordShow = true;

	/**
	 * Whether the video row was near the top at the last scroll event; onResume only restarts
	 * playback when it was.
	 */
	private boolean isVideoShow = true;
	private XListView mListView;
	private FinalBitmap imgFinalBitmap;

	private LinearLayout commentLayout;
	private ImageButton checkBtn;
	private EditText editText;
	private Button button;

	/**
	 * Id of the comment being replied to, or 0 for a top-level comment; set by onItemClick, sent
	 * by sendComment and cleared by resetCommentLayout.
	 */
	private int replyId;
	/**
	 * Viewer id from the intent, replaced from shared preferences when below 1; the click handlers
	 * treat values of 0 or less as not logged in.
	 */
	private int userID;

	/**
	 * Toggled by the check button and sent as 1 or 0; every reset of the comment form clears it.
	 */
	private boolean isAnonymous;
	private InputMethodManager inputManager;

	private DBHS_ServerHelper dbHelper;

	
	private DetailAdapter detailAdapter;

	/**
	 * Pauses the video once the first visible position passes 1, which means the video row has
	 * scrolled away, and resumes it when the list comes back up.
	 */
	private AbsListView.OnScrollListener listScrollListener = new AbsListView.OnScrollListener() {
		boolean scrollFlag = false;// 标记是否滑动
		int lastFirstItemPosition = 0;
		int lastVisibleItemPosition = 0;

		@Override
		public void onScrollStateChanged(AbsListView arg0, int scrollState) {
			// 手指触摸滚动时
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
				scrollFlag = true;
			} else {
				scrollFlag = false;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (mVideoView != null) {
				// Example: first visible position 2 or more calls pauseVideo; positions 0 and 1
				// call resumeVideo, which does nothing unless a position was saved.
				if (firstVisibleItem > 1) {
					pauseVideo();
					isVideoShow = false;
				} else {
					resumeVideo();
					isVideoShow = true;
				}
			}
		}
	};
	/**
	 * Page-visit id returned by the start statistics call and sent back by stopStatistics.
	 */
	private String pid;
	private TextView mPointTextView;
	private VideoView mVideoView;
	private TextView mCommentsTextView;
	/**
	 * Set when the download completes; from then on initVideoView points each newly bound video
	 * view at the downloaded file.
	 */
	private boolean isDownSuccess;
	private ProgressBar mProgressBar;
	/**
	 * Playback position saved by pauseVideo; -1 means there is nothing to resume. Its initial 0
	 * lets the first resumeVideo call start from the beginning.
	 */
	private int mPositionWhenPaused;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// -1 when the extra is missing, which triggers the preference fallback below.
		userID = getIntent().getIntExtra("User_ID", -1);
		hsData = (HS_Server) getIntent().getSerializableExtra("HS_Server");
		// With no work there is nothing to show, so the activity finishes before any views,
		// helpers or requests exist; onDestroy and stopStatistics guard against those being null.
		if (hsData == null) {
			Toast.makeText(this, "详情加载失败", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		imgFinalBitmap = FinalBitmap.create(this);
		// initView must run before the requests and initListView, because they use views it looks
		// up.
		initView();
		volleyRequest = new VolleyRequest(this);
		inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		dbHelper = new DBHS_ServerHelper(this);
		commentsHelper = new DBHS_CommentsHelper(this);
		if(NetUtils.getInstance().checkNetWork()){//有网络
			// The local file name is derived from the remote address, so the same work always maps
			// to the same cache path; the download reports progress and completion under
			// REQUEST_CODE_DOWN_VIDEO.
			hsData.VideoPath = Constants.HS_VIDEO_PATH+FileUtils.getInstance().getDownloadName(hsData.VideoAddr);
			volleyRequest.downloadFile(REQUEST_CODE_DOWN_VIDEO, this, "http://p.cdn.beauty.example"+hsData.VideoAddr, hsData.VideoPath);
			// 获取作品详情
			if(userID < 1){
				String temp = SPHelper.getString(this, "User_ID", "0");
				try {
					userID = Integer.valueOf(temp);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			if(userID > 0){
				getHSDetail(hsData.ID, hsData.UserId, userID);		
			}
		}else{
			// Offline: reuse the path stored after an earlier completed download; initVideoView
			// plays it only if that file still exists.
			hsData.VideoPath = dbHelper.queryVideoPath(String.valueOf(hsData.ID));
		}
		// Runs after both helpers are created, because the first getComments call reads the
		// comment cache when offline.
		initListView();
		// Paired with stopStatistics in onDestroy; the pid from this reply links the two.
		startStatistics();
	}

	private void initView() {
		setContentView(R.layout.activity_hairshow_detail);
		// 标题栏设置
		titleLayout = (HeaderTitleLayout) findViewById(R.id.title_bar);
		titleLayout.setTitle("手艺秀");
		titleLayout.setLeftIcon(R.drawable.back);
		titleLayout.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// A reported count of two touches on the title bar scrolls the list back to the top;
		// returning false leaves the event to other handlers.
		titleLayout.setOnTouchListener(new MultiTouchListener() {
			@Override
			public boolean onMultiTouch(View v, MotionEvent event, int touchCount) {
				if (touchCount == 2) {
					mListView.scrollToPosition(0);
				}
				return false;
			}
		});
		// 评论发送框
		commentLayout = (LinearLayout) findViewById(R.id.input_layout);
		checkBtn = (ImageButton) findViewById(R.id.check_btn);
		checkBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The button's selected state mirrors the flag, so the user sees whether the
				// comment will be sent anonymously.
				isAnonymous = !isAnonymous;
				checkBtn.setSelected(isAnonymous);
			}
		});

		editText = (EditText) findViewById(R.id.input_view);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// The send button is only clickable with non-empty text; sendComment still checks
				// for empty text on its own.
				if(arg0.length()>0){
					button.setClickable(true);
					button.setBackgroundResource(R.drawable.comment_send_btn_bg);
				}else{
					button.setClickable(false);
					button.setBackgroundResource(R.drawable.comment_send_btn_bg_gray);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {}
			@Override
			public void afterTextChanged(Editable arg0) {}
		});

		button = (Button) findViewById(R.id.send);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sendComment();
			}
		});

		// 评论列表
		mListView = (XListView) findViewById(R.id.list);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
		// Pull-to-refresh and load-more both start off; the comment reply turns load-more on when
		// its Tips value is "no".
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadMore(false);
		mListView.setOnScrollListener(listScrollListener);
		
		final RelativeLayout mLayout = (RelativeLayout) findViewById(R.id.list_parent);
		mLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Height taken from the list by the keyboard, compared with a third of the screen
				// height. On a 1920-pixel screen, a difference above 640 marks the keyboard as
				// open; falling back under 640 afterwards resets the comment form once and marks
				// it closed.
				int heightDiff = mLayout.getRootView().getHeight()- mLayout.getHeight();  
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				
				int statusBarHeight = dm.heightPixels / 3;			
				if(heightDiff > statusBarHeight){  
					isKeybordShow =true;
				} 
				
				if(heightDiff < statusBarHeight && isKeybordShow){  
					resetCommentLayout();
					isKeybordShow = false;
				}
			}
		});
		
		// Drag direction toggles the comment box: raw Y rising by more than 10 pixels between move
		// events (finger moving down) hides it, and falling by more than 10 shows it. Every move
		// event also clears the comment form and hides the keyboard. Non-move events set lastY, so
		// a new gesture is not compared with the end of the previous one.
		mListView.setOnTouchListener(new View.OnTouchListener() {
			long lastMoveTime;
			float lastY;
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					float nowY = event.getRawY();
					// A lastY of 0 counts as no earlier point, so the first move only records its
					// position.
					if(lastY==0){
						lastY = nowY;
					}
					if (nowY - lastY > 10) {
						setCommentLayoutVisibility(View.GONE);
					} else if(nowY - lastY < -10){
						setCommentLayoutVisibility(View.VISIBLE);
					}
					lastY = nowY;
					lastMoveTime = SystemClock.uptimeMillis();
					resetCommentLayout();
					break;
				default:
					lastY = event.getRawY();
					break;
				}
				// Returning false keeps the list's own scrolling and item clicks working.
				return false;
			}
		});
	}

	private void initListView() {
		// The comment list is created after the adapter is set; getCount treats a null list as the
		// video row alone.
		detailAdapter = new DetailAdapter();
		mListView.setAdapter(detailAdapter);
		commentslList = new ArrayList<HS_Comment>();
		// 获取评论
		getComments(true);
	}

	@Override
	protected void onPause() {
		// Saves the playback position before the activity leaves the foreground.
		pauseVideo();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Playback only restarts when the video row was on screen at the last scroll check.
		if(isVideoShow){
			resumeVideo();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Sent before teardown while volleyRequest still exists; it returns at once when onCreate
		// finished before creating it.
		stopStatistics();
		super.onDestroy();
		if (mVideoView != null) {
			// Playback is only stopped if it is running; in every case the reference is dropped.
			if(mVideoView.isPlaying()){
				mVideoView.pause();
				mVideoView.stopPlayback();
			}
			mVideoView = null;
		}
		if (dbHelper != null) {
			dbHelper.cleanup();
		}
	}

	/**
	 * Last comment page requested; a refresh sets it to 1 and each load-more request adds one.
	 */
	private int pageIndex = 0;

	@Override
	public void onRefresh() {
		// Pull refresh is disabled, so this only ends any refresh indicator.
		mListView.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		if (!isVolleyBusy) {
			getComments(false);
			isVolleyBusy = true;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
		System.out.println("position-->"+position);
		// List positions are two ahead of commentslList: position p selects comment p-2, so
		// positions 0 and 1 never start a reply. Example: tapping position 3 replies to the second
		// comment and puts its user name in the hint.
		if (position>1 && commentslList!=null && commentslList.size()>0) {
			setCommentLayoutVisibility(View.VISIBLE);
			HS_Comment comment = commentslList.get(position-2);
			replyId = comment.ID;
			editText.setHint("回复"+comment.UserName+"："); 
			editText.setFocusable(true);
			editText.setFocusableInTouchMode(true);
			editText.requestFocus();
			editText.requestFocusFromTouch();
			// Focus is forced first so the keyboard opens straight onto the input box.
			inputManager.showSoftInput(editText, 0);
		}
	}
	
	
	private DBHS_CommentsHelper commentsHelper;
	private List<HS_Comment> commentslList;
	
	/**
	 * 获取作品详情
	 */
	private void getHSDetail(int HSId,int authorId, int userId) {
		String url = "http://m.beauty.example/HairShow/GetDataByUserId/"+HSId;
		Map<String, Object> params = new HashMap<String, Object>();
		// The author's id goes as userId and the viewer's as currUserId; the reply carries the
		// viewer's like and follow state for this work.
		params.put("userId", authorId);
		params.put("currUserId", userId);
		volleyRequest.doPost(REQUEST_CODE_GET_HS_DETAIL, this, url, params);
	}
	/**
	 * 点赞
	 */
	private void setLike(int isCollect) {
		// Only 0 counts as logged out here; the click handlers that call this already require
		// userID > 0.
		if (userID == 0) {
			Toast.makeText(this, "请先登录！", Toast.LENGTH_SHORT).show();
		} else {
			String url = "http://m.beauty.example/HairShow/SetUpCollect/"+hsData.ID;
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("userId", userID);
			// isCollect is 1 to like and 0 to unlike, matching the IsPoint value the caller has
			// already flipped.
			params.put("isCollect", isCollect);
			volleyRequest.doPost(REQUEST_CODE_SET_LIKE, this, url, params);
		}
	}
	/**
	 * 关注
	 */
	private void setFocus(int authorId) {
		// The reply's Tips text is shown as a toast when it reports success.
		String url = "http://m.beauty.example/Other/SetUpFocus/"+authorId;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userID);
		volleyRequest.doPost(REQUEST_CODE_SET_FOCUS, this, url, params);
	}

	/**
	 * 删除确认对话框
	 */
	private void showTipsDialog() {
		View mView = getLayoutInflater().inflate(R.layout.q_tips_dialog, null);
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.download_dialog_bg);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		TextView msg = (TextView)mView.findViewById(R.id.msg);
		msg.setText("确定要删除吗？");
		mView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		// The confirm button sends the delete request; the activity only closes when the reply
		// reports success.
		mView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteHairShow();
				dialog.cancel();
			}
		});
		dialog.setContentView(mView);
		dialog.setCancelable(true);
		dialog.show();
	}
	/**
	 * 删除手艺秀
	 */
	private void deleteHairShow() {
		String url = "http://m.beauty.example/HairShow/DeleteHairShow/"+hsData.ID;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userID);
		volleyRequest.doPost(REQUEST_CODE_DELETE_HS, this, url, params);
	}

	
	/**
	 * 获取评论
	 */
	private void getComments(boolean isRefresh) {
		// Offline: load the cached JSON of the first comment page stored by httpCallBack; nothing
		// is appended when the cache is empty or parses to no comments.
		if(!NetUtils.getInstance().checkNetWork()){//无网络
			String commentsJson = commentsHelper.query(String.valueOf(hsData.ID));
			if(StringUtils.isNotEmpty(commentsJson)){
				List<HS_Comment> list = ParserJson.getCommentsList(commentsJson);
				if (list != null && list.size() > 0) {
					commentslList.addAll(list);
					detailAdapter.notifyDataSetChanged();
				}
			}
		}else{
			// pageIndex is advanced first and then set to 1 for a refresh. Example: the initial
			// refresh sends page 1; the next load-more advances it to 2 and sends page 2.
			pageIndex++;
			String url = "http://m.beauty.example//Other/LoadComment/"+hsData.ID;
			Map<String, Object> params = new HashMap<String, Object>();
			if (isRefresh) {
				params.put("pageIndex", 1);
				pageIndex = 1;
			} else {
				params.put("pageIndex", pageIndex);
			}
			// Replies are appended in httpCallBack, so a refresh adds to the current list rather
			// than replacing it.
			volleyRequest.doPost(REQUEST_CODE_GET_COMMENTS, this, url, params);
		}
	}
	/**
	 * 发表评论
	 */
	private void sendComment() {
		String content = editText.getText().toString();
		if (content.length() < 1) {
			Toast.makeText(HairShowDetailActivity.this, "请先输入评论内容", Toast.LENGTH_SHORT).show();
			return;
		}
		String url = "http://m.beauty.example/Other/Add/"+hsData.ID;
		Map<String, Object> params = new HashMap<String, Object>();
		// A replyId of 0 posts a top-level comment; anonymity goes as 1 or 0.
		params.put("userId", userID);
		params.put("content", content);
		params.put("replyId", replyId);
		params.put("isAnonymous", isAnonymous ? 1 : 0);
		volleyRequest.doPost(REQUEST_CODE_SEND_COMMENT, this, url, params);
		// The form is cleared as soon as the request is sent; the new comment is inserted at the
		// top when the reply arrives.
		resetCommentLayout();
	}

	private void startStatistics() {
		// Viewer id and work id go in the query string; the reply's pid is kept for
		// stopStatistics.
		String url = "http://stat.beauty.example/re/ipage.ashx?userId="+userID+"&url=and/HairShow/Detail/"+hsData.ID;
		volleyRequest.doPost(REQUEST_CODE_STATISTICS_START, this, url, null);
	}

	private void stopStatistics() {
		if (volleyRequest == null) {
			return;
		}
		// pid is still null here if the start reply never arrived.
		String url = "http://stat.beauty.example/re/ipage.ashx?id="+pid;
		volleyRequest.doPost(REQUEST_CODE_STATISTICS_STOP, this, url, null);
	}
	
	
	@Override
	public void httpCallBack(int requestId, int responseCode, String returnStr) {
		// Cleared on every reply to the comment request, failed or not, so a failed page load does
		// not block later load-more gestures.
		if (requestId == REQUEST_CODE_GET_COMMENTS) {
			isVolleyBusy = false;
		}
		// The like button is disabled on click, and it is re-enabled whatever the reply, so the user
		// can try again; a failed request takes back the flipped state.
		if (requestId == REQUEST_CODE_SET_LIKE) {
			findViewById(R.id.like_icon).setClickable(true);
			if (responseCode != ResponseStatus.STATUS_SUCCESS) {
				hsData.IsPoint = !hsData.IsPoint;
			}
		}
		// The download status codes are accepted alongside success so progress and completion
		// reach the video case; any other code besides the network error is dropped without a
		// message.
		if (responseCode==ResponseStatus.STATUS_SUCCESS || responseCode==ResponseStatus.STATUS_DOWNLOAD_START || responseCode==ResponseStatus.STATUS_DOWNLOAD_ING || responseCode==ResponseStatus.STATUS_DOWNLOAD_SUCCESS) {
			switch (requestId) {
			case REQUEST_CODE_GET_HS_DETAIL:{
				Map<String, String> detailMap = ParserJson.getJsonData(returnStr);
				boolean  isS = Boolean.valueOf(detailMap.get("IsSuccess"));
				if (isS) {
					HS_Server data = ParserJson.getHairShowDetail(returnStr);
					if (data != null) {
						hsData.IsPoint= data.IsPoint;
						hsData.IsFocus = data.IsFocus;
						if (detailAdapter != null) {
							detailAdapter.notifyDataSetChanged();
						}
					}
				}
				// The work is stored whether or not IsSuccess was true, so an offline visit can
				// find its row.
				dbHelper.insertOrUpdate(hsData);
			}
				break;
			case REQUEST_CODE_SET_LIKE:{
				Map<String, String> mapResult = ParserJson.getJsonData(returnStr);
				boolean isSuccess = Boolean.valueOf(mapResult.get("IsSuccess"));
				if (isSuccess && hsData!=null) {
					// 点赞/取消点赞的 UI 处理
					if (hsData.IsPoint) {
						hsData.PointCount = hsData.PointCount+1;
					} else {
						hsData.PointCount = hsData.PointCount-1;
					}
					mPointTextView.setText(" "+hsData.PointCount);
				} else if (hsData != null) {
					// The server refused the change, so the flipped state is taken back.
					hsData.IsPoint = !hsData.IsPoint;
				}
			}
				break;
			case REQUEST_CODE_SET_FOCUS:{
				Map<String, String> focusResult = ParserJson.getJsonData(returnStr);
				boolean isSucc = Boolean.valueOf(focusResult.get("IsSuccess"));
				if (isSucc) {
					Toast.makeText(HairShowDetailActivity.this, focusResult.get("Tips"), Toast.LENGTH_SHORT).show();
				}
			}
				break;
				
			case REQUEST_CODE_GET_COMMENTS:{
				List<HS_Comment> list = ParserJson.getCommentsList(returnStr);
				// Only the raw JSON of page 1 is cached, which is what getComments reads when
				// offline.
				if (list != null && list.size() > 0) {
					commentslList.addAll(list);
					detailAdapter.notifyDataSetChanged();
					if (pageIndex == 1) {
						commentsHelper.insertOrUpdate(hsData.ID, returnStr);
					}
				}
				Map<String, String> resultMap = ParserJson.getJsonData(returnStr);
				String tips = resultMap.get("Tips");
				// A Tips value of "no" turns pull-to-load-more on; any other value turns it off.
				if ("no".equals(tips)) {
					mListView.setPullLoadMore(true);
				} else {
					mListView.setPullLoadMore(false);
				}
			}
				break;
			case REQUEST_CODE_SEND_COMMENT:{
				List<HS_Comment> list = ParserJson.getCommentsList(returnStr);
				if (list != null && list.size() > 0) {
					// Each returned comment is inserted at index 0, so several comments end up at
					// the top in reverse order. The comment count goes up by one per reply,
					// however many comments came back.
					for (HS_Comment bean : list) {
						commentslList.add(0,bean);
					}
					detailAdapter.notifyDataSetChanged();
					resetCommentLayout();
					if (hsData != null) {
						hsData.CommentCount = hsData.CommentCount+1;
						mCommentsTextView.setText(hsData.CommentCount + "");
					}
				}
			}
				break;
			case REQUEST_CODE_DOWN_VIDEO:
				if(responseCode == ResponseStatus.STATUS_DOWNLOAD_START){
				}else if(responseCode == ResponseStatus.STATUS_DOWNLOAD_ING){
					// Progress text is "total=downloaded". Example: "2000000=500000" sets the bar
					// to 25, and at 100 the bar is hidden. A total of 0 is skipped to avoid
					// dividing by it.
					String[] item = returnStr.split("=");
					if(item.length>1){
						int fileSize = Integer.valueOf(item[0]);
						int downSize = Integer.valueOf(item[1]);
						if(fileSize>0 && mProgressBar!=null){
							int percent = downSize * 100 / fileSize;
							mProgressBar.setProgress(percent);
							if(percent == 100){
								mProgressBar.setVisibility(View.INVISIBLE);
							}
						}
					}
				}else if(responseCode == ResponseStatus.STATUS_DOWNLOAD_SUCCESS){
					// Later binds of the video row pick up the file through this flag.
					isDownSuccess = true;
					if (mVideoView != null) {
						// The current video view gets the finished file; its prepared listener
						// then starts looping playback.
						mVideoView.setVideoPath(hsData.VideoPath);
						mVideoView.resume();
					}
					// The row may not exist yet (no login, or the detail reply still on its way).
					dbHelper.insertOrUpdate(hsData);
					// Stores the local path so that opening the same work offline can play it.
					dbHelper.updateVideoPath(hsData.VideoPath,String.valueOf(hsData.ID));
				}
				break;
			case REQUEST_CODE_STATISTICS_START:{
				pid = ParserJson.getPid(returnStr);
				// With no pid in the reply the start call is sent again, and this repeats until a
				// pid arrives.
				if(StringUtils.isEmpty(pid)){
					startStatistics();
				}
			}
				break;
			case REQUEST_CODE_STATISTICS_STOP:
				break;
			case REQUEST_CODE_DELETE_HS:
				Map<String, String> deleteResult = ParserJson.getJsonData(returnStr);
				Toast.makeText(HairShowDetailActivity.this, deleteResult.get("Tips"), Toast.LENGTH_SHORT).show();
				boolean isS = Boolean.valueOf(deleteResult.get("IsSuccess"));
				if (isS) {
					// The caller receives the deleted work's id under DELETE_HS_ID with RESULT_OK,
					// then the activity closes.
					Intent data=new Intent();
					data.putExtra("DELETE_HS_ID", hsData.ID);
					setResult(RESULT_OK, data);
					finish();
				}
				break;
			default:
				break;
			}
		}else if(responseCode == ResponseStatus.STATUS_NETWORK_ERR){
			Toast.makeText(HairShowDetailActivity.this, "出错了：请检查网络是否正常", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 显示或隐藏评论框
	 */
	private synchronized void setCommentLayoutVisibility(final int visibility) {
		// Returning when the box is already in the requested state stops the slide animation from
		// replaying on every move event.
		if (commentLayout.getVisibility() == visibility) {
			return;
		}
		Animation animation;
		if (visibility == View.GONE) {
			animation = AnimationUtils.loadAnimation(HairShowDetailActivity.this, R.anim.slide_out_bottom);
		} else {
			animation = AnimationUtils.loadAnimation(HairShowDetailActivity.this, R.anim.slide_in_bottom);
		}
		commentLayout.setAnimation(animation);
		commentLayout.setVisibility(visibility);
		commentLayout.startLayoutAnimation();
	}

	
	private void pauseVideo(){
		// The position is only saved while playing; stopPlayback releases the player, so
		// resumeVideo has to reopen it before seeking.
		if(mVideoView!=null && mVideoView.isPlaying()){
			mPositionWhenPaused = mVideoView.getCurrentPosition();
			mVideoView.stopPlayback();
		}
	}
	public void resumeVideo() {
		// Runs only when a position was saved, then sets it to -1 so further calls do not seek
		// again.
		if (mVideoView != null && mPositionWhenPaused >= 0) {
			mVideoView.resume();
			mVideoView.seekTo(mPositionWhenPaused);
			mPositionWhenPaused = -1;
		}
	}
	/**
	 * 重置评论框
	 */
	private void resetCommentLayout() {
		// Returns the form to an empty, top-level, non-anonymous comment with the send button
		// disabled and the keyboard hidden.
		replyId = 0;
		isAnonymous = false;
		checkBtn.setSelected(isAnonymous);
		editText.setText("");
		editText.setHint("我来说两句"); 
		button.setClickable(false);
		button.setBackgroundResource(R.drawable.comment_send_btn_bg_gray);
		inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
	
	/**
	 * 跳转登录
	 */
	private void setLogin() {
		// Request code 801 is matched in onActivityResult.
		Toast.makeText(this, "你需要先登录", Toast.LENGTH_SHORT).show();
		Intent mIntent = new Intent(this, WebLoginActivity.class);
		startActivityForResult(mIntent, 801);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a login, the id is read again from preferences and the detail is fetched again, so
		// like and follow state match the new user.
		if (requestCode == 801 && resultCode == RESULT_OK) {
			String temp = SPHelper.getString(this, "User_ID", "0");
			try {
				userID = Integer.valueOf(temp);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			if (userID > 0) {
				getHSDetail(hsData.ID, hsData.UserId, userID);
			}
		}
	}
	
	/**
	 * 详情Adapter
	 */
	public class DetailAdapter extends BaseAdapter{
		final int VIEW_TYPE = 3;
		final int TYPE_VIDEO = 0;
		final int TYPE_VIDEO_T = 1;
		final int TYPE_COMMENT = 2;
		
		@Override
		public int getCount() {
			// One row more than the comment count, for the video row; only that row when the list
			// is null.
			return  (commentslList == null) ? 1 :commentslList.size()+1;
		}
		
		@Override
		public Object getItem(int position) {
			return  (position > 0) ? commentslList.get(position - 1):null;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public int getViewTypeCount() {
			return VIEW_TYPE;
		}
		
		@Override
		public int getItemViewType(int position) {
			// A video taller than it is wide uses the portrait layout, and equal or wider uses the
			// landscape one. Example: 720 by 1280 gives TYPE_VIDEO, and 1280 by 720 gives
			// TYPE_VIDEO_T.
			if (position==0 && hsData != null) {
                return hsData.VideoWidth<hsData.VideoHeight ? TYPE_VIDEO : TYPE_VIDEO_T;
			}else {
				return TYPE_COMMENT;
			}
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(HairShowDetailActivity.this);
			VideoViewHolder  videoHolder = null;
			VideoViewHolder  videoHolderT = null;
			CommentViewHolder  commentHolder = null;
			int type = getItemViewType(position);
		    // New views are inflated and get a new holder; a recycled view matches this position's
		    // type, because getViewTypeCount and getItemViewType agree, so its tag holds the right
		    // holder.
		    if (convertView == null) {
		    	switch (type) {
				case TYPE_VIDEO:
					convertView = inflater.inflate(R.layout.item_hairshow_video, null);
					videoHolder = new VideoViewHolder();
					videoHolder.authorIcon = (CircularScaleImageView) convertView.findViewById(R.id.author_icon);
					videoHolder.focusIcon = (ImageView) convertView.findViewById(R.id.focus_icon);
					videoHolder.pointNum = (TextView) convertView.findViewById(R.id.pointnum);
					videoHolder.pointIcon = (LinearLayout) convertView.findViewById(R.id.like_icon);
					videoHolder.imageLayout = (FrameLayout) convertView.findViewById(R.id.point_layout);
					videoHolder.pointView = (ImageView) convertView.findViewById(R.id.point_view);
					videoHolder.deleteIcon = (ImageView) convertView.findViewById(R.id.delete_icon);
					videoHolder.deleteLayout = (LinearLayout) convertView.findViewById(R.id.delete_icon_layout);
					videoHolder.shareIcon = (ImageView) convertView.findViewById(R.id.share_icon);
					videoHolder.imageView = (ScaleImageView) convertView.findViewById(R.id.hair_image);
					videoHolder.videoView = (VideoView) convertView.findViewById(R.id.hair_video);
					videoHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
					videoHolder.playNum = (TextView) convertView.findViewById(R.id.play_num);
					videoHolder.dateTime = (TextView) convertView.findViewById(R.id.date_time);
					videoHolder.authorAndDescribe = (TextView) convertView.findViewById(R.id.author);
					videoHolder.commentNum = (TextView) convertView.findViewById(R.id.love_num);
					convertView.setTag(videoHolder);
					break;
					
				case TYPE_VIDEO_T:
					convertView = inflater.inflate(R.layout.item_hairshow_video_transverse, null);
					videoHolderT = new VideoViewHolder();
					videoHolderT.authorIcon = (CircularScaleImageView) convertView.findViewById(R.id.author_icon);
					videoHolderT.focusIcon = (ImageView) convertView.findViewById(R.id.focus_icon);
					videoHolderT.pointIcon = (LinearLayout) convertView.findViewById(R.id.like_icon);
					videoHolderT.pointNum = (TextView) convertView.findViewById(R.id.pointnum);
					videoHolderT.commentNum = (TextView) convertView.findViewById(R.id.love_num);
					videoHolderT.imageLayout = (FrameLayout) convertView.findViewById(R.id.point_layout);
					videoHolderT.pointView = (ImageView) convertView.findViewById(R.id.point_view);
					videoHolderT.deleteIcon = (ImageView) convertView.findViewById(R.id.delete_icon);
					videoHolderT.deleteLayout = (LinearLayout) convertView.findViewById(R.id.delete_icon_layout);
					videoHolderT.shareIcon = (ImageView) convertView.findViewById(R.id.share_icon);
					videoHolderT.imageView = (ScaleImageView) convertView.findViewById(R.id.hair_image);
					videoHolderT.videoView = (VideoView) convertView.findViewById(R.id.hair_video);
					videoHolderT.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
					videoHolderT.playNum = (TextView) convertView.findViewById(R.id.play_num);
					videoHolderT.dateTime = (TextView) convertView.findViewById(R.id.date_time);
					videoHolderT.authorAndDescribe = (TextView) convertView.findViewById(R.id.author);
					convertView.setTag(videoHolderT);
					break;
				case TYPE_COMMENT:
					convertView = inflater.inflate(R.layout.item_hairshow_video_comment_new, null);
					commentHolder = new CommentViewHolder();
					commentHolder.titleView = (TextView) convertView.findViewById(R.id.top_title);
					commentHolder.commentIcon = (RoundedCornersImageView) convertView.findViewById(R.id.comment_icon);
					commentHolder.commentUser = (TextView) convertView.findViewById(R.id.comment_name);
					commentHolder.commentTime = (TextView) convertView.findViewById(R.id.comment_time);
					commentHolder.content = (TextView) convertView.findViewById(R.id.comment_content);
					commentHolder.replyContent = (TextView) convertView.findViewById(R.id.reply_content);
					convertView.setTag(commentHolder);
					break;
				}
			}else{
				switch (type) {
				case TYPE_VIDEO:
					videoHolder = (VideoViewHolder) convertView.getTag();
					break;
				case TYPE_VIDEO_T:
					videoHolderT = (VideoViewHolder) convertView.getTag();
					break;
				case TYPE_COMMENT:
					commentHolder = (CommentViewHolder) convertView.getTag();
					break;
				}
			}
		    switch (type) {
			case TYPE_VIDEO:
				initVideoLayout(videoHolder);
				break;
			case TYPE_VIDEO_T:
				initVideoLayout(videoHolderT);
				break;
			case TYPE_COMMENT:
				// Row 1 is the first comment and shows the section title; later comment rows hide
				// it.
				if (position==1) {
					commentHolder.titleView.setVisibility(View.VISIBLE);
				}else{
					commentHolder.titleView.setVisibility(View.GONE);
				}
				// Adapter row p shows comment p-1, one ahead of the list position used in
				// onItemClick.
				if (commentslList!=null && commentslList.size()>0) {
					HS_Comment commentData = commentslList.get(position-1);
					imgFinalBitmap.display(commentHolder.commentIcon, commentData.Avatar, R.drawable.hairshow_default_icon);
					commentHolder.commentUser.setText(commentData.UserName);
					commentHolder.commentTime.setText(commentData.CreateTimeStr);
					commentHolder.content.setText(commentData.Content);
					// The reply line only shows when both the replied user name and the reply text
					// are present.
					if(StringUtils.isNotEmpty(commentData.ReplyUserName)&&StringUtils.isNotEmpty(commentData.ReplyContent)){
						commentHolder.replyContent.setText(commentData.ReplyUserName+"："+commentData.ReplyContent);
						commentHolder.replyContent.setVisibility(View.VISIBLE);
					}else{
						commentHolder.replyContent.setVisibility(View.GONE);
					}
				}
				break;
			}
				
				return convertView;
		}
		
		class VideoViewHolder{
			CircularScaleImageView authorIcon;
			ImageView focusIcon,shareIcon,deleteIcon;
			
			FrameLayout imageLayout;
			ImageView pointView;
			ScaleImageView imageView;
			VideoView videoView;
			ProgressBar progressBar;
			TextView playNum,dateTime;
			TextView authorAndDescribe;
			TextView pointNum,commentNum;
			LinearLayout pointIcon,deleteLayout;
		}
		class CommentViewHolder{
			TextView titleView;
			RoundedCornersImageView commentIcon;
			TextView commentUser;
			TextView commentTime;
			TextView  replyContent;
			TextView content;
		}
		
		private String dis ;
		private void initVideoLayout(final VideoViewHolder holder){
			// The author avatar is loaded from a fixed path built from the author id, showing the
			// default icon until it arrives.
			imgFinalBitmap.display(holder.authorIcon,
					"http://m.beauty.example/upload/"+ hsData.UserId + "/avator.png", R.drawable.hairshow_default_icon);
			holder.authorIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent mIntent = new Intent(HairShowDetailActivity.this, GroupUserIndexActivity.class);
					mIntent.putExtra("URL", "http://m.q.beauty.example/User/Index/" + hsData.UserId);
					startActivity(mIntent);
				}
			});
			// The follow icon is hidden when the viewer already follows the author or is the
			// author.
			if(hsData.IsFocus || userID == hsData.UserId){
				holder.focusIcon.setVisibility(View.GONE);
			}
			holder.focusIcon.setOnClickListener( new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// When logged in, the follow request is sent and the icon hidden at
							// once, without waiting for the reply; otherwise the login screen
							// opens.
							if (userID > 0) {
								setFocus(hsData.UserId);
								holder.focusIcon.setVisibility(View.GONE);
							} else {
								setLogin();
							}
						}
			});
			
			holder.pointIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (userID > 0) {
						// The state is flipped and the button disabled before the request is sent
						// (without a network the reply comes at once), and the reply handler relies
						// on the new value to adjust the count.
						hsData.IsPoint = !hsData.IsPoint;
						// The heart animation only plays when the tap turns the like on.
						if(hsData.IsPoint){
							holder.pointView.setVisibility(View.VISIBLE);
							holder.pointView.setVisibility(View.INVISIBLE);
							holder.pointView.startAnimation(AnimationUtils.loadAnimation(HairShowDetailActivity.this, R.anim.hairshow_heart_out));
						}
						arg0.setClickable(false);
						setLike(hsData.IsPoint?1:0);
					}else{
						setLogin();
					}
				}
			});
			// A reported count of two or more touches only ever likes: it sends a like when the
			// work is not yet liked, and plays the heart animation either way.
			holder.imageLayout.setOnTouchListener(new MultiTouchListener(500L) {
				@Override
				public boolean onMultiTouch(View v, MotionEvent event, int touchCount) {
					if(touchCount >= 2){
						if (userID > 0) {
							if(!hsData.IsPoint){
								hsData.IsPoint = !hsData.IsPoint;
								setLike(hsData.IsPoint?1:0);
							}
							holder.pointView.setVisibility(View.VISIBLE);
							holder.pointView.setVisibility(View.INVISIBLE);
							holder.pointView.startAnimation(AnimationUtils.loadAnimation(HairShowDetailActivity.this, R.anim.hairshow_heart_out));
						}else{
							setLogin();
						}
					}
					return false;
				}
			});
			
			// The delete control only shows on the viewer's own work; its click handler also
			// requires a logged-in viewer.
			if(userID == hsData.UserId){
				holder.deleteLayout.setVisibility(View.VISIBLE);
			}
			holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (userID > 0) {
						showTipsDialog();
					}
				}
			});
			holder.shareIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// 分享处理
					if(StringUtils.isNotEmpty(hsData.ShareUI)){
						String describe = StringUtils.isEmpty(hsData.Description) ? "" : hsData.Description;
						String imgUrl = "http://p.cdn.beauty.example"+hsData.ThumbUrl+"@!quan-300";
						SendShare.send(HairShowDetailActivity.this, "手艺秀",describe, imgUrl, hsData.ShareUI);
					}
				}
			});
			
			// Sets mVideoView and mProgressBar before the text fields are filled.
			initVideoView(holder);
			holder.playNum.setText(hsData.PlayCount+"次播放");
			holder.dateTime.setText(StringUtils.isEmpty(hsData.CreateTimeStr) ? "":hsData.CreateTimeStr);
			
			String author ;
			if (StringUtils.isEmpty(hsData.UserName)) {
				// Without a user name, a label built from the work id is shown instead.
				author= "用户"+hsData.ID +"：";
			}else{
				author= hsData.UserName + "："; 
			}
			dis = StringUtils.isEmpty(hsData.Description) ? "发布":hsData.Description;
			// The author label is drawn in a colored font, followed by the description or the
			// fallback text.
			holder.authorAndDescribe.setText(Html.fromHtml("<font color=\"#977dd6\">"+ author + "</font>" + dis));
			holder.pointNum.setText(" "+hsData.PointCount);
			// Both count views are captured so httpCallBack can update the like and comment counts
			// without rebinding the row.
			mPointTextView = holder.pointNum;
			holder.commentNum.setText(hsData.CommentCount+"");
			mCommentsTextView = holder.commentNum;
		}

		public void initVideoView(final VideoViewHolder holder) {
			// Every bind of the video row replaces these fields, so playback control from the
			// activity follows the most recently bound video view.
			mVideoView = holder.videoView;
			mProgressBar = holder.progressBar;
			if(StringUtils.isEmpty(hsData.VideoAddr)){
				holder.progressBar.setVisibility(View.GONE);
			}
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Example for a 1080-pixel-wide screen: portrait uses 1080/6*5 = 900, so a 720 by 1280
			// video gets height 1280/720*900 = 1600; landscape uses 1079, so 1280 by 720 gets 606.
			int width = dm.widthPixels / 6 * 5;
			if (hsData.VideoWidth>hsData.VideoHeight) {
				width = dm.widthPixels -1;
			}
			int height = (int) ((float) hsData.VideoHeight / hsData.VideoWidth * width);
			holder.imageView.setImageWidth(width);
			holder.imageView.setImageHeight(height);
			holder.imageView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
			holder.videoView.setLayoutParams(new LinearLayout.LayoutParams(width, height));

			
			imgFinalBitmap.display(holder.imageView, "http://p.cdn.beauty.example" + hsData.ThumbUrl+"@!quan-300", hsData.loadingColor);
			MediaController mediaController = new MediaController(HairShowDetailActivity.this);
			// A controller is attached but kept invisible, so no playback controls appear.
			mediaController.setVisibility(View.INVISIBLE);
			holder.videoView.setMediaController(mediaController);

			/**
			 * 视频播放失败监听
			 */
			holder.videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				// Each error is only logged; returning true marks it as handled, so the player
				// does not go on to its completion callback.
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					switch (what) {
					case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
						Log.e("text", "媒体服务器死机");
						break;
					case MediaPlayer.MEDIA_ERROR_UNKNOWN:
						Log.e("text", "发生未知错误");
						break;
					default:
						Log.e("text", "onError+" + what);
						break;
					}
					switch (extra) {
					case MediaPlayer.MEDIA_ERROR_IO:
						Log.e("text", "文件或网络相关的IO操作错误");
						break;
					case MediaPlayer.MEDIA_ERROR_MALFORMED:
						Log.e("text", "比特流编码标准或文件不符合相关规范");
						break;
					case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
						Log.e("text", "操作超时");
						break;
					case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
						Log.e("text", "比特流编码标准或文件符合相关规范,但媒体框架不支持该功能");
						break;
					default:
						Log.e("text", "onError+" + extra);
						break;
					}
					return true;
				}
			});

			/**
			 * 视频缓存完毕的监听
			 */
			holder.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// Once the video is ready the thumbnail fades out and playback starts in a
					// loop.
					holder.imageView.setVisibility(View.GONE);
					holder.imageView.startAnimation(AnimationUtils.loadAnimation(HairShowDetailActivity.this,R.anim.alpha_out_loading));
					mp.start();
					mp.setLooping(true);
				}
			});
			// A file is only set when the download finished in this session, or when offline with
			// the cached file present; otherwise the thumbnail and progress bar stay until the
			// download completes.
			if(isDownSuccess){
				holder.videoView.setVideoPath(hsData.VideoPath);
				holder.progressBar.setVisibility(View.INVISIBLE);
			}else if(!NetUtils.getInstance().checkNetWork() && StringUtils.isNotEmpty(hsData.VideoPath) && FileUtils.getInstance().isFileExit(hsData.VideoPath)){
				holder.videoView.setVideoPath(hsData.VideoPath);
				holder.progressBar.setVisibility(View.INVISIBLE);
			}
		}
	}
	
}
