/*
 * Drives one Camera attached to a SurfaceView's holder. The constructor opens the back camera;
 * surfaceCreated starts or reopens the preview, and surfaceDestroyed stops any recording and
 * releases the camera. applyParameters matches preview, video and picture sizes to the screen's
 * shape whenever the camera opens or setWidth changes the screen size. Between start and stop, a
 * MediaRecorder holds the unlocked camera. takePhoto saves a rotated PNG on a worker thread and
 * reports through the caller's handler, while outWidth and outHeight follow the last output.
 */
package com.fenvolio.myzx.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.fenvolio.myzx.util.PictureUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 摄像头预览、录像（MediaRecorder）和拍照，绑定在 SurfaceView 上；Surface 销毁时释放摄像头
 */
public class VideoDataCollect implements SurfaceHolder.Callback {

	public static final int MSG_PHOTO_SAVED = 0x83;
	public static final int MSG_PHOTO_FAILED = 0x84;
	/**
	 * That is 1.5 Mbit/s: 1536 × 1024 = 1,572,864 bits per second.
	 */
	private static final int VIDEO_BIT_RATE = 1536 * 1024;
	/** 视频短边的上限 */
	private static final int MAX_VIDEO_SIDE = 480;
	/** 照片长边的上限 */
	private static final int MAX_PHOTO_SIDE = 1280;

	private SurfaceView surfaceView;
	private SurfaceHolder holder;
	/**
	 * True between surfaceCreated and surfaceDestroyed; startPreview waits for it, so a camera
	 * opened early only previews once the surface exists.
	 */
	private boolean surfaceReady;
	private Camera camera;
	/**
	 * Stays -1 when no camera of the wanted facing exists; the default Camera.open() is then used,
	 * and cameraOrientation assumes 90.
	 */
	private int cameraId = -1;
	private boolean isFront;
	private MediaRecorder recorder;
	private boolean isStart;
	private String localVideoPath;
	private int screenWidth, screenHeight;
	/**
	 * Chosen by applyParameters in the sensor's own orientation; start records at this size.
	 */
	private int videoWidth = 640, videoHeight = 480;
	/** 最近一次输出（视频或照片）按显示方向的宽高 */
	private int outWidth = 480, outHeight = 640;
	/** 闪光灯代码: -1 未设置, 0 自动, 2 关闭, 3 开启/常亮 */
	private int flashCode = -1;
	private View focusView;

	public VideoDataCollect(SurfaceView surfaceView) {
		this.surfaceView = surfaceView;
		holder = surfaceView.getHolder();
		holder.addCallback(this);
		// This may run before the surface exists, in which case startPreview does nothing until
		// surfaceCreated.
		openCamera(false);
	}

	/**
	 * The preview stops while sizes change; with no camera the values are only stored for the next
	 * open.
	 */
	public void setWidth(int screenWidth, int screenHeight) {
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		if (camera != null) {
			camera.stopPreview();
			applyParameters();
			startPreview();
		}
	}

	public void setLocalVideoPath(String path) {
		localVideoPath = path;
	}

	public boolean isStart() {
		return isStart;
	}

	/**
	 * Returns the size turned to the output orientation: a 640x480 recording with rotation 90
	 * reports 480 wide and 640 high.
	 */
	public int getVideoWith() {
		return outWidth;
	}

	public int getVideoHeight() {
		return outHeight;
	}

	public int getNumberOfCameras() {
		return Camera.getNumberOfCameras();
	}

	/**
	 * True only when the open camera offers on or torch; auto or off alone do not count.
	 */
	public boolean isSupportedFlashMode() {
		if (camera == null) {
			return false;
		}
		List<String> modes = camera.getParameters().getSupportedFlashModes();
		return modes != null && (modes.contains(Camera.Parameters.FLASH_MODE_ON)
				|| modes.contains(Camera.Parameters.FLASH_MODE_TORCH));
	}

	/**
	 * @param code 0 自动, 2 关闭, 3 开启（支持常亮时用常亮）
	 */
	public void setFlashCode(int code) {
		// The code is kept even without a camera, so applyParameters applies it on the next open.
		flashCode = code;
		if (camera == null) {
			return;
		}
		try {
			Camera.Parameters params = camera.getParameters();
			// Parameters are written back only when the mode is supported; otherwise the old flash
			// mode stays.
			if (applyFlash(params)) {
				camera.setParameters(params);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 开始录像，输出到 setLocalVideoPath 给出的路径
	 *
	 * @param screenOrientation 手机顺时针转过的角度(0/90/180/270)
	 */
	public void start(int screenOrientation) {
		// The call is ignored without an output path or while already recording; a closed camera
		// is reopened with the last facing.
		if (isStart || localVideoPath == null) {
			return;
		}
		if (camera == null) {
			openCamera(isFront);
			if (camera == null) {
				return;
			}
		}
		int rotation = outputRotation(screenOrientation);
		File parent = new File(localVideoPath).getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		recorder = new MediaRecorder();
		try {
			// MediaRecorder requires this order: unlock, camera, sources, output format, encoders
			// and size, output file, prepare, then start; setting an encoder before the format
			// throws IllegalStateException.
			camera.unlock();
			recorder.setCamera(camera);
			recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setVideoSize(videoWidth, videoHeight);
			recorder.setVideoEncodingBitRate(VIDEO_BIT_RATE);
			// Only a hint stored in the MP4: the frames stay in sensor orientation, and players
			// rotate them.
			recorder.setOrientationHint(rotation);
			recorder.setOutputFile(localVideoPath);
			recorder.setPreviewDisplay(holder.getSurface());
			recorder.prepare();
			recorder.start();
			isStart = true;
			// isStart is set only after start succeeds, so after a failure releaseRecorder relocks
			// the camera and another try is possible.
			setOutSize(videoWidth, videoHeight, rotation);
		} catch (IOException e) {
			e.printStackTrace();
			releaseRecorder();
		} catch (RuntimeException e) {
			e.printStackTrace();
			releaseRecorder();
		}
	}

	/**
	 * 停止录像，未在录像时什么也不做
	 */
	public void stop() {
		if (!isStart) {
			return;
		}
		// Cleared before stop, so a throwing stop still leaves the object out of recording.
		isStart = false;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// Thrown when no frame was recorded yet.
			e.printStackTrace();
		}
		releaseRecorder();
	}

	/**
	 * 拍照，按手机方向转正后以 PNG 保存到 pngPath；成功给 handler 发 0x83，失败发 0x84
	 */
	public void takePhoto(final Handler handler, final String pngPath, int screenOrientation) {
		// No picture is taken while the recorder owns the camera.
		if (camera == null || isStart) {
			handler.sendEmptyMessage(MSG_PHOTO_FAILED);
			return;
		}
		// Rotation is fixed from the phone's orientation at the moment of the call, not when the
		// picture arrives.
		final int rotation = outputRotation(screenOrientation);
		try {
			camera.takePicture(null, null, new Camera.PictureCallback() {
				@Override
				public void onPictureTaken(final byte[] data, Camera cam) {
					// The preview stops after a picture.
					startPreview();
					// Decoding, rotating and PNG encoding run on a new thread; the handler's
					// looper decides where the result is handled.
					new Thread(new Runnable() {
						@Override
						public void run() {
							handler.sendEmptyMessage(savePhoto(data, pngPath, rotation)
									? MSG_PHOTO_SAVED : MSG_PHOTO_FAILED);
						}
					}).start();
				}
			});
		} catch (RuntimeException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(MSG_PHOTO_FAILED);
		}
	}

	/**
	 * 切换前后摄像头（录像中不切换）
	 */
	public void switchCamera(SurfaceView surfaceView, boolean front) {
		if (isStart) {
			return;
		}
		// The old camera is released before the new one opens, which reruns applyParameters and
		// sets the display orientation.
		releaseCamera();
		openCamera(front);
	}

	/**
	 * 对焦到触摸点，并在 indicatorParent 中显示对焦框
	 */
	public void autoFocus(View indicatorParent, MotionEvent event) {
		if (camera == null || isStart) {
			return;
		}
		float x = event.getX();
		float y = event.getY();
		final View indicator = showFocusView(indicatorParent, x, y);
		try {
			Camera.Parameters params = camera.getParameters();
			// Focus areas are set only on devices that support at least one.
			if (params.getMaxNumFocusAreas() > 0) {
				List<Camera.Area> areas = new ArrayList<Camera.Area>();
				// A weight of 1000 is the largest the Camera API accepts; with a single area it
				// only needs to be in range.
				areas.add(new Camera.Area(focusRect(x, y), 1000));
				params.setFocusAreas(areas);
			}
			List<String> modes = params.getSupportedFocusModes();
			if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			}
			camera.setParameters(params);
			// Cancels any focus still running so the new area takes effect.
			camera.cancelAutoFocus();
			camera.autoFocus(new Camera.AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean success, Camera cam) {
					// The frame turns green only on success; on failure it stays white until
					// removed.
					if (success && indicator != null) {
						((GradientDrawable) indicator.getBackground()).setStroke(strokeWidth(),
								Color.GREEN);
					}
				}
			});
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		// A camera released by surfaceDestroyed is reopened with the same facing when the surface
		// returns.
		if (camera == null) {
			openCamera(isFront);
		} else {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
		// Recording stops before the camera goes, since the recorder draws from both the camera
		// and this surface.
		stop();
		releaseCamera();
	}

	private void openCamera(boolean front) {
		isFront = front;
		cameraId = findCamera(front);
		try {
			// Camera.open throws when the camera is busy or not allowed; camera then stays null,
			// and later calls check for that.
			camera = cameraId >= 0 ? Camera.open(cameraId) : Camera.open();
		} catch (RuntimeException e) {
			e.printStackTrace();
			camera = null;
		}
		if (camera == null) {
			return;
		}
		applyParameters();
		camera.setDisplayOrientation(displayOrientation());
		startPreview();
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void releaseRecorder() {
		if (recorder != null) {
			// The recorder is reset and released, then the camera is locked back so this process
			// can change parameters and preview again.
			recorder.reset();
			recorder.release();
			recorder = null;
		}
		if (camera != null) {
			try {
				camera.lock();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	private void startPreview() {
		if (camera == null || !surfaceReady) {
			return;
		}
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Picks the preview, video and picture sizes closest to the screen's shape, and the focus
	 * and flash modes.
	 */
	private void applyParameters() {
		try {
			Camera.Parameters params = camera.getParameters();
			// Ratio of the long side to the short side; 1920x1080 gives 1.78, and before setWidth
			// it falls back to 4:3.
			float ratio = screenWidth > 0 && screenHeight > 0
					? (float) Math.max(screenWidth, screenHeight) / Math.min(screenWidth, screenHeight)
					: 4f / 3f;
			Camera.Size preview = pickSize(params.getSupportedPreviewSizes(), ratio,
					screenWidth > 0 ? Math.min(screenWidth, screenHeight) : 1080);
			if (preview != null) {
				params.setPreviewSize(preview.width, preview.height);
				// Video and picture sizes then match the preview actually chosen rather than the
				// screen.
				ratio = (float) preview.width / preview.height;
			}
			List<Camera.Size> videoSizes = params.getSupportedVideoSizes();
			// Devices that report no separate video sizes fall back to preview sizes.
			Camera.Size video = pickSize(videoSizes != null ? videoSizes
					: params.getSupportedPreviewSizes(), ratio, MAX_VIDEO_SIDE);
			if (video != null) {
				videoWidth = video.width;
				videoHeight = video.height;
			}
			Camera.Size picture = pickSize(params.getSupportedPictureSizes(), ratio, 1080);
			if (picture != null) {
				params.setPictureSize(picture.width, picture.height);
			}
			List<String> focusModes = params.getSupportedFocusModes();
			if (focusModes != null
					&& focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			}
			applyFlash(params);
			camera.setParameters(params);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		// Outside the try, so the out size is refreshed even if a parameter call failed, using the
		// rotation for an upright phone.
		setOutSize(videoWidth, videoHeight, outputRotation(0));
	}

	private boolean applyFlash(Camera.Parameters params) {
		List<String> modes = params.getSupportedFlashModes();
		// Returns false and leaves params untouched when no flash code was set or the camera has
		// no flash modes.
		if (flashCode < 0 || modes == null) {
			return false;
		}
		String mode;
		if (flashCode == 0) {
			mode = Camera.Parameters.FLASH_MODE_AUTO;
		} else if (flashCode == 3) {
			mode = modes.contains(Camera.Parameters.FLASH_MODE_TORCH)
					? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_ON;
		} else {
			mode = Camera.Parameters.FLASH_MODE_OFF;
		}
		// A mode the camera lacks is never set, for example code 3 on a camera offering neither
		// torch nor on.
		if (!modes.contains(mode)) {
			return false;
		}
		params.setFlashMode(mode);
		return true;
	}

	/**
	 * The size whose shape is nearest to ratio; among sizes of that shape, the largest whose short
	 * side is at most maxShort (or the smallest when none is that small).
	 */
	private static Camera.Size pickSize(List<Camera.Size> sizes, float ratio, int maxShort) {
		if (sizes == null) {
			return null;
		}
		Camera.Size best = null;
		for (Camera.Size s : sizes) {
			if (best == null) {
				best = s;
				continue;
			}
			// Three ranks in order: fitting under maxShort beats not fitting; then shape, with
			// ratios within 0.05 treated as equal; then area, larger when fitting and smaller when
			// not. With ratio 1.78 and maxShort 480, take 1280x720, 640x480, 854x480 and 320x240.
			// 640x480 displaces 1280x720 by fitting, 854x480 displaces it by shape, and 320x240
			// loses on shape, so 854x480 is returned.
			boolean fits = Math.min(s.width, s.height) <= maxShort;
			boolean bestFits = Math.min(best.width, best.height) <= maxShort;
			float diff = Math.abs((float) s.width / s.height - ratio);
			float bestDiff = Math.abs((float) best.width / best.height - ratio);
			int area = s.width * s.height;
			int bestArea = best.width * best.height;
			if (fits != bestFits) {
				if (fits) {
					best = s;
				}
			} else if (Math.abs(diff - bestDiff) > 0.05f) {
				if (diff < bestDiff) {
					best = s;
				}
			} else if (fits ? area > bestArea : area < bestArea) {
				best = s;
			}
		}
		return best;
	}

	private static int findCamera(boolean front) {
		int facing = front ? Camera.CameraInfo.CAMERA_FACING_FRONT
				: Camera.CameraInfo.CAMERA_FACING_BACK;
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing) {
				return i;
			}
		}
		return -1;
	}

	/** 摄像头图像相对于手机自然方向的角度 */
	private int cameraOrientation() {
		if (cameraId < 0) {
			return 90;
		}
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		return info.orientation;
	}

	private int displayOrientation() {
		WindowManager wm = (WindowManager) surfaceView.getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		int degrees = 0;
		switch (wm.getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}
		if (isFront) {
			// The front camera is mirrored, so the angle is negated: sensor 270 with display
			// rotation 0 gives (360 - 270) % 360 = 90.
			return (360 - (cameraOrientation() + degrees) % 360) % 360;
		}
		// A back sensor at 90 with the display rotated 90 gives 0, so the preview is not turned.
		return (cameraOrientation() - degrees + 360) % 360;
	}

	/** 输出的视频/照片需要旋转的角度 */
	private int outputRotation(int screenOrientation) {
		if (isFront) {
			// A back camera at 90 with the phone turned 90 gives 180; a front camera at 270 with
			// the phone turned 90 gives (270 - 90 + 360) % 360 = 180.
			return (cameraOrientation() - screenOrientation + 360) % 360;
		}
		return (cameraOrientation() + screenOrientation) % 360;
	}

	private void setOutSize(int width, int height, int rotation) {
		// Quarter turns swap width and height.
		if (rotation % 180 == 0) {
			outWidth = width;
			outHeight = height;
		} else {
			outWidth = height;
			outHeight = width;
		}
	}

	private boolean savePhoto(byte[] data, String path, int rotation) {
		if (data == null || data.length == 0 || path == null) {
			return false;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int sample = 1;
		// inSampleSize doubles until the long side fits: for 4160 px, 4160/2 = 2080 is still too
		// long and 4160/4 = 1040 fits, so sample 4.
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_PHOTO_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		if (bitmap == null) {
			return false;
		}
		if (rotation != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(rotation);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
					matrix, true);
		}
		if (!PictureUtil.saveBitmap(bitmap, path, Bitmap.CompressFormat.PNG, 100)) {
			return false;
		}
		// Records the saved bitmap's final, already rotated size; this runs on the worker thread.
		setOutSize(bitmap.getWidth(), bitmap.getHeight(), 0);
		return true;
	}

	/**
	 * Maps a point on the surface view to the camera's focus coordinates (-1000..1000), taking
	 * the display rotation and the front camera's mirroring into account.
	 */
	private Rect focusRect(float x, float y) {
		int w = surfaceView.getWidth() > 0 ? surfaceView.getWidth() : 1;
		int h = surfaceView.getHeight() > 0 ? surfaceView.getHeight() : 1;
		Matrix matrix = new Matrix();
		matrix.setScale(isFront ? -1 : 1, 1);
		matrix.postRotate(displayOrientation());
		// Builds the camera-to-view transform: mirror for the front camera, rotate by the display
		// orientation, scale 2000 units to the view, then move the origin to the centre. The
		// inverse maps view pixels back to camera units.
		matrix.postScale(w / 2000f, h / 2000f);
		matrix.postTranslate(w / 2f, h / 2f);
		Matrix inverse = new Matrix();
		matrix.invert(inverse);
		// A 100 px square around the touch: a tap at the centre of a 1000x2000 back-camera view
		// with display orientation 0 maps to -100..100 across and -50..50 down.
		RectF rect = new RectF(x - 50, y - 50, x + 50, y + 50);
		inverse.mapRect(rect);
		// Clamping keeps squares near an edge within the API's range.
		return new Rect(clamp(rect.left), clamp(rect.top), clamp(rect.right), clamp(rect.bottom));
	}

	private static int clamp(float v) {
		return (int) Math.max(-1000, Math.min(1000, v));
	}

	private int strokeWidth() {
		return (int) (2 * surfaceView.getResources().getDisplayMetrics().density);
	}

	/**
	 * A square frame centred on the touch point, removed after a second.
	 */
	private View showFocusView(View parent, float x, float y) {
		if (!(parent instanceof ViewGroup)) {
			return null;
		}
		final ViewGroup group = (ViewGroup) parent;
		// Only one frame shows at a time, so a new tap removes the previous one.
		if (focusView != null) {
			group.removeView(focusView);
		}
		int size = (int) (70 * surfaceView.getResources().getDisplayMetrics().density);
		GradientDrawable frame = new GradientDrawable();
		frame.setColor(Color.TRANSPARENT);
		frame.setStroke(strokeWidth(), Color.WHITE);
		final View view = new View(group.getContext());
		view.setBackgroundDrawable(frame);
		view.setTranslationX(x - size / 2f);
		view.setTranslationY(y - size / 2f);
		group.addView(view, new ViewGroup.LayoutParams(size, size));
		focusView = view;
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				group.removeView(view);
				// Clears the field only if no newer frame replaced this one in the meantime.
				if (focusView == view) {
					focusView = null;
				}
			}
		}, 1000);
		return view;
	}
}
