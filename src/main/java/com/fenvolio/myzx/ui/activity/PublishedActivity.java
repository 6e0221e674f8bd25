/*
 * Builds and sends a post made of text with @-mentions, a chosen group, pictures, an optional
 * location and an anonymous flag. Picked pictures are compressed to temp files on a background
 * task and shown as thumbnails in a grid whose last cell is an add button; the grid's bitmap list
 * and selectPathList are kept in step by index. On send, each temp file goes through
 * uploadToALiYun, whose results reach the handler keyed by picture index, and once every picture
 * has a URL, submitToServer posts the form. The location manager reports to the same handler.
 * Leaving with back saves a draft through SPHelper, and the next open offers to restore it.
 */
package com.fenvolio.myzx.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvolio.myzx.R;
import com.fenvolio.myzx.content.Constants;
import com.fenvolio.myzx.http.HttpCallBack;
import com.fenvolio.myzx.http.VolleyRequest;
import com.fenvolio.myzx.json.AtPerson;
import com.fenvolio.myzx.json.QGroup;
import com.fenvolio.myzx.ui.view.HeaderTitleLayout;
import com.fenvolio.myzx.ui.view.MyToast;
import com.fenvolio.myzx.ui.view.WaitingDialog;
import com.fenvolio.myzx.util.BDLocationManager;
import com.fenvolio.myzx.util.FileUtils;
import com.fenvolio.myzx.util.PictureUtil;
import com.fenvolio.myzx.util.SPHelper;
import com.fenvolio.myzx.util.StringUtils;
import com.fenvolio.myzx.util.UploadToALiYun;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.obrovo.app.imagelib.entity.ImageBean;
import org.obrovo.app.imagelib.tools.Config;
import org.obrovo.app.imagelib.widget.PicSelectActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishedActivity extends BaseAbstractActivity implements
		HttpCallBack, android.view.View.OnClickListener {

	/**
	 * Passed to doPost and checked in httpCallBack, so only the response to the post is acted on.
	 */
	private final static int HTTP_REQUEST_ID_SUBMIT = 411;

	/**
	 * Request codes that onActivityResult switches on to tell the three pickers apart.
	 */
	private static final int REQUEST_CODE_SELECT_PICTURE = 297;

	private static final int REQUEST_CODE_SELECT_AT = 298;

	private static final int REQUEST_CODE_SELECT_GROUP = 299;

	private HeaderTitleLayout titleBar;

	private EditText contentText;

	private TextView inputNum;

	private TextView addrText;

	private LinearLayout topicLayout;

	private TextView topicText;

	private ImageView picBtn;

	private TextView picNum;

	private ImageView topicBtn;

	private TextView topicNum;

	private ImageView anonymousBtn;

	private LinearLayout picLayout;

	private GridView picGridView;

	/**
	 * Holds the thumbnails; the add-button bitmap from initPicGridView sits at the end, and
	 * pictures are inserted before it.
	 */
	private PicGridViewAdapter picAdapter;

	// 是否显示选择图片的View
	private boolean isPicShow;

	// 选中的图片
	private List<ImageBean> selectPathList;

	private boolean isAnonymous;// 是否是匿名

	private List<AtPerson> atList;

	private QGroup qGroup;

	private UploadToALiYun uploadToALiYun;

	/**
	 * Uploaded URL per picture index, filled by the handler; its size reaching selectPathList's
	 * size is what triggers submission, and submitToServer reads it in index order.
	 */
	private Map<Integer, String> serverUrls = new HashMap<Integer, String>();


	/**
	 * Blocks a second post while one is in flight; set after doPost and cleared in httpCallBack.
	 */
	private boolean isSubmit;// 是否正在提交

	private boolean isShowAddr; // 是否选择显示地址

	private BDLocationManager bdLocationManager;

	private double lat;// 纬度

	private double lon;// 经度
	// 省份
	private String provence;
	// 城市
	private String city;
	// 区县
	private String region;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_published);
		initView();
		initPicGridView();
		// A group handed in by the caller is fixed, so the group picker row is hidden.
		qGroup = (QGroup) this.getIntent().getSerializableExtra("QuanZi");
		if (qGroup != null) {
			topicLayout.setVisibility(View.GONE);
		}
		// Must run after initView, because it creates selectPathList and atList, which the
		// listeners set up there use, and may restore a draft into those views.
		initPageData();
	}

	private void initView() {
		titleBar = (HeaderTitleLayout) findViewById(R.id.title_bar);
		contentText = (EditText) findViewById(R.id.input);
		inputNum = (TextView) findViewById(R.id.input_num);
		addrText = (TextView) findViewById(R.id.addr);
		topicLayout = (LinearLayout) findViewById(R.id.topic_layout);
		topicText = (TextView) findViewById(R.id.topic);
		picBtn = (ImageView) findViewById(R.id.add_pic);
		picNum = (TextView) findViewById(R.id.pic_num);
		topicBtn = (ImageView) findViewById(R.id.add_person);
		topicNum = (TextView) findViewById(R.id.person_num);
		anonymousBtn = (ImageView) findViewById(R.id.is_anonymous);
		picLayout = (LinearLayout) findViewById(R.id.gridView_layout);
		picGridView = (GridView) findViewById(R.id.gridView);
		titleBar.setLeftIcon(R.drawable.back);
		titleBar.setLeftOnClickListener(this);
		titleBar.setTitle("发布圈说");
		titleBar.setTitleGravity(Gravity.LEFT);
		titleBar.setRightIconAndText(R.drawable.submit_essay, "发表", this);
		addrText.setOnClickListener(this);
		topicLayout.setOnClickListener(this);
		picBtn.setOnClickListener(this);
		topicBtn.setOnClickListener(this);
		anonymousBtn.setOnClickListener(this);

		contentText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Tapping the text closes the picture panel; returning false lets the EditText
				// still take focus and place the cursor.
				isPicShow = false;
				picLayout.setVisibility(View.GONE);
				return false;
			}
		});

		contentText.addTextChangedListener(new TextWatcher() {

			String before;

			String after;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Snapshot of the text before each edit, compared afterwards to detect a
				// single-character deletion.
				before = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
				after = s.toString();
				inputNum.setText(after.length() + "/1024字");
				if (atList == null || atList.size() < 1) {

				} else {
					for (int i = 0; i < atList.size(); i++) {
						// Deleting one character straight after a name removes the whole mention.
						// Example: before "hi @Ann" (7 chars), after "hi @An" (6); before ends
						// with "Ann" and the lengths differ by 1, so temp = after.substring(0, 6 -
						// 3) = "hi ".
						if (before.endsWith(atList.get(i).name)
								&& before.length() - after.length() == 1) {
							String temp = after.substring(0, after.length()
									- atList.get(i).name.length());
							// The person is dropped and the counter refreshed; with none left, the
							// count is hidden and the icon turns gray.
							atList.remove(i);
							if (atList.size() < 1) {
								topicBtn.setImageResource(R.drawable.at_gray);
								topicNum.setVisibility(View.GONE);
							} else {
								topicNum.setText(String.valueOf(atList.size()));
							}
							// Rewrites the text with spans for the remaining mentions and puts the
							// cursor at the end.
							setEditTextContent(temp);
						}
					}
				}
			}
		});
	}

	private void initPicGridView() {
		picAdapter = new PicGridViewAdapter(this);
		picGridView.setAdapter(picAdapter);
		picGridView.setSelector(R.drawable.transparent);
		// The add-button image is the first grid cell, and the only one until pictures arrive.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.add_pic_add);
		// Scaled to 200x200, the same size AsyncLoadedPhoto uses for picture thumbnails.
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, 200, 200);
		picAdapter.addPhoto(bitmap);
		picAdapter.notifyDataSetChanged();
	}

	private void initPageData() {
		// The handler receives location results here, and upload results from uploadToALiYun
		// below.
		bdLocationManager = new BDLocationManager(handler);
		bdLocationManager.initLocation();
		uploadToALiYun = new UploadToALiYun(PublishedActivity.this, handler);
		selectPathList = new ArrayList<ImageBean>();
		atList = new ArrayList<AtPerson>();
		// 给图库设置一次性选择图片的张数(9张)
		Config.setLimit(9);

		// A stored draft counts if it has non-empty text or at least one picture; only then is the
		// restore dialog shown.
		String lastContent = SPHelper.getQContent(this, "");
		List<ImageBean> pathList = SPHelper.getPics(this);
		if (!StringUtils.isNotEmpty(lastContent)
				&& (pathList == null || pathList.size() <= 0)) {
			return;
		} else {
			showTipsDialog();
		}
	}

	/** 检测是否有未完成的发布 */
	private void showTipsDialog() {
		View mView = getLayoutInflater().inflate(R.layout.q_tips_dialog, null);
		final Dialog dialog = new Dialog(this);
		// Untitled, full-screen dialog with a custom background.
		dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(
				R.drawable.download_dialog_bg);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		TextView msg = (TextView) mView.findViewById(R.id.msg);
		msg.setText("你上一个说说未发布哦，确定要发布新说说吗？");
		mView.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// This button restores the draft, while the other button only closes the
						// dialog and keeps the empty form.
						dialog.cancel();
						setDfaftData();
					}
				});
		mView.findViewById(R.id.ok).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
		dialog.setContentView(mView);
		// Not cancelable, so the user must choose one of the two buttons.
		dialog.setCancelable(false);
		dialog.show();
	}

	// 设置草稿
	private void setDfaftData() {
		// Replaces the empty list from initPageData with the stored mentions and shows their
		// count.
		atList = SPHelper.getAtPersons(this);
		if (atList != null && atList.size() > 0) {
			topicNum.setVisibility(View.VISIBLE);
			topicNum.setText(String.valueOf(atList.size()));
			topicBtn.setImageResource(R.drawable.at_red);
		}
		String lastContent = SPHelper.getQContent(this, "");
		contentText.setText(lastContent);
		// setText alone would lose the mention colors, so the text is set again through
		// setEditTextContent.
		setEditTextContent(lastContent);

		selectPathList = SPHelper.getPics(this);
		if (selectPathList == null) {
			selectPathList = new ArrayList<ImageBean>();
		}
		// Rebuilds temp files and thumbnails for the restored pictures; the task works on the same
		// list object as selectPathList.
		new AsyncLoadedPhoto(selectPathList).execute();

		// A group supplied by the intent takes precedence over the draft's group.
		if (qGroup == null) {
			qGroup = SPHelper.getQuanZi(this);
			if (qGroup != null) {
				topicText.setText(qGroup.gname);
				topicText.setTextColor(getResources().getColor(
						R.color.dark_gray));
			}
		}

		isShowAddr = SPHelper.getIsShowAddr(this);
		// If the draft had location on, a new fix is requested and the label stays unclickable
		// until the handler reports.
		if (isShowAddr) {
			bdLocationManager.initLocation();
			addrText.setText("正在定位...");
			addrText.setClickable(false);
		} else {
			addrText.setText("点击添加地理位置");
			addrText.setTextColor(getResources().getColor(R.color.gray));
		}

		// Anonymous mode hides the @ counter but keeps atList, so switching back shows it again.
		isAnonymous = SPHelper.getIsAnonymous(this);
		if (isAnonymous) {
			anonymousBtn.setImageResource(R.drawable.anonymous_red);
			topicBtn.setImageResource(R.drawable.at_gray);
			topicNum.setVisibility(View.GONE);
		} else {
			anonymousBtn.setImageResource(R.drawable.anonymous_gray);
			if (atList.size() > 0) {
				topicBtn.setImageResource(R.drawable.at_red);
				topicNum.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The draft is saved on every back press, including the title bar's back icon, which calls
		// this method.
		SPHelper.saveQContent(getApplicationContext(), contentText.getText()
				.toString(), atList, qGroup, selectPathList, isShowAddr,
				isAnonymous);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addr:
			// Turning location on requests a fix and locks the label until the handler answers;
			// turning it off only resets the label, and submit then sends isLocation "0".
			isShowAddr = !isShowAddr;
			if (isShowAddr) {
				bdLocationManager.initLocation();
				addrText.setText("正在定位...");
				addrText.setClickable(false);
			} else {
				addrText.setText("点击添加地理位置");
				addrText.setTextColor(getResources().getColor(R.color.gray));
			}
			break;
		case R.id.topic_layout:
			Intent mIntent = new Intent(this, SelectGroupActivity.class);
			mIntent.putExtra("URL", "http://m.q.beauty.example/Group/SelGroup");
			startActivityForResult(mIntent, REQUEST_CODE_SELECT_GROUP);
			break;
		case R.id.add_pic:
			// The keyboard is hidden so the picture panel is not covered.
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(
					contentText.getWindowToken(), 0);
			isPicShow = !isPicShow;
			if (isPicShow) {
				picLayout.setVisibility(View.VISIBLE);
				// Opening the panel with no pictures goes straight to the picker.
				if (selectPathList.size() == 0) {
					Intent addIntent = new Intent(this, PicSelectActivity.class);
					startActivityForResult(addIntent,
							REQUEST_CODE_SELECT_PICTURE);
				}
			} else {
				picLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.add_person:
			// Mentions are refused while anonymous.
			if (isAnonymous) {
				MyToast.getInstance()
						.showText("匿名状态下不能@哦~", Toast.LENGTH_SHORT);
				return;
			}
			Intent mIntent2 = new Intent(this, SelectGroupActivity.class);
			mIntent2.putExtra("URL", "http://m.q.beauty.example/Group/SelAt");
			startActivityForResult(mIntent2, REQUEST_CODE_SELECT_AT);
			break;
		case R.id.is_anonymous:
			isAnonymous = !isAnonymous;
			if (isAnonymous) {
				anonymousBtn.setImageResource(R.drawable.anonymous_red);
				topicBtn.setImageResource(R.drawable.at_gray);
				topicNum.setVisibility(View.GONE);
			} else {
				anonymousBtn.setImageResource(R.drawable.anonymous_gray);
				if (atList.size() > 0) {
					topicBtn.setImageResource(R.drawable.at_red);
					topicNum.setVisibility(View.VISIBLE);
				}
			}
			break;
		case R.id.title_left:
			onBackPressed();
			break;
		case R.id.btn_other:
			// Requires more than four characters, counted before trimming.
			if (contentText.getText().toString().length() > 4) {
				if (qGroup == null || StringUtils.isEmpty(qGroup.gid)) {
					MyToast.getInstance().showText("请选择圈子！", Toast.LENGTH_SHORT);
					return;
				}
				// The send button stays disabled until httpCallBack or an upload failure enables
				// it again.
				v.setClickable(false);
				uploadPictures();
			} else {
				MyToast.getInstance()
						.showText("至少输入5个字！", Toast.LENGTH_SHORT);
			}
			break;
		}
	}

	// 上传图片到阿里云服务器
	private void uploadPictures() {
		WaitingDialog.show(this, "请稍候...", false);
		// Results of an earlier attempt are cleared so the count in the handler starts from zero.
		serverUrls.clear();
		if (selectPathList.size() > 0) {
			for (int i = 0; i < selectPathList.size(); i++) {
				// Each upload is tagged with its index i, which comes back as arg1 so the URLs
				// keep the selection order.
				uploadToALiYun.uploadPicture(selectPathList.get(i).tempPath,
						FileUtils.getInstance().genServerVideoName(), i);
			}
		} else {
			// With no pictures, the form is posted at once.
			submitToServer();
		}
	}

	private void submitToServer() {
		if (!isSubmit) {
			VolleyRequest volleyRequest = new VolleyRequest(this);
			// The user id comes from preferences, defaulting to "0", and is parsed as an integer.
			String userID = SPHelper.getString(this, "User_ID", "0");
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("userId", Integer.valueOf(userID));
			params.put("groupId", qGroup == null ? 0 : Integer
					.valueOf(qGroup.gid));
			params.put("content", contentText.getText().toString().trim());
			StringBuilder paths = new StringBuilder();
			// Joins the URLs in index order and drops the trailing comma: {0:"a", 1:"b"} becomes
			// "a,b".
			for (int i = 0; i < serverUrls.size(); i++) {
				paths.append(serverUrls.get(i));
				paths.append(",");
			}
			params.put("relate",
					paths.length() < 1 ? "" : paths.toString().substring(0,
							paths.toString().length() - 1));
			String ids = "";
			// Mentioned user ids are joined the same way, e.g. uids 7 and 9 become "7,9".
			if (atList != null && atList.size() > 0) {

				StringBuilder sb = new StringBuilder(ids);

				for (AtPerson p : atList) {
					sb.append(p.uid);
					sb.append(",");
				}
				ids = sb.substring(0, sb.length() - 1);
			}
			params.put("atids", ids);
			// Flags are sent as "1" or "0"; the coordinates are the last ones the handler stored,
			// or 0 if none arrived.
			params.put("isLocation", isShowAddr ? "1" : "0");
			params.put("Longitude", lon);
			params.put("Latitude", lat);
			params.put("provence", provence == null ? "" : provence);
			params.put("city", city == null ? "" : city);
			params.put("region", region == null ? "" : region);
			params.put("IsAnonymous", isAnonymous ? "1" : "0");

			volleyRequest.doPost(HTTP_REQUEST_ID_SUBMIT, PublishedActivity.this,
					"http://m.q.beauty.example/Home/AddEssay/" + userID, params);
			isSubmit = true;
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// An upload result carries the URL in obj and the picture index in arg1; non-empty
			// URLs are stored, and the post goes out once there are as many as pictures.
			case 201:
				// 说明图片上传完成
				if (StringUtils.isNotEmpty(String.valueOf(msg.obj))) {
					serverUrls.put(msg.arg1, String.valueOf(msg.obj));
				}
				if (serverUrls.size() >= selectPathList.size()) {
					submitToServer();
				}
				break;
			// An upload failure re-enables send, drops any URLs already collected and closes the
			// waiting dialog.
			case 202:
				titleBar.findViewById(R.id.btn_other).setClickable(true);
				serverUrls.clear();
				// 说明图片上传失败
				WaitingDialog.cancelDialog();

				MyToast.getInstance().showText("发表失败！", Toast.LENGTH_SHORT);
				break;
			// The location result is a comma-separated string whose first three parts are
			// province, city and region; e.g. "P,C,R" sets the label to "CR". Coordinates come
			// from the message's Bundle. An empty result turns location off.
			case 301:
				addrText.setClickable(true);
				if (StringUtils.isNotEmpty(String.valueOf(msg.obj))) {
					isShowAddr = true;
					String[] addr = String.valueOf(msg.obj).split(",");
					if (addr.length > 2) {
						provence = addr[0];
						city = addr[1];
						region = addr[2];
						addrText.setText(city + region);
						addrText.setTextColor(getResources().getColor(
								R.color.at_person));
					}
					Bundle mBundle = msg.getData();
					if (mBundle != null) {
						lat = mBundle.getDouble("latitude", 0);
						lon = mBundle.getDouble("longitude", 0);
					}
				} else {
					isShowAddr = false;
					addrText.setText("点击添加地理位置");
				}
				break;
			}
		};
	};

	@Override
	public void httpCallBack(int requestId, int responseCode, String returnStr) {
		// Any response, success or not, re-enables send and allows another submit.
		titleBar.findViewById(R.id.btn_other).setClickable(true);
		isSubmit = false;
		WaitingDialog.cancelDialog();
		if (requestId == HTTP_REQUEST_ID_SUBMIT && responseCode == 200) {
			try {
				JSONObject jsonStr = new JSONObject(returnStr);
				String tips = jsonStr.getString("Tips");
				boolean isSuccess = jsonStr.getBoolean("IsSuccess");
				// On success, the saved draft and temp picture folder are cleared on a background
				// thread and the activity returns RESULT_OK; the server's Tips are shown either
				// way.
				if (isSuccess) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							SPHelper.saveQContent(getApplicationContext(),
									null, null, null, null, true, false);
							FileUtils.getInstance().deleteFileDir(
									Constants.PIC_TEMP_PATH);
						}
					}).start();

					selectPathList.clear();
					setResult(RESULT_OK);
					finish();
				}
				MyToast.getInstance().showText(tips, Toast.LENGTH_SHORT);
			} catch (JSONException e) {
				e.printStackTrace();
				MyToast.getInstance().showText("发布失败！", Toast.LENGTH_SHORT);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled pickers change nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_SELECT_PICTURE:

				@SuppressWarnings("unchecked")
				List<ImageBean> imgs = (List<ImageBean>) data
						.getSerializableExtra("images");
				// New picks are appended, and the task adds their thumbnails in the same order so
				// grid cells match list entries.
				selectPathList.addAll(imgs);
				new AsyncLoadedPhoto(imgs).execute();
				break;
			case REQUEST_CODE_SELECT_AT:
				if (data != null) {
					data.getStringExtra("JSON");
					Gson gson = new Gson();
					AtPerson person = gson.fromJson(
							data.getStringExtra("JSON"), AtPerson.class);
					if (person != null) {
						boolean isAt = false;
						// A person already mentioned, matched by uid, is not added twice.
						for (AtPerson p : atList) {
							if (p.uid.equals(person.uid)) {
								MyToast.getInstance()
										.showText("您已@TA", Toast.LENGTH_SHORT);
								isAt = true;
								break;
							}
						}
						if (!isAt) {
							atList.add(person);
							topicNum.setVisibility(View.VISIBLE);
							topicNum.setText(String.valueOf(atList.size()));
							topicBtn.setImageResource(R.drawable.at_red);
							// Appends "@name " to the current text, then recolors every mention.
							String temp = contentText.getText().toString()
									+ "@" + person.name + " ";
							setEditTextContent(temp);
						}
					}

				}
				break;
			case REQUEST_CODE_SELECT_GROUP:
				if (data != null) {
					Gson gson = new Gson();
					QGroup group = gson.fromJson(data.getStringExtra("JSON"),
							QGroup.class);
					if (group != null) {
						// The picked group replaces any earlier one.
						qGroup = group;
						topicText.setText(qGroup.gname);
						topicText.setTextColor(getResources().getColor(
								R.color.dark_gray));
					}

				}
			}
		}
	}

	private void setEditTextContent(String temp) {
		SpannableString ss = new SpannableString(temp);
		for (AtPerson p : atList) {
			int start = temp.indexOf(p.name) - 1;
			// 文本中找不到"@名字"时不着色
			if (start < 0) {
				continue;
			}
			ss.setSpan(new ForegroundColorSpan(getResources()
					.getColor(R.color.at_person)), start, start + p.name.length()
					+ 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		contentText.setText(ss);

		inputNum.setText(temp.length() + "/1024字");
		CharSequence text = contentText.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
	}

	/**
	 * For each image, sets tempPath and publishes a 200x200 thumbnail; onProgressUpdate runs on
	 * the UI thread and adds each thumbnail to the grid.
	 */
	class AsyncLoadedPhoto extends AsyncTask<Object, Bitmap, Object> {

		List<ImageBean> data;

		AsyncLoadedPhoto(List<ImageBean> list) {
			this.data = list;
		}

		@Override
		protected Object doInBackground(Object... params) {
			try {
				ImageBean img;
				for (int i = 0; i < data.size(); i++) {
					img = data.get(i);
					Bitmap bitmap = null;
					// GIFs are uploaded from their original path; other images are shrunk to fit
					// 640x960 into the temp folder, named by display name or by a random
					// six-character name plus ".jpg".
					if (img.path.toLowerCase().endsWith(".gif")) {
						img.tempPath = img.path;
					} else {
						if (StringUtils.isNotEmpty(img.displayName)) {
							img.tempPath = Constants.PIC_TEMP_PATH
									+ img.displayName;// 放在缓存路径中
						} else {
							img.tempPath = Constants.PIC_TEMP_PATH
									+ FileUtils.getInstance().genRandomStr(6)
									+ ".jpg";
						}
						PictureUtil.getSmallBitmap(img.path, img.tempPath,
								640, 960);
					}
					// 获取200*200缩略图默认bitmap
					bitmap = PictureUtil.getImageThumbnail(img.path, 200, 200);
					// 没有缩略图时也占一格，网格与选中列表一一对应
					publishProgress(bitmap);
				}
			} catch (Exception e) {
				// An exception ends the loop, so later images get no tempPath and no grid cell.
				e.printStackTrace();
			}

			return null;
		}

		@Override
		public void onProgressUpdate(Bitmap... value) {
			for (Bitmap b : value) {
				picAdapter.addPhoto(b);
			}
			picAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onPostExecute(Object result) {
			// Turns off the window's indeterminate progress indicator.
			setProgressBarIndeterminateVisibility(false);
		}
	}

	public class BitmapAndPath implements Serializable {

		private static final long serialVersionUID = 1L;
		public Bitmap bitmap;
		public String path;

	}

	class PicGridViewAdapter extends BaseAdapter {

		private List<Bitmap> imgs = new ArrayList<Bitmap>();

		private Context mContext;

		public PicGridViewAdapter(Context context) {
			this.mContext = context;
		}

		public void addPhoto(Bitmap bitmap) {
			// Accepts a bitmap while there are at most nine entries, so the grid holds at most
			// nine pictures plus the add cell. Example: with only the add cell (size 1), the
			// bitmap goes to index 0, giving [pic, add] and a count of 1.
			if (imgs.size() <= 9) {
				// 插入到末尾的添加键之前
				int size = imgs.size() - 1;
				size = size < 0 ? 0 : size;
				imgs.add(size, bitmap);
				if (imgs.size() > 1) {
					picNum.setVisibility(View.VISIBLE);
					picBtn.setImageResource(R.drawable.add_pic_red);
				}
				// The shown count excludes the add cell.
				picNum.setText(String.valueOf(imgs.size() - 1));
			}
		}

		/**
		 * Removes the same index from the thumbnails and selectPathList, which relies on both
		 * lists being aligned.
		 */
		public void removePhoto(int index) {
			imgs.remove(index);
			selectPathList.remove(index);
			if (imgs.size() <= 1) {
				picNum.setVisibility(View.GONE);
				picBtn.setImageResource(R.drawable.add_pic_gray);
			}
			picNum.setText(String.valueOf(imgs.size() - 1));
		}

		public void removeAllPhoto() {
			imgs.clear();
		}

		@Override
		public int getCount() {
			return imgs.size();
		}

		@Override
		public Object getItem(int position) {
			return imgs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.published_pic_item, null);
				viewHolder.imageView = (ImageView) convertView
						.findViewById(R.id.item_img);
				viewHolder.imageBtn = (ImageButton) convertView
						.findViewById(R.id.item_btn);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final Bitmap bitmap = imgs.get(position);
			viewHolder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			viewHolder.imageView.setImageBitmap(bitmap);
			viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 判断是否为添加键
					if (position == imgs.size() - 1) {
						// The picker's limit is set to the free slots: 4 entries (3 pictures plus
						// add) gives 9 - 4 + 1 = 6.
						Config.setLimit(9 - imgs.size() + 1);
						if (selectPathList.size() >= 9) {
							Toast.makeText(mContext, "最多选择9张！",
									Toast.LENGTH_SHORT).show();
							return;
						}
						Intent mIntent = new Intent(PublishedActivity.this,
								PicSelectActivity.class);
						startActivityForResult(mIntent,
								REQUEST_CODE_SELECT_PICTURE);
					} else {
						// Builds a JSON-style string of all local paths and the tapped index for
						// the viewer, e.g. {pics:"p1,p2,",index:1,url:0}.
						StringBuilder pics_json = new StringBuilder(
								"{pics:\"");
						for (ImageBean path : selectPathList) {
							pics_json.append(path.path);
							pics_json.append(",");
						}
						pics_json.append("\",index:");
						pics_json.append(position);
						pics_json.append(",url:0");
						pics_json.append("}");
						Intent mIntent = new Intent(PublishedActivity.this,
								ShowPictureAvtivity.class);
						mIntent.putExtra("PICS_JSON", pics_json.toString());
						PublishedActivity.super.startActivity(mIntent);
						overridePendingTransition(R.anim.zoom_in,
								R.anim.alpha_out);
					}
				}
			});
			// 判断最后一个View中的gridView不显示item删除键
			if (position == imgs.size() - 1) {
				// The add cell never shows a delete button.
				viewHolder.imageBtn.setVisibility(View.GONE);
			} else {
				viewHolder.imageBtn.setVisibility(View.VISIBLE);
			}
			// 限制9张
			if (position == 9) {
				// Index 9 is the add cell when nine pictures fill the grid, so it is hidden to
				// stop further adds.
				viewHolder.imageView.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.imageView.setVisibility(View.VISIBLE);
			}

			viewHolder.imageBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes the picture from both lists, then redraws the grid.
					removePhoto(position);
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}

	/**
	 * Caches a recycled cell's views so getView does not look them up again.
	 */
	private class ViewHolder {
		public ImageView imageView;
		public ImageButton imageBtn;
	}

}
