/*
 * A top-anchored layout hosts an inflated tips container whose height callers drive to reveal or
 * hide it. The constructors call initView first, so the container exists before any other method
 * uses it. The container starts collapsed at zero height. setTipsVisiable snaps it between zero
 * and a fixed height, and setVisiableHeight sets any non-negative height.
 */
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huewu.pla.sample.R;

/**
 * @ClassName: TipsViewHeader
 * @Description: top of the win，shows the dropdown tips
 */
public class TipsViewHeader extends LinearLayout {

	private LinearLayout mContainer;
	private ImageView mTipsImageView;
	private TextView mTipsTextView;
	/**
	 * Full height in pixels when shown, applied without density scaling.
	 */
	private int mTipsViewHeight = 600;
	
	public TipsViewHeader(Context context) {
		super(context);
		initView(context);
	}

	public TipsViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * @Title: initView
	 * @Description: initial dropdown tips view
	 */
	private void initView(Context context) {
		mContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.tips_layout, null);
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, 0);
		this.addView(mContainer, lp);
		this.setGravity(Gravity.TOP);
		
		// The lookup works because the inflated container is already a child of this view.
		mTipsImageView = (ImageView) findViewById(R.id.tips_img);
		mTipsTextView = (TextView)findViewById(R.id.tips_txt);
	}
	
	/**
	 * @Title: setTipsVisiable
	 * @param visiable  void
	 */ 
	public void setTipsVisiable(boolean visiable) {
		LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
		if (visiable) {			
			lp.height = mTipsViewHeight;			
		} else {			
			lp.height = 0;		
		}
		mContainer.setLayoutParams(lp);
	}
	
	public void setVisiableHeight(int height) {
		// A negative height such as -30 is clamped to 0, which collapses the tips.
		if (height < 0) {
			height = 0;
		}
		LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
		lp.height = height;
		mContainer.setLayoutParams(lp);
	}
	
	/**
	 * @Title: getVisiableHeight
	 * @return int  return the visiable height of dropdown tips view
	 */
	public int getVisiableHeight() {
		// This is the height from the last layout pass, so it can lag behind a height that was
		// just set.
		return mContainer.getHeight();
	}
}
