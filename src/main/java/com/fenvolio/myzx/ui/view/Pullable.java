package com.fenvolio.myzx.ui.view;

/**
 * 这个类主要用于，外部获取PullToRefreshLayout中pullableView的状态，
 * 作为 pullableView 的View请实现这个接口并监听滚动状态，
 * 这样外部调用就可以知道pullableView的状态了。
 * 
 */
public interface Pullable {
	/**
	 * 判断是否可以下拉，如果不需要下拉功能可以直接return false
	 * 
	 * @return true如果可以下拉否则返回false
	 */
	boolean canPullDown();

	/**
	 * 判断是否可以上拉，如果不需要上拉功能可以直接return false
	 * 
	 * @return true如果可以上拉否则返回false
	 */
	boolean canPullUp();
}
