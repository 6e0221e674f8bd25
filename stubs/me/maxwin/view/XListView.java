// Stand-in for maxwin's pull-to-refresh list (me.maxwin.view.XListView), in the form this app calls it.
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A ListView with one pull-to-refresh header row before the adapter rows and a "加载更多" footer
 * row after them. Pulling down at the top past the threshold and letting go refreshes; scrolling to
 * the footer or tapping it loads more.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final float DRAG_RATIO = 1.8f;

	private IXListViewListener mListener;
	private OnScrollListener mScrollListener;
	private LinearLayout mHeaderContent;
	private TextView mHeaderText;
	private ProgressBar mHeaderProgress;
	private LinearLayout mFooterContent;
	private TextView mFooterText;
	private ProgressBar mFooterProgress;
	private int mHeaderHeight;
	private int mRefreshHeight;
	private boolean mPullRefresh = true;
	private boolean mRefreshing;
	private boolean mPullLoad;
	private boolean mLoading;
	private float mLastY = -1;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// A fixed 60dp release threshold is used here, unlike maxwin's XListView, whose threshold
		// is the header content's measured height.
		mRefreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		// Unlike maxwin's XListView, which loads more only when the footer is tapped or pulled up
		// past a threshold, this stub also loads more whenever scrolling stops with the last row
		// visible.
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() >= getCount() - 1) {
					startLoadMore();
				}
				if (mScrollListener != null) {
					mScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				if (mScrollListener != null) {
					mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});

		// The header row holds only a spinner and text, without the arrow and last-refresh time of
		// maxwin's header.
		mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderText = new TextView(context);
		mHeaderContent = row(context, mHeaderProgress, mHeaderText);
		LinearLayout header = new LinearLayout(context);
		header.addView(mHeaderContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);

		mFooterProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mFooterText = new TextView(context);
		mFooterContent = row(context, mFooterProgress, mFooterText);
		int padding = mRefreshHeight / 6;
		mFooterContent.setPadding(0, padding, 0, padding);
		mFooterContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		LinearLayout footer = new LinearLayout(context);
		footer.addView(mFooterContent, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);
		setPullLoadMore(false);
		setHeaderHeight(0);
	}

	private static LinearLayout row(Context context, ProgressBar progress, TextView text) {
		LinearLayout row = new LinearLayout(context);
		row.setGravity(Gravity.CENTER);
		progress.setVisibility(View.GONE);
		row.addView(progress);
		row.addView(text);
		return row;
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	/** Scroll events still reach l; the list watches them too. */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefresh = enable;
		if (!enable) {
			mRefreshing = false;
			mHeaderProgress.setVisibility(View.GONE);
			setHeaderHeight(0);
		}
	}

	/** Shows or hides the load-more footer; either way it is back in its idle state. */
	public void setPullLoadMore(boolean enable) {
		mPullLoad = enable;
		mLoading = false;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		mFooterProgress.setVisibility(View.GONE);
		mFooterText.setText("加载更多");
	}

	/** Shows the header refreshing and asks the listener to refresh. */
	public void setToRefresh() {
		mRefreshing = true;
		mHeaderProgress.setVisibility(View.VISIBLE);
		setHeaderHeight(mRefreshHeight);
		mHeaderText.setText("正在刷新...");
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	public void stopRefresh() {
		mRefreshing = false;
		mHeaderProgress.setVisibility(View.GONE);
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		if (mPullLoad) {
			setPullLoadMore(true);
		}
	}

	public void scrollToPosition(int position) {
		setSelection(position);
	}

	private void startLoadMore() {
		if (!mPullLoad || mLoading) {
			return;
		}
		mLoading = true;
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterText.setText("正在加载...");
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	/**
	 * Heights change at once in this stub, while maxwin's XListView animates the header back with
	 * a Scroller after release or stopRefresh.
	 */
	private void setHeaderHeight(int height) {
		mHeaderHeight = Math.max(0, height);
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		lp.height = mHeaderHeight;
		mHeaderContent.setLayoutParams(lp);
		if (!mRefreshing) {
			mHeaderText.setText(mHeaderHeight >= mRefreshHeight ? "松开刷新数据" : "下拉刷新");
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (mLastY == -1) {
					mLastY = ev.getRawY();
				}
				float dy = ev.getRawY() - mLastY;
				mLastY = ev.getRawY();
				if (mPullRefresh && !mRefreshing && getFirstVisiblePosition() == 0
						&& (mHeaderHeight > 0 || dy > 0)) {
					setHeaderHeight(mHeaderHeight + (int) (dy / DRAG_RATIO));
					setSelection(0);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mLastY = -1;
				if (mPullRefresh && !mRefreshing && mHeaderHeight > 0) {
					if (mHeaderHeight >= mRefreshHeight) {
						setToRefresh();
					} else {
						setHeaderHeight(0);
					}
				}
				break;
			default:
				break;
		}
		return super.onTouchEvent(ev);
	}
}
