/*
 * Holds one decoded GIF frame: its bitmap, how long to show it, and a link to the next frame.
 */
package com.fenvolio.myzx.gifview;

import android.graphics.Bitmap;

/**
 * 
 * Describe:GIF每帧对象，构成链表
 */
public class GifFrame{
	/**下一帧*/
	public GifFrame nextFrame=null;
	/**帧图片*/
	public Bitmap image;
	/**帧延迟*/
	public int delay;
	
	public GifFrame(Bitmap bitmap,int delay){
		this.image=bitmap;
		this.delay=delay;
	}
}
