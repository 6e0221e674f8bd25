/*
 * Keeps a RadioGroup in step with a ViewPager. When a page is selected, the radio button at the
 * same child index is checked, and RadioGroup then unchecks the others. Scroll callbacks are
 * ignored.
 */
package com.fenvolio.myzx.listener;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * 描述：ViewPager的页面切换监听事件，切换页面动态改变RadioGroup里RadioButton的选中状态
 */
public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
	private RadioGroup radioGroup;

	public MyOnPageChangeListener(RadioGroup radioGroup) {
		super();
		this.radioGroup = radioGroup;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int index) {
		if (radioGroup != null) {
			View view = radioGroup.getChildAt(index);
			// Children that are not RadioButtons, and indexes past the last child, for which
			// getChildAt returns null, are skipped.
			if (view instanceof RadioButton && null != view) {
				RadioButton button = (RadioButton) view;
				button.setChecked(true);
			}
		}
	}
}
