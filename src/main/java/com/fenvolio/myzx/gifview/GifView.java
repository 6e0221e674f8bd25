/*
 * Shows an animated GIF in a View. A GifDecoder decodes the image in the background and reports
 * its progress through parseOk. Depending on the GifImageType, parseOk either posts a single
 * redraw or starts a DrawThread. The DrawThread pulls frames with next(), stores each bitmap in
 * currentImage and posts to redrawHandler, whose invalidate() leads to onDraw painting
 * currentImage scaled to fit. gifDecoder, currentImage, pause, isRun and drawThread are shared
 * between the UI thread and these background threads. onDraw reads widthMode and heightMode, which
 * are saved by the latest onMeasure.
 */
package com.fenvolio.myzx.gifview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Describe：GifView
 */
public class GifView extends View implements GifAction{
	/** GIF解码器 */
	private GifDecoder gifDecoder=null;
	/** 当前要画的帧图片 */
	private Bitmap currentImage=null;
	/** 是否运行的标志 */
	private volatile boolean isRun=true;

	/**
	 * While true, DrawThread stops advancing frames and checks again every 10 ms. showCover and
	 * pauseAnimation set it, and resumeAnimation clears it.
	 */
	private boolean pause=false;
	private Rect rect=null;
	/** The one player thread; a thread that is no longer this one ends. */
	private volatile DrawThread drawThread=null;

	/**
	 * Defaults to showing frames while decoding. setGifImageType can change it only before any
	 * decoder exists.
	 */
	private GifImageType animationType=GifImageType.SYNC_DECODER;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the view. invalidate()
	 * therefore runs there, even when the message comes from DrawThread or from decoder callbacks.
	 */
	private Handler redrawHandler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			invalidate();
		}
	};
	public GifView(Context context) {
		super(context);
	}
	public GifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public GifView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

	/**
	 * The old decoder is freed and dropped before the new one starts. Its parseOk callbacks and
	 * frames then no longer reach this view's state.
	 */
	private void setGifDecoderImage(byte[] gif) {
		if (gifDecoder != null) {
			gifDecoder.free();
			gifDecoder = null;
		}
		gifDecoder = new GifDecoder(gif, this);
		gifDecoder.start();
	}

	/**
	 * Does the same as the byte-array overload, but decodes from a stream.
	 */
	private void setGifDecoderImage(InputStream is){
		if(gifDecoder!=null){
			gifDecoder.free();
			gifDecoder=null;
		}
		gifDecoder=new GifDecoder(is,this);
		gifDecoder.start();
	}

	
	public void setGifImage(byte[] gif) {
		setGifDecoderImage(gif);
	}

	public void setGifImage(InputStream is) {
		setGifDecoderImage(is);
	}

	/**
	 * Opens the connection and reads on the calling thread. On a bad URL or an I/O error, the
	 * trace is only printed and the previous decoder, if any, stays in place.
	 */
	public void setGifImageURL(String urlString){
		try {
			URL url=new URL(urlString);
			HttpURLConnection urlConn=(HttpURLConnection)url.openConnection();
			setGifDecoderImage(urlConn.getInputStream());
		}catch (MalformedURLException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * If the file is missing, the error is printed and the current image is kept.
	 */
	public void setGifImagePath(String filePath){
		try {
			setGifDecoderImage(new FileInputStream(filePath));
		}catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decodes a raw resource, opened as a stream.
	 */
	public void setGifImage(int resId) {
		setGifDecoderImage(getResources().openRawResource(resId));
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (gifDecoder != null){
			if(currentImage==null) {
				currentImage = gifDecoder.getImage();
			}
			if(currentImage!=null) {
				float scaleW = computingScale(gifDecoder.width,
						getWidth() - getPaddingLeft() - getPaddingRight());
				float scaleH = computingScale(gifDecoder.height,
						getHeight() - getPaddingTop() - getPaddingBottom());
				float transX = ((getWidth() - gifDecoder.width * scaleW) / 2);
				float transY = ((getHeight() - gifDecoder.height * scaleH) / 2);
				if (transX < getPaddingLeft() ||
                        widthMode == MeasureSpec.AT_MOST) {
					transX = getPaddingLeft();
				}
				if (transY < getPaddingTop() ||
                        heightMode == MeasureSpec.AT_MOST) {
					transY = getPaddingTop();
				}
				System.out.println("Dev,图片左上角 x = " + transX + ", y = " + transY);
				// Saving and restoring to the recorded count keeps the translate from affecting
				// later drawing on the same canvas.
				int saveCount = canvas.getSaveCount();
				canvas.save();
				canvas.translate(transX, transY);
				// With both axes AT_MOST, the bitmap is drawn unscaled. With one of them AT_MOST,
				// it is scaled by the other axis. With neither, the smaller scale is used so the
				// aspect ratio is kept.
				if (widthMode == MeasureSpec.AT_MOST) {
					if (heightMode == MeasureSpec.AT_MOST) {
						canvas.drawBitmap(currentImage, 0, 0, null);
					} else {
						canvas.drawBitmap(small(currentImage, scaleH), 0,
								0, null);
					}
				} else {
					if (heightMode == MeasureSpec.AT_MOST) {
						canvas.drawBitmap(small(currentImage, scaleW), 0,
								0, null);
					} else {
						canvas.drawBitmap(
								small(currentImage, scaleW < scaleH ? scaleW
										: scaleH), 0, 0, null);
					}
				}
				canvas.restoreToCount(saveCount);
			}
		}
	}

    private float computingScale(int srcW, int srcH, int desW, int desH) {
		float scaleW = 1.0f;
		float scaleH = 1.0f;
		if (srcH > desH) {
			scaleH = (float) desH / srcH;
		}
		if (srcW > desW) {
			scaleW = (float) desW / srcW;
		}
		float scale = scaleW < scaleH ? scaleW : scaleH;
		scale = scale > 1.0f ? 1.0f : scale;
		return scale;
	}

	/**
	 * Returns des/src, limited to 1, so images only shrink and never grow. For example, src 300
	 * and des 150 give 0.5, while src 100 and des 150 give 1.5, which becomes 1.
	 */
	private float computingScale(int src, int des) {
		float scale = 1.0f;
		scale = (float) des / src;
		scale = scale > 1.0f ? 1.0f : scale;
		return scale;
	}
	
	/**
	 * Builds a new, filtered bitmap scaled equally on both axes. This happens on every draw that
	 * needs scaling.
	 */
	private Bitmap small(Bitmap bitmap, float scale) {
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale); // 长和宽放大缩小的比例
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
	}
	
	/**
	 * Measure modes saved by onMeasure, for onDraw to use.
	 */
	private int widthMode;
    private int heightMode;

	/**
	 * The desired size is the GIF size, or 1x1 with no decoder, plus padding, and at least the
	 * suggested minimum. resolveSize then takes the spec size for EXACTLY, the smaller of desired
	 * and spec for AT_MOST, and desired for UNSPECIFIED. For example, a 200x100 GIF with padding
	 * 10 on every side asks for 220x120.
	 */
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int pleft = getPaddingLeft();
        final int pright = getPaddingRight();
        final int ptop = getPaddingTop();
        final int pbottom = getPaddingBottom();

        widthMode = MeasureSpec.getMode(widthMeasureSpec);
        heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int desiredHeight;
        int desiredWidth;
        if (gifDecoder == null) {
            desiredHeight = desiredWidth = 1;
        } else {
            desiredHeight = gifDecoder.height;
            desiredWidth = gifDecoder.width;
        }
        // Measure the view to fit inside its padding and border.
        desiredWidth += pleft + pright;
        desiredHeight += ptop + pbottom;

        desiredWidth = Math.max(desiredWidth, getSuggestedMinimumWidth());
        desiredHeight = Math.max(desiredHeight, getSuggestedMinimumHeight());

        final int measuredWidth = resolveSize(desiredWidth, widthMeasureSpec);
        final int measuredHeight = resolveSize(desiredHeight, heightMeasureSpec);

        setMeasuredDimension(measuredWidth, measuredHeight);
    }
	/**
	 * 
	 * 停止动画，显示当前帧图片
	 */
	public void showCover(){

		if(gifDecoder!=null){
			pause=true;
			currentImage=gifDecoder.getImage();
			invalidate();
		}
	}

	/**
	 * Freezes on the frame already shown. If none was shown yet, it uses the decoder's current
	 * image. It then asks for both a redraw and a new layout pass.
	 */
	public void pauseAnimation(){

		if(gifDecoder!=null){
			pause=true;
			if(currentImage==null) {
				currentImage = gifDecoder.getImage();
			}
			invalidate();
			requestLayout();
		}
	}

	/**
	 * Only clears the flag. A running DrawThread resumes within its 10 ms poll, and no new thread
	 * is started.
	 */
	public void resumeAnimation(){
		if(pause){
			pause=false;
		}
	}

	/**
	 * Ignored once a decoder has been set.
	 */
	public void setGifImageType(GifImageType type){
		if(gifDecoder==null){
			animationType=type;
		}
	}


	/**异步解码结束或出错后的操作*/
	@Override
	public void parseOk(boolean parseStatus,int frameIndex){
		// A frameIndex of -1 is handled as the end of decoding, and 1 as the first frame.
		// WAIT_FINISH does nothing until -1, then animates only if there is more than one frame.
		// COVER shows frame 1 at once and starts playback at the end. SYNC_DECODER shows frame 1
		// and starts the thread on any later index.
		if(parseStatus){
			if(gifDecoder!=null){
				switch(animationType){
				case WAIT_FINISH://解码完成后再显示
					if(frameIndex==-1){
						if(gifDecoder.getFrameCount()>1){
							drawThread=new DrawThread();
							drawThread.start();
						}else{
							reDraw();
						}
					}
					break;
				case COVER://先显示第一帧，解码完成后再播放
					if(frameIndex==1){
						currentImage=gifDecoder.getImage();
						reDraw();
					}else if(frameIndex==-1){
						if(gifDecoder.getFrameCount()>1){
							if(drawThread==null){
								drawThread=new DrawThread();
								drawThread.start();
							}
						}else{
							reDraw();
						}
					}
					break;
				case SYNC_DECODER://边解码边显示
					if(frameIndex==1){
						currentImage=gifDecoder.getImage();
						reDraw();
					}else if(frameIndex==-1){
						reDraw();
					}else{
						if(drawThread==null){
							drawThread=new DrawThread();
							drawThread.start();
						}
					}
					break;
				}
			}else{
				Log.e("gif","parse error");
			}
		}else{
			// On failure, only the format and open errors are logged. Any other decoder status
			// passes silently.
			if(gifDecoder!=null){
				switch(gifDecoder.getStatus()){
				case GifDecoder.STATUS_FORMAT_ERROR:
					Log.e("gif", "format error");
					break;
				case GifDecoder.STATUS_OPEN_ERROR:
					Log.e("gif", "open error");
					break;
				}
			}
		}
	}

	/**
	 * A view taken off the screen stops its player thread; back on the screen, a new one plays on.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		isRun = false;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A thread is restarted only if one had been started before detaching. Replacing
		// drawThread also makes any old thread that is still sleeping exit, because its
		// `drawThread == this` check now fails.
		if (!isRun && drawThread != null) {
			isRun = true;
			drawThread = new DrawThread();
			drawThread.start();
		}
	}

	/**
	 * Any thread can call this, since invalidate is deferred to the handler's thread.
	 */
	private void reDraw(){
		if(redrawHandler!=null){
			Message msg=redrawHandler.obtainMessage();
			redrawHandler.sendMessage(msg);
		}
	}

	private class DrawThread extends Thread{
		/** 帧延迟，帧本身没有延迟时沿用上一次的值 */
		private long frameDelay;

		@Override
		public void run(){
			GifFrame frame;
			if (gifDecoder != null) {
				// The loop ends when the view is detached (isRun false) or when another DrawThread
				// has replaced this one.
				while (isRun && drawThread == this) {
					// A new image may be on its way: no decoder, or no frame decoded yet.
					GifDecoder decoder = gifDecoder;
					// gifDecoder is read once into a local, so the check and the call use the same
					// object.
					frame = pause || decoder == null ? null : decoder.next();
					if (frame != null) {
						currentImage = frame.image;
						// A frame without its own delay reuses the last one. For example, delays
						// 50 then 0 show both frames for 50 ms. If the very first delay is 0, 100
						// ms is used.
						if (frame.delay > 0) {
							frameDelay = frame.delay;
						}
						if ((int) frameDelay <= 0) {
							frameDelay = 100;
						}
						if (redrawHandler != null) {
							Message msg = redrawHandler.obtainMessage();
							redrawHandler.sendMessage(msg);
							// Sleeping after the post keeps the new frame on screen for its delay
							// before the next frame is fetched.
							SystemClock.sleep((int) frameDelay);

						} else {
							break;
						}
					} else {
						// While paused or without a frame, check again every 10 ms.
						SystemClock.sleep(10);
					}
				}
			}
		}

	}

	/**
	 * 
	 * Describe:GIF解码显示的不同方式
	 */
	public enum GifImageType{
		/**要等解码完成之后才逐帧显示*/
		WAIT_FINISH(0),
		/**边解码边逐帧显示*/
		SYNC_DECODER(1),
		/**先显示第一帧图片，解码完成后再逐帧显示*/
		COVER(2);
		
		GifImageType(int i){
			nativeInt=i;
		}
		final int nativeInt;
	}
}
