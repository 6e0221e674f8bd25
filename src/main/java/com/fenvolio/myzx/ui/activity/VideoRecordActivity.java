/*
 * Screen that records a video or takes a photo through VideoDataCollect, which draws onto the
 * layout's SurfaceView, and then passes the captured files to UploadHairShowActivity. In video
 * mode, startVideo starts capture and a Handler tick that advances the progress bar every 50 ms,
 * and stopVideo or the tick's time limit ends it. In photo mode, takePhoto hands mHandler to the
 * collector, and the saved or failed message it receives closes the waiting dialog. Both paths
 * meet in goNext, and the upload result is passed back to this activity's caller before it
 * finishes.
 */
package com.fenvolio.myzx.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.fenvolio.myzx.R;
import com.fenvolio.myzx.hairshow.HairShowData;
import com.fenvolio.myzx.hairshow.PicSelectActivity_H;
import com.fenvolio.myzx.ui.view.CircleImageBorderView;
import com.fenvolio.myzx.ui.view.MyToast;
import com.fenvolio.myzx.ui.view.VideoDataCollect;
import com.fenvolio.myzx.ui.view.WaitingDialog;
import com.fenvolio.myzx.util.FileUtils;
import com.fenvolio.myzx.util.MySensorManager;
import com.fenvolio.myzx.util.StringUtils;

/**
 * 
 * @Description 录制视频
 * 
 */
public class VideoRecordActivity extends BaseAbstractActivity implements
		View.OnClickListener,MySensorManager.OnScreenChangeListener {

	private static final int REQUEST_CODE_UPLOAD_HAIRSHOW = 2009;

	/**
	 * Default limit, replaced in onCreate by a positive "TimeLength" extra and turned into a tick
	 * count by initTimer.
	 */
	private int video_length = 10; // 视频长度(秒)
	private String mLocalImagePath;// 图片
	private String mLocalVideoPath; // 视频

	private ImageButton returnBtn,saveBtn;
	private SurfaceView surfaceView;
	/**
	 * In photo mode this holds the cycle index 0..2; in video mode it holds the last flash code
	 * sent, 2 (off) or 3 (torch).
	 */
	private int mFlashMode = 0; // 闪光灯默认auto
	private boolean isFrontCamera = false; // 是否是前置摄像头
	private boolean isCameraModel = false; // 是否是摄像机模式(或照相机模式)
	private ImageButton cancelBtn; // 取消按钮
	private ImageButton frontBtn; // 切换摄像头按钮
	private ImageButton flashBtn; // 闪光灯按钮
	private ImageButton takeBtn; // 拍照按钮
	private ImageButton modelBtn;// 相机模式切换
	private VideoDataCollect videoCollect; // 摄像头处理类

	private CircleImageBorderView albumImageView; // 返回相册按钮
	private CircleImageBorderView ablumView;// 进入相册按钮
	private ProgressBar progressBar; // 进度条
	Runnable runnable; // 进度条runnable
	/**
	 * Counts timer ticks since recording began, so elapsed time is progress * time milliseconds.
	 */
	private int progress; // 进度条 当前进度
	private int max;// 进度条 最大进度
	/**
	 * Tick length in milliseconds, shared by initTimer, stopVideo and the duration passed in
	 * goNext.
	 */
	private int time = 50; // 进度条 步进时间

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取视频存放路径
		mLocalVideoPath = FileUtils.getInstance().genLocalVideoPath();
		if (StringUtils.isEmpty(mLocalVideoPath)) {
			finish();
		}
		// 视频长度，单位 s
		String length = getIntent().getStringExtra("TimeLength");
		// A non-numeric extra is caught here, and zero or negative values are ignored, so either
		// way the 10 second default stays.
		try {
			if (StringUtils.isNotEmpty(length)
					&& Integer.valueOf(length) > 0) {
				video_length = Integer.valueOf(length);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		initView();
		// 加入屏幕旋转事件侦听器
		sensorManager = new MySensorManager(this);
		sensorManager.setOnScreenChangeListener(this);
	}

	private int screen;
	private MySensorManager sensorManager;
	@Override
	public void onScreenChanged(int screen) {
		// The latest orientation value is handed to the collector on each start and takePhoto
		// call.
		this.screen = screen;
	}

	/**
	 * Only runs while not recording; a null animation clears the three top buttons, anything else
	 * plays on all of them.
	 */
	private void setAnim(Animation animation) {
		if (!videoCollect.isStart()) {
			if (animation == null) {
				frontBtn.clearAnimation();
				flashBtn.clearAnimation();
				modelBtn.clearAnimation();
			}else {
				frontBtn.startAnimation(animation);
				flashBtn.startAnimation(animation);
				modelBtn.startAnimation(animation);
			}
		}
	}

	/**
	 * 加载界面
	 */
	private void initView() {
		setContentView(R.layout.activity_video_record);
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		videoCollect = new VideoDataCollect(surfaceView);
		// 设置视频分辨率
		WindowManager wm = this.getWindowManager();
		// The display's pixel size is used as the requested video resolution.
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		videoCollect.setWidth(width, height);
		videoCollect.setLocalVideoPath(mLocalVideoPath);

		progressBar = (ProgressBar) findViewById(R.id.progress);

		albumImageView = (CircleImageBorderView) findViewById(R.id.album);
		returnBtn = (ImageButton) findViewById(R.id.top_cancel);
		flashBtn = (ImageButton) findViewById(R.id.flash);
		if (!videoCollect.isSupportedFlashMode()) {
			flashBtn.setVisibility(View.INVISIBLE);
		}
		frontBtn = (ImageButton) findViewById(R.id.front);
		// The switch button is shown only when the collector reports two or more cameras.
		if (videoCollect.getNumberOfCameras() <= 1) {
			frontBtn.setVisibility(View.INVISIBLE);
		}

		/* 摄像机按钮 */
		cancelBtn = (ImageButton) findViewById(R.id.cancel);
		saveBtn = (ImageButton) findViewById(R.id.save);
		takeBtn = (ImageButton) findViewById(R.id.take);
		modelBtn = (ImageButton) findViewById(R.id.camera_model);
		ablumView = (CircleImageBorderView) findViewById(R.id.album);
		
		surfaceView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Focus is requested on finger release and only with the rear camera; returning
				// true consumes every touch on the preview.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (!isFrontCamera) {
						View view = VideoRecordActivity.this.findViewById(R.id.RelativeLayout1);
						videoCollect.autoFocus(view, event);
					}
				}
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Returns the controls to their pre-recording state and empties the progress bar so a new
		// take can start.
		case R.id.cancel: // 取消视频录制，继续录制
			albumImageView.setVisibility(View.VISIBLE);
			returnBtn.setVisibility(View.VISIBLE);
			progressBar.setProgress(0);
			saveBtn.setVisibility(View.GONE);
			modelBtn.setVisibility(View.VISIBLE);
			cancelBtn.setVisibility(View.GONE);
			break;
		case R.id.take: //开始拍摄
			if (null != videoCollect) {
				// One shutter button does three jobs: it stops a recording in progress, otherwise
				// it takes a photo in photo mode or starts recording in video mode.
				if (videoCollect.isStart()) {
					stopVideo();
				} else {
					if (isCameraModel) {
						takePhoto();
					}else {
						startVideo();
					}
				}
			}
			break;
		case R.id.save: //保存视频
			goNext();
			break;
		case R.id.camera_model: // 切换拍摄模式
			isCameraModel = !isCameraModel ? true : false;
			setCameraModel(isCameraModel);
			break;
		// Opens the picture selection screen and closes this one, so no result comes back here.
		case R.id.album: // 进入照片编辑页面
			Intent addIntent = new Intent(this, PicSelectActivity_H.class);
			startActivity(addIntent);
			finish();
			break;
		case R.id.top_cancel: // 取消录制
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.flash:
			if (null != videoCollect) {
				// 闪光灯代码: 0 自动, 2 关闭, 3 开启/常亮
				if (isCameraModel) { //照像模式
					// Three presses cycle the index 0 to 1 to 2 and back to 0, which sends codes 0
					// (auto), then 3 (on), then 2 (off).
					mFlashMode = (mFlashMode + 1) % 3;
					switch (mFlashMode) {
					case 0:
						videoCollect.setFlashCode(0);
						flashBtn.setImageResource(R.drawable.btn_flash_auto);
						break;
					case 1:
						videoCollect.setFlashCode(3);
						flashBtn.setImageResource(R.drawable.btn_flash_on);
						break;
					case 2:
						videoCollect.setFlashCode(2);
						flashBtn.setImageResource(R.drawable.btn_flash_off);
						break;
					}
					
				}else{ //摄像模式
					// Toggle: with 2 stored, the torch is on, so code 2 turns it off and 3 is
					// stored; otherwise code 3 turns it on and 2 is stored.
					if (mFlashMode == 2) {
						mFlashMode = 3;
						videoCollect.setFlashCode(2);
						flashBtn.setImageResource(R.drawable.btn_flash_off);
					} else {
						mFlashMode = 2;
						videoCollect.setFlashCode(3);
						flashBtn.setImageResource(R.drawable.btn_flash_torch);
					}
				}
			}
			break;
		case R.id.front:
			if (null != videoCollect) {
				// The camera can only be switched while not recording; the flash button is hidden
				// for the front camera.
				if (!videoCollect.isStart()) {
					isFrontCamera = isFrontCamera ? false : true;
					if (isFrontCamera) {
						// 隐藏闪光灯按钮
						flashBtn.setVisibility(View.GONE);
					} else {
						flashBtn.setVisibility(View.VISIBLE);
					}
					videoCollect.switchCamera(surfaceView, isFrontCamera);
				}
			}
			break;
		}
	}

	private void goNext() {
		Intent mIntent = new Intent(this, UploadHairShowActivity.class);
		HairShowData data = new HairShowData(mLocalVideoPath, mLocalImagePath,
				videoCollect.getVideoWith(), videoCollect.getVideoHeight(),
				progress * time / 1000, isCameraModel);
		mIntent.putExtra("HairShowData", data);
		startActivityForResult(mIntent, REQUEST_CODE_UPLOAD_HAIRSHOW);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the upload screen's outcome on to this activity's caller and closes the recorder
		// either way.
		if (requestCode == REQUEST_CODE_UPLOAD_HAIRSHOW) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
			} else {
				setResult(RESULT_CANCELED);
			}
			finish();
		}
	}

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The waiting dialog opened by takePhoto is closed for every message, before the
			// result is checked.
			WaitingDialog.cancelDialog();
			switch (msg.what) {
			case VideoDataCollect.MSG_PHOTO_SAVED:
				MyToast.getInstance().showText("保存照片成功！", Toast.LENGTH_SHORT);
				goNext();
				break;
			case VideoDataCollect.MSG_PHOTO_FAILED:
				MyToast.getInstance().showText("保存照片失败！", Toast.LENGTH_SHORT);
				break;
			}
		};
	};
	/**
	 * 进度条
	 * @param isStart
	 */
	private void initTimer(boolean isStart) {
		if (isStart) {
			progress = 0;
			// With the default 10 s and 50 ms ticks, max is 10 * 1000 / 50 = 200.
			max = video_length * 1000 / time;
			progressBar.setMax(max);
			runnable = new Runnable() {
				public void run() {
					progress++;
					progressBar.setProgress(progress);
					// The check is strictly greater, so with max 200 recording ends on tick 201,
					// and the result screen opens at once.
					if (progress > max) {
						stopVideo();
						goNext();
					} else {
						mHandler.postDelayed(this, time);
					}
				}
			};
			// Posting at the front of the queue runs the first tick ahead of pending messages, so
			// progress reaches 1 right away.
			mHandler.postAtFrontOfQueue(runnable);
		} else {
			// Removing the callback stops the chain of re-posted ticks.
			mHandler.removeCallbacks(runnable);
		}
	}
	/**
	 * 开始拍摄视频
	 */
	private void startVideo() {
		albumImageView.setVisibility(View.GONE);
		modelBtn.setVisibility(View.GONE);
		returnBtn.setVisibility(View.INVISIBLE);
		cancelBtn.setVisibility(View.INVISIBLE);
		saveBtn.setVisibility(View.INVISIBLE);
		takeBtn.setImageResource(R.drawable.btn_shutter_video_selector_new_xz);
		videoCollect.start(screen);
		initTimer(true);
	}
	/**
	 * 停止拍摄视频
	 */
	private void stopVideo() {
		// Below 40 ticks (40 * 50 = 2000 ms) only a toast is shown, and the recording and timer
		// keep going.
		if (progress * time < 2000) {
			Toast.makeText(VideoRecordActivity.this, "视频不能短于两秒！", Toast.LENGTH_SHORT).show();
		} else {
			cancelBtn.setVisibility(View.VISIBLE);
			saveBtn.setVisibility(View.VISIBLE);
			takeBtn.setImageResource(R.drawable.btn_shutter_video_selector_new);
			videoCollect.stop();
			initTimer(false);
		}
	}
	/**
	 * 拍摄照片
	 */
	private void takePhoto() {
		WaitingDialog.show(this, "", false);
		// The photo path reuses the video path with its last extension swapped, for example
		// "clip.mp4" becomes "clip.png".
		mLocalImagePath = mLocalVideoPath.substring(0,mLocalVideoPath.lastIndexOf(".")) + ".png";
		videoCollect.takePhoto(mHandler, mLocalImagePath,screen);
	}
	/**
	 * 设置 拍摄模式
	 * @param isCamera
	 */
	private void setCameraModel(boolean isCamera) {
		if (isCamera) {
			MyToast.getInstance().showText("照相机！", Toast.LENGTH_SHORT);
			takeBtn.setImageResource(R.drawable.btn_camera_selector_new);
			modelBtn.setImageResource(R.drawable.ic_switch_video);
			// Photo mode starts with flash on auto, code 0, which matches index 0 of the
			// photo-mode cycle.
			videoCollect.setFlashCode(0);
			flashBtn.setImageResource(R.drawable.btn_flash_auto);
			mFlashMode = 0;
			progressBar.setVisibility(View.GONE);
		} else {
			MyToast.getInstance().showText("摄像机！", Toast.LENGTH_SHORT);
			takeBtn.setImageResource(R.drawable.btn_shutter_video_selector_new);
			modelBtn.setImageResource(R.drawable.ic_switch_camera);
			videoCollect.setFlashCode(2);
			flashBtn.setImageResource(R.drawable.btn_flash_off);
			// Marks the torch as off (code 2 was just set), so the next flash press turns it on.
			mFlashMode = 3;
			progressBar.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onBackPressed() {
		// Capture and the pending tick are stopped before the default back handling closes the
		// screen.
		videoCollect.stop();
		initTimer(false);
		super.onBackPressed();
	}

}
