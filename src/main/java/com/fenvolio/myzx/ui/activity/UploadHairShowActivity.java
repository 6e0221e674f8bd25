/*
 * Lets the user add a description to one saved hair-show item, preview it and publish it. On
 * upload, the local video (if there is one) goes to Aliyun first, then the thumbnail, then the
 * item with both returned URLs is posted to the server. Each step is started from mHandler when
 * the one before reports back. The location fields are filled in the background by the same
 * handler and are sent with the post. When the server reports success, the local record and files
 * are deleted and the activity closes with RESULT_OK.
 */
package com.fenvolio.myzx.ui.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.fenvolio.myzx.R;
import com.fenvolio.myzx.db.DBHairShowHelper;
import com.fenvolio.myzx.hairshow.HairShowData;
import com.fenvolio.myzx.http.HttpCallBack;
import com.fenvolio.myzx.http.VolleyRequest;
import com.fenvolio.myzx.ui.view.HeaderTitleLayout;
import com.fenvolio.myzx.ui.view.MyToast;
import com.fenvolio.myzx.ui.view.WaitingDialog;
import com.fenvolio.myzx.util.BDLocationManager;
import com.fenvolio.myzx.util.FileUtils;
import com.fenvolio.myzx.util.ImageViewUtil;
import com.fenvolio.myzx.util.NetUtils;
import com.fenvolio.myzx.util.SPHelper;
import com.fenvolio.myzx.util.StringUtils;
import com.fenvolio.myzx.util.UploadToALiYun;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadHairShowActivity extends BaseAbstractActivity implements HttpCallBack, View.OnClickListener {

	/**
	 * Message code that saveVideoThumbnail posts to itself through mHandler to retry a failed
	 * thumbnail capture.
	 */
	private static final int SAVE_VIDEO_THUMBNAIL = 501;

	private String											 mServerVideoName;
	private String											 mServerVideoUrl;
	private String											 mServerImageUrl;

	protected HeaderTitleLayout 				 titleBar;
	private FrameLayout								 frameLayout;
	private VideoView 								 frameVideo;
	private ImageView								 frameImage;
	private ImageView	 	 									 imageView;
	private EditText 	 	 	 	 				 mEditText;
	private TextView 	 		 	 	      mTextView;
	private Button	 	 	 	 	 						previewBtn;
	private Button	 	 	 	 	 						submitBtn;

	private DBHairShowHelper								dbHelper;
	private HairShowData 										hairShowData;

	private String           								from;

	private double 													latitude = 0;
	private double 													longitude = 0;

	/**
	 * Runs on the main thread and holds the upload chain together: upload results (201/202),
	 * location fixes (301) and thumbnail retries all arrive here, so every follow-up step runs
	 * after the previous one has reported.
	 */
	Handler mHandler=new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 201:
				// arg1 matches the code the caller gave to UploadToALiYun.upload: 203 comes from
				// uploadVideo and leads on to the thumbnail upload, while 204 comes from
				// uploadImage and ends the chain with the server post.
				if(msg.arg1==203)
				{
					mServerVideoUrl=String.valueOf(msg.obj);
					uploadImage();
				}
				else if(msg.arg1 ==204)
				{
					mServerImageUrl=String.valueOf(msg.obj);
					 uploadToServer();
				}
				break;
				//上传至阿里云失败
		   case 202:
				WaitingDialog.cancelDialog();
				MyToast.getInstance().showText("上传失败！",Toast.LENGTH_SHORT);
				break;
		   // Location fixes from the BDLocationManager created in onCreate; without a bundle the
		   // previous coordinates stay, which are 0 until a fix arrives.
		   case 301:
			   Bundle bundle = msg.getData();
		       if(bundle != null){
		    	   latitude = bundle.getDouble("latitude", 0);
		    	   longitude = bundle.getDouble("longitude", 0);
		       }
		       break;
		   case SAVE_VIDEO_THUMBNAIL:
			   saveVideoThumbnail();
			   break;
		
		   default:
			break;
		}
			
	 }
	};
	/**
	 * Number of failed thumbnail attempts; saveVideoThumbnail stops retrying once this passes 2,
	 * so at most three captures are tried.
	 */
	private int count=0;
	@Override
	public void httpCallBack(int requestId, int responseCode,
			String returnStr) {
		// The waiting dialog opened in onClick is closed for every response, whatever its outcome.
		WaitingDialog.cancelDialog();
		if(responseCode==200)
		{
			try {
				JSONObject jsonObject = new JSONObject(returnStr);
				boolean  IsSuccess = jsonObject.getBoolean("IsSuccess");
				String  Tips = jsonObject.getString("Tips");
				// The server's Tips text is shown whether IsSuccess is true or false.
				MyToast.getInstance().showText(Tips,Toast.LENGTH_LONG);
				if(IsSuccess)
				{	
					// The database row is found by its thumbnail path, so this must run before
					// anything changes localImagePath.
					dbHelper.delete(hairShowData.localImagePath);
					FileUtils.getInstance().deleteFile(hairShowData.localPath);
					FileUtils.getInstance().deleteFile(hairShowData.localImagePath);
					// VideoPreviewActivity reacts to RESULT_OK by finishing as well, which returns
					// the user past both screens.
					setResult(RESULT_OK);
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else
		{
			// For any non-200 response, the raw response body is shown as the message.
			MyToast.getInstance().showText(returnStr,Toast.LENGTH_LONG);
		}
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dbHelper = new DBHairShowHelper(this);
		mServerVideoName = FileUtils.getInstance().genServerVideoName();
		hairShowData=(HairShowData) getIntent().getSerializableExtra("HairShowData");
		if(hairShowData==null){
			finish();
			return;
		}
		from = getIntent().getStringExtra("FROM");
		// Items opened from VideoPreviewActivity already come from the database, so only other
		// callers get a thumbnail made here and a new row inserted.
		if(!StringUtils.isNotEmpty(from) || !from.equals(VideoPreviewActivity.class.getSimpleName())){
			if(!hairShowData.isCamera && FileUtils.getInstance().isFileExit(hairShowData.localPath)){
				if(hairShowData.localImagePath==null||hairShowData.localImagePath.equals(""))
					saveVideoThumbnail();
			}
			dbHelper.insert(hairShowData);
		}
		initView();
		// Passing mHandler means location results arrive as message 301 and update latitude and
		// longitude.
		BDLocationManager  bdLocationManager = new BDLocationManager(mHandler);
		bdLocationManager.initLocation();
		
	}
	



	/**
	 * Points localImagePath at the video path with its extension changed to .png, for example
	 * /a/b.mp4 becomes /a/b.png, even before the capture succeeds. If capture fails, a retry is
	 * posted: attempts run at count 0, 1 and 2, and the call made at count 3 does nothing.
	 */
	private void saveVideoThumbnail() {
		if(count <=2){
			hairShowData.localImagePath=hairShowData.localPath.substring(0, hairShowData.localPath.lastIndexOf("."))+".png";
			if(!FileUtils.getInstance().saveVideoThumbnail(hairShowData.localPath,hairShowData.width, hairShowData.height)){
				mHandler.sendEmptyMessage(SAVE_VIDEO_THUMBNAIL);
				count++;
			}
			
		}
			
	}
	


	protected void initView()
	{
		setContentView(R.layout.activity_upload_hairshow);
		titleBar = (HeaderTitleLayout) findViewById(R.id.title_bar);
		titleBar.setLeftIcon(R.drawable.back);
		titleBar.setTitle("发布");
		titleBar.setLeftOnClickListener(this);
		frameLayout = (FrameLayout) findViewById(R.id.framelayout);
		frameLayout.setOnClickListener(this);
 		frameVideo =  (VideoView) findViewById(R.id.frame_video);
 		frameImage =  (ImageView) findViewById(R.id.frame_image);
 		imageView =  (ImageView) findViewById(R.id.image_view);
 		mEditText =  (EditText) findViewById(R.id.input);
 		mTextView = (TextView) findViewById(R.id.input_words);
 		previewBtn = (Button) findViewById(R.id.preview);
 		submitBtn = (Button) findViewById(R.id.upload);
 		
 		// Keeps the description at 500 characters at most and shows the current count in mTextView
 		// as "n/500".
 		mEditText.addTextChangedListener(new TextWatcher() {
 			int editStart ;
 			int editEnd ;
 			private CharSequence temp;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				editStart = mEditText.getSelectionStart();
				editEnd =mEditText.getSelectionEnd();
				mTextView.setText(temp.length() + "/500");
				if (temp.length() > 500) {
					// When the text goes over the limit, the character just before the cursor is
					// removed. For example, typing a 501st character at position 500 leaves the
					// cursor at 501, so delete(500, 501) takes out that character and the cursor
					// goes back to 501.
					s.delete(editStart-1, editEnd);
					int tempSelection = editStart;
					mEditText.setText(s);
					mEditText.setSelection(tempSelection);
				}
				
			}
		});
 		imageView.setImageBitmap(ImageViewUtil.getLoacalBitmap(hairShowData.localImagePath));
 		// Photos and items whose video file is missing are previewed as images; otherwise the
 		// video is previewed.
 		if(hairShowData.isCamera || !FileUtils.getInstance().isFileExit(hairShowData.localPath))
 		    previewBtn.setText("预览照片");
 		else
 			previewBtn.setText("预览视频");
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.title_left:
			onBackPressed();
			break;
		case R.id.framelayout:	
			stopPreview();
			break;	
		case R.id.preview:
			startPreview();
			break;
		case R.id.upload:
			if(!NetUtils.getInstance().checkNetWork())
			{
				MyToast.getInstance().showText("没有可用网络！",Toast.LENGTH_SHORT);
			}
			else
			{
				WaitingDialog.show(this,"正在提交",false);
				// Photos, and items with no video path, skip the video upload and start the chain
				// with the thumbnail; the server post then sends an empty VideoAddr.
				if(hairShowData.isCamera || StringUtils.isEmpty(hairShowData.localPath))
				{
					// 不是视频，只上传图片
					uploadImage();
				}
				else
				{
					// 直接上传阿里云
					uploadVideo();
				}
			}
			break;
		default:
			break;
		}

	}
	/**
	 * 上传视频
	 */
   private void uploadVideo(){
	   UploadToALiYun uploadToALiYun = new UploadToALiYun(this,mHandler);
	   // All uploads use the same mServerVideoName, generated once in onCreate.
	   uploadToALiYun.upload(hairShowData.localPath, mServerVideoName,203);
   }
   /**
    * 上传图片
    */
   private void uploadImage(){
	   UploadToALiYun uploadToALiYun = new UploadToALiYun(this,mHandler);
	   uploadToALiYun.upload(hairShowData.localImagePath, mServerVideoName,204);
   }

	private void uploadToServer()
	{
		VolleyRequest volleyRequest = new VolleyRequest(this);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Description", mEditText.getText().toString().trim());

		// An empty VideoAddr marks the item as a photo, or as one whose video URL never arrived.
		if(hairShowData.isCamera || StringUtils.isEmpty(mServerVideoUrl) )
		{
			params.put("VideoAddr", "");
		}
		else
		{
			params.put("VideoAddr", mServerVideoUrl);
		}
		params.put("ThumbUrl", mServerImageUrl);
		params.put("VideoWidth",hairShowData.width);
		params.put("VideoHeight",hairShowData.height);
		// Size, dimensions and coordinates are sent as raw numbers; latitude and longitude are 0
		// if no location fix arrived.
		params.put("VideoSize",hairShowData.length);
		params.put("Longitude",longitude);
		params.put("Latitude",latitude);
		// The user ID saved in preferences goes at the end of the URL; if none is stored, an empty
		// string is appended.
		String userID=SPHelper.getString(this,"User_ID","");
		
		volleyRequest.doPost(0,this, "http://m.beauty.example/HairShow/Add/"+userID,params);
	}
	
	@Override
	public void onBackPressed() {
		// Back closes an open preview first; only a second press leaves the screen.
		if(frameLayout.getVisibility() == View.VISIBLE)
			stopPreview();
		else
		{
			// Only callers that sent no FROM extra get the saved-locally notice and
			// RESULT_CANCELED.
			if(StringUtils.isEmpty(from)){
				MyToast.getInstance().showText("已保存到本地作品集！",Toast.LENGTH_SHORT);
				setResult(RESULT_CANCELED);
			}
			super.onBackPressed();
		}
		
	}

	/**开始预览
	 */
    private void startPreview(){
    	frameLayout.setVisibility(View.VISIBLE);
    	// Shows the looping video player for gallery videos and the thumbnail image for photos or
    	// items with no video path, using the same test as stopPreview.
    	if(!hairShowData.isCamera && StringUtils.isNotEmpty(hairShowData.localPath)){
    		frameImage.setVisibility(View.GONE);
    		frameVideo.setVisibility(View.VISIBLE);
    		frameVideo.setVideoPath(hairShowData.localPath);
     		frameVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

 			public void onPrepared(MediaPlayer mp) {
 				mp.start();
 				mp.setLooping(true);

 			}
 		});
    		// Reloading the path and starting again on completion restarts playback in case
    		// looping does not take effect.
    		frameVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
    			
    			@Override
    			public void onCompletion(MediaPlayer mp) {
    				frameVideo.setVideoPath(hairShowData.localPath);
    				frameVideo.start();
    				
    			}
    		});
     	}
    	else
    	{
    		frameVideo.setVisibility(View.GONE);
    		frameImage.setVisibility(View.VISIBLE);
    		frameImage.setImageBitmap(ImageViewUtil.getLoacalBitmap(hairShowData.localImagePath));
    	}
    	Animation animation = AnimationUtils.loadAnimation(this,
                R.anim.slide_in_bottom);
    	frameLayout.startAnimation(animation);
		
	}
    /**停止预览
     * 
     */
	private void stopPreview(){
    	// Pausing is done only in the video case, matching how startPreview chose which view to
    	// show.
    	if(!hairShowData.isCamera && StringUtils.isNotEmpty(hairShowData.localPath))
    		frameVideo.pause();

		frameLayout.setVisibility(View.GONE);
		Animation animationout = AnimationUtils.loadAnimation(this,
                R.anim.slide_out_bottom);
		frameLayout.startAnimation(animationout);
	}
	
}
