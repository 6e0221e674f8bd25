package com.fenvolio.myzx.ui.view;

/**
 * 下拉刷新的监听器，使用下拉刷新的地方应该注册此监听器来获取刷新回调。
 * 
 */
public interface OnRefreshListener {

	/**
	 * 刷新操作，当View收到这个事件之后，应该在刷新之后调用refreshFinish来执行刷新完成的操作
	 * 
	 * @param pullToRefreshLayout
	 */
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout);

	/**
	 * 加载操作，当View收到这个事件之后，应该在加载之后通知控件加载完毕
	 * 
	 * @param pullToRefreshLayout
	 */
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout);

}
