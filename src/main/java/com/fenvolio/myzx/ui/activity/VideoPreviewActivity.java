/*
 * Shows every saved hair-show item from the database as pages in a ViewPager and opens on the item
 * whose thumbnail path matches the "Path" extra. Only the page on screen plays its video; the
 * others are paused, and the title shows the position. Submit passes the current item to
 * UploadHairShowActivity, marked as coming from here so that no second database row is inserted. A
 * successful upload closes this screen with RESULT_OK as well.
 */
package com.fenvolio.myzx.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.fenvolio.myzx.R;
import com.fenvolio.myzx.adapter.FragmentAdapter;
import com.fenvolio.myzx.db.DBHairShowHelper;
import com.fenvolio.myzx.hairshow.HairShowData;
import com.fenvolio.myzx.ui.fragment.VideoPreviewFragment;
import com.fenvolio.myzx.ui.view.HeaderTitleLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VideoPreviewActivity extends FragmentActivity implements View.OnClickListener,ViewPager.OnPageChangeListener {

	private ArrayList<Fragment> mFragments =new  ArrayList<Fragment>();
	private FragmentAdapter         mFragmentAdapter;
	private DBHairShowHelper				dbHelper;
	private HeaderTitleLayout       titleBar;
	private ViewPager 					    mViewPager;
	private List<HairShowData>      videoImgs;
	private int                     currentPage = 0;
	private Button                  cancelBtn;
	private Button                  submitBtn;

    private static final int MSG_CODE_SET_CURRENT_PAGE = 0x159;

    private static final int REQUEST_CODE = 0x14E;

	/**
	 * Runs the delayed page jump on the main thread, because the TimerTask that asks for it runs
	 * on the Timer's own thread.
	 */
	Handler mHandler=new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			   case MSG_CODE_SET_CURRENT_PAGE:
				   setCurrentImg(currentPage);
				   break;
			
			default:
				break;
			}
			
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_preview);
		dbHelper = new DBHairShowHelper(this);
		String path = getIntent().getStringExtra("Path");
		titleBar = (HeaderTitleLayout) findViewById(R.id.title_bar);
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		cancelBtn = (Button) findViewById(R.id.cancel_btn);
		submitBtn = (Button) findViewById(R.id.submit_btn);
		titleBar.setLeftIcon(R.drawable.back);
		titleBar.setLeftOnClickListener(this);
		titleBar.setTitle("预览");
		mViewPager.setOnPageChangeListener(this);
		MobclickAgent.openActivityDurationTrack(false);
		initViewPager(path);
	}

     /**
      * 初始化viewpager
      * @param path 当前选中的图片路径
      */
	private void initViewPager(String path)
	{
		// Fragments are built in query order, so page index i always corresponds to
		// videoImgs.get(i).
		videoImgs = dbHelper.queryAll();
		if(videoImgs!=null&&videoImgs.size()>0){
			for(int i=0;i<videoImgs.size();i++){
				VideoPreviewFragment fragment = new VideoPreviewFragment(videoImgs.get(i));
				// Items are matched by thumbnail path; if none matches, currentPage stays 0 and
				// the first page opens.
				if(path.equals(videoImgs.get(i).localImagePath)){
					 currentPage = i;
					 
				}
				mFragments.add(fragment);
			}
		}
		mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(),mFragments);
		mViewPager.setAdapter(mFragmentAdapter);

		// 延时后再跳到当前页
		Timer timer = new Timer();
		// The jump is made 100 ms after the adapter is set, and the timer cancels itself after
		// firing once.
		timer.schedule(new TimerTask() {
			public void run() {
				mHandler.sendEmptyMessage(MSG_CODE_SET_CURRENT_PAGE);
				timer.cancel();
			}
		}, 100);
			
	}
	
    /**
     * 滑动到指定页面
     *
     * @param position
     */
	private void setCurrentImg(int position)
	{
		// With no items or no pager there is nothing to select, so the title keeps "预览".
		if(videoImgs==null||videoImgs.size()<1||mViewPager==null)
			return;
		mViewPager.setCurrentItem(position);
		// Relies on mFragments holding only VideoPreviewFragment instances: the selected page
		// resumes and every other page pauses.
		for(int i=0;i<mFragments.size();i++)
		{
			VideoPreviewFragment fragment = (VideoPreviewFragment)mFragments.get(i);
			if(i == position){
				fragment.setVideoResume();
			}
			else{
				fragment.setVideoPause();
			}
		}
		// 获取当前滑到的页面
		currentPage=position;
        // The title counts from 1, for example "预览(3/5)" for position 2 out of five pages.
        titleBar.setTitle("预览("+(currentPage+1)+"/"+mFragments.size()+")");
	}

	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.title_left:
		case R.id.cancel_btn:
        	setResult(RESULT_CANCELED);
        	finish();
			break;
		case R.id.submit_btn:
			HairShowData data = videoImgs.get(currentPage);
			Intent mIntent = new Intent(this, UploadHairShowActivity.class);
			mIntent.putExtra("HairShowData", data);
			// UploadHairShowActivity checks this FROM value to skip its thumbnail creation and
			// database insert.
			mIntent.putExtra("FROM", this.getClass().getSimpleName());
			startActivityForResult(mIntent,REQUEST_CODE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful upload closes this screen with RESULT_OK; a cancelled upload leaves
		// the preview open.
		if(REQUEST_CODE == requestCode && resultCode == RESULT_OK){
			setResult(RESULT_OK);
        	finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public void onPageSelected(int position)
	{

		// Swiping goes through the same path as the first jump, so playback and the title stay in
		// step with the visible page.
		setCurrentImg(position);
	}


	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
	

}
