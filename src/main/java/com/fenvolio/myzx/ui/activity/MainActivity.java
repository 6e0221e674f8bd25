/*
 * Hosts four tab fragments in a pager that switches pages only through the tab radio buttons.
 * onCreate builds the fragment list and adapter. A tab click animates the button and calls
 * showCurrentItem, which re-initialises tabs 1 to 3 before switching pages. onResume either jumps
 * to a page named by a "PageNo" intent extra, which onNewIntent keeps current, or restores the
 * last tab. Back needs two presses within two seconds to finish, tracked by a static flag and a
 * timer.
 */
package com.fenvolio.myzx.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.fenvolio.myzx.R;
import com.fenvolio.myzx.adapter.FragmentAdapter;
import com.fenvolio.myzx.listener.MyOnPageChangeListener;
import com.fenvolio.myzx.ui.fragment.AccountFragment;
import com.fenvolio.myzx.ui.fragment.BBSFragment;
import com.fenvolio.myzx.ui.fragment.BrandFragment;
import com.fenvolio.myzx.ui.fragment.HomeFragment;
import com.fenvolio.myzx.ui.view.NoScrollViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends FragmentActivity implements View.OnClickListener {
	
	/**
	 * Shared by all instances of this activity; true only during the two seconds after a first
	 * back press.
	 */
	private static Boolean isExit = false;
	
	private NoScrollViewPager mViewPager;
	private FragmentAdapter mFragmentAdapter;
	private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

	private RadioGroup radioGroup;
	private RadioButton radioHome,radioMall,radioContent,radioAccount;
	
	private int pageNo = -1;
	private int currentPageNo = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the activity is started with the brought-to-front flag, it finishes at once and
		// builds no views or fragments.
		if((Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT & getIntent().getFlags())!=0){
			finish();
		}else{
			// Turns off the analytics library's automatic per-activity duration tracking; onPause
			// and onResume still report to it.
			MobclickAgent.openActivityDurationTrack(false);
			initViewPager();
		}
	}
	private void initViewPager(){
		setContentView(R.layout.activity_main);
		
		mViewPager = (NoScrollViewPager)findViewById(R.id.view_pager);
		mViewPager.setNoScroll(true);
		radioGroup = (RadioGroup)findViewById(R.id.tab_group);
		radioHome = (RadioButton)findViewById(R.id.tab_radio1);
		radioMall = (RadioButton)findViewById(R.id.tab_radio2);
		radioContent = (RadioButton)findViewById(R.id.tab_radio3);
		radioAccount = (RadioButton)findViewById(R.id.tab_radio4);
		
		radioHome.setOnClickListener(this);
		radioMall.setOnClickListener(this);
		radioContent.setOnClickListener(this);
		radioAccount.setOnClickListener(this);
		
		HomeFragment fragment1 = new HomeFragment();
		BBSFragment fragment2 = new BBSFragment();
		BrandFragment fragment3 = new BrandFragment();
		AccountFragment fragment4 = new AccountFragment();
		
		// The list must hold exactly these four fragments in this order, because showCurrentItem
		// casts by index: 1 is BBS, 2 is Brand and 3 is Account.
		mFragments.clear();
		mFragments.add(fragment1);
		mFragments.add(fragment2);
		mFragments.add(fragment3);
		mFragments.add(fragment4);
		
		mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragments);
		mViewPager.setAdapter(mFragmentAdapter);
		// With four pages, a limit of 3 keeps every page's view alive once it has been created.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener(radioGroup));
		
	}

	@Override
	public void onClick(View v) {
		// The animation is loaded again on each click and plays only on the button that was
		// tapped.
		Animation scaleRadio = AnimationUtils.loadAnimation(this, R.anim.my_scale_radio_action);
		switch (v.getId()) {
		case R.id.tab_radio1:
			radioHome.startAnimation(scaleRadio);
			showCurrentItem(0);
			break;
		case R.id.tab_radio2:
			radioMall.startAnimation(scaleRadio);
			showCurrentItem(1);
			break;
		case R.id.tab_radio3:
			radioContent.startAnimation(scaleRadio);
			showCurrentItem(2);
			break;
		case R.id.tab_radio4:
			radioAccount.startAnimation(scaleRadio);
			showCurrentItem(3);
			break;
		}

	}
	/**
	 * 显示当前页面项
	 */
	public void showCurrentItem(int page){
		// Page 0 gets no init call, while pages 1 to 3 re-run init on every visit, including each
		// resume.
		if (page == 1) {
			BBSFragment _Fragment = (BBSFragment) mFragments.get(page);
			_Fragment.init();
		} 
		if (page == 2) {
			BrandFragment _Fragment = (BrandFragment) mFragments.get(page);
			_Fragment.init();
		}
		if (page == 3) {
			AccountFragment _Fragment = (AccountFragment) mFragments.get(page);
			_Fragment.init();
		}
		mViewPager.setCurrentItem(page);
		// Remembered so that onResume returns to the same tab when no PageNo extra is present.
		currentPageNo = page;
	}
	@Override
	protected void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent lets onResume read the PageNo extra from the newest launch.
		setIntent(intent);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Example: an intent carrying PageNo=2 shows tab 2, and the extra is then reset to -1 so
		// that a later resume keeps whatever tab the user picked.
		pageNo = getIntent().getIntExtra("PageNo", -1);
		if(pageNo != -1){
			showCurrentItem(pageNo);
			getIntent().putExtra("PageNo", -1);
		}else{
			showCurrentItem(currentPageNo);
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home/up item is consumed without doing anything.
		case android.R.id.home:
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * 双击退出程序
	 */
	@Override
	public void onBackPressed() {
		exitBy2Click();
	}

	private void exitBy2Click() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(this, R.string.exit_tips, Toast.LENGTH_SHORT).show();
			Timer tExit = new Timer();
			// The TimerTask runs on the timer's own thread after 2000 ms, clears the flag and
			// cancels the timer. A second back press before then calls finish.
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
					tExit.cancel();
				}
			}, 2000);
		} else {
			finish();
		}
	}
}
