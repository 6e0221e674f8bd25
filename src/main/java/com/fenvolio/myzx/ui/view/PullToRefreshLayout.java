/*
 * Runs a small state machine from dispatchTouchEvent. Moves adjust pullDownY or pullUpY, and
 * crossing the head's or foot's measured height switches between INIT and a release state. Lifting
 * the finger in a release state starts REFRESHING or LOADING and calls the listener. onLayout
 * stacks head, content and foot at the offset pullDownY + pullUpY, so every change to those fields
 * ends in requestLayout. refreshFinish holds DONE for a second, then snaps back to INIT.
 */
package com.fenvolio.myzx.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolio.myzx.R;

/**
 * Holds one Pullable view between a head (refresh_head) and a foot (load_more). Pulling the view
 * down while it canPullDown, past the head's height, and letting go calls
 * OnRefreshListener.onRefresh; pulling it up while it canPullUp calls onLoadMore likewise. The
 * listener ends either with refreshFinish.
 */
public class PullToRefreshLayout extends RelativeLayout {
	private static final int INIT = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int RELEASE_TO_LOAD = 3;
	private static final int LOADING = 4;
	private static final int DONE = 5;
	/** how long the result shows before the head or foot hides */
	private static final int SHOW_RESULT_MS = 1000;

	/**
	 * Moves are taken only in INIT and the two release states; REFRESHING, LOADING and DONE ignore
	 * them until refreshFinish's delayed reset.
	 */
	private int state = INIT;
	private OnRefreshListener mListener;
	private View pullableView;
	private View headView;
	private View footView;
	private View pullIcon;
	private View refreshingIcon;
	private TextView stateText;
	private ImageView stateImage;
	private View pullUpIcon;
	private View loadingIcon;
	private TextView loadStateText;
	private ImageView loadStateImage;
	private Animation reverseAnimation;
	private Animation rotateAnimation;
	private float lastY;
	/** how far the content is pulled down (>= 0) or up (<= 0) */
	private float pullDownY;
	/**
	 * At most one of pullDownY and pullUpY is non-zero: a down pull starts only while pullUpY is
	 * 0, and the up branch is reached only while pullDownY is 0.
	 */
	private float pullUpY;

	public PullToRefreshLayout(Context context) {
		super(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The last Pullable child wins; one is required, since dispatchTouchEvent casts it and
		// onLayout measures it.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof Pullable) {
				pullableView = getChildAt(i);
			}
		}
		LayoutInflater inflater = LayoutInflater.from(getContext());
		headView = inflater.inflate(R.layout.refresh_head, this, false);
		footView = inflater.inflate(R.layout.load_more, this, false);
		// Head and foot become extra children, and onLayout positions them above and below the
		// content, ignoring RelativeLayout's rules.
		addView(headView);
		addView(footView);
		pullIcon = headView.findViewById(R.id.pull_icon);
		refreshingIcon = headView.findViewById(R.id.refreshing_icon);
		stateText = (TextView) headView.findViewById(R.id.state_tv);
		stateImage = (ImageView) headView.findViewById(R.id.state_iv);
		pullUpIcon = footView.findViewById(R.id.pullup_icon);
		loadingIcon = footView.findViewById(R.id.loading_icon);
		loadStateText = (TextView) footView.findViewById(R.id.loadstate_tv);
		loadStateImage = (ImageView) footView.findViewById(R.id.loadstate_iv);
		reverseAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.reverse_anim);
		rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotating);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/** Ends a refresh or a load: 0 shows success, anything else failure; then the head hides. */
	public void refreshFinish(int result) {
		refreshingIcon.clearAnimation();
		refreshingIcon.setVisibility(View.GONE);
		loadingIcon.clearAnimation();
		loadingIcon.setVisibility(View.GONE);
		// The state at call time decides where the result shows: LOADING updates the foot, and any
		// other state updates the head.
		if (state == LOADING) {
			loadStateImage.setImageResource(result == 0 ? R.drawable.load_succeed : R.drawable.load_failed);
			loadStateImage.setVisibility(View.VISIBLE);
			loadStateText.setText(result == 0 ? R.string.load_succeed : R.string.load_fail);
		} else {
			stateImage.setImageResource(result == 0 ? R.drawable.refresh_succeed : R.drawable.refresh_failed);
			stateImage.setVisibility(View.VISIBLE);
			stateText.setText(result == 0 ? R.string.refresh_succeed : R.string.refresh_fail);
		}
		state = DONE;
		// After a second both offsets return to 0 and changeState(INIT) restores texts and icons;
		// state is already DONE, so the INIT case is not skipped.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				pullDownY = 0;
				pullUpY = 0;
				changeState(INIT);
				requestLayout();
			}
		}, SHOW_RESULT_MS);
	}

	private void changeState(int to) {
		// Calls with the current state are dropped, so moves that stay on one side of the
		// threshold do not restart the arrow animation.
		if (state == to) {
			return;
		}
		state = to;
		switch (to) {
			case INIT:
				pullIcon.clearAnimation();
				pullIcon.setVisibility(View.VISIBLE);
				stateImage.setVisibility(View.GONE);
				stateText.setText(R.string.pull_to_refresh);
				pullUpIcon.clearAnimation();
				pullUpIcon.setVisibility(View.VISIBLE);
				loadStateImage.setVisibility(View.GONE);
				loadStateText.setText(R.string.pullup_to_load);
				break;
			case RELEASE_TO_REFRESH:
				stateText.setText(R.string.release_to_refresh);
				pullIcon.startAnimation(reverseAnimation);
				break;
			case REFRESHING:
				pullIcon.clearAnimation();
				pullIcon.setVisibility(View.GONE);
				refreshingIcon.setVisibility(View.VISIBLE);
				refreshingIcon.startAnimation(rotateAnimation);
				stateText.setText(R.string.refreshing);
				break;
			case RELEASE_TO_LOAD:
				loadStateText.setText(R.string.release_to_load);
				pullUpIcon.startAnimation(reverseAnimation);
				break;
			case LOADING:
				pullUpIcon.clearAnimation();
				pullUpIcon.setVisibility(View.GONE);
				loadingIcon.setVisibility(View.VISIBLE);
				loadingIcon.startAnimation(rotateAnimation);
				loadStateText.setText(R.string.loading);
				break;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// the content follows half of the finger's way
				float dy = (ev.getY() - lastY) / 2;
				lastY = ev.getY();
				if (state != INIT && state != RELEASE_TO_REFRESH && state != RELEASE_TO_LOAD) {
					break;
				}
				Pullable pullable = (Pullable) pullableView;
				if (pullDownY > 0 || (pullUpY == 0 && dy > 0 && pullable.canPullDown())) {
					// Clamped between 0 and this layout's height; with a 150 px head, a 300 px
					// finger drag is needed to reach the release state.
					pullDownY = Math.max(0, Math.min(pullDownY + dy, getMeasuredHeight()));
					changeState(pullDownY >= headView.getMeasuredHeight() ? RELEASE_TO_REFRESH : INIT);
				} else if (pullUpY < 0 || (dy < 0 && pullable.canPullUp())) {
					// Mirrors the down case with negative offsets, comparing the magnitude with
					// the foot's height.
					pullUpY = Math.min(0, Math.max(pullUpY + dy, -getMeasuredHeight()));
					changeState(-pullUpY >= footView.getMeasuredHeight() ? RELEASE_TO_LOAD : INIT);
				} else {
					break;
				}
				requestLayout();
				// while pulled, the content itself does not scroll
				ev.setAction(MotionEvent.ACTION_CANCEL);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (state == RELEASE_TO_REFRESH) {
					// Snaps to exactly the head's height so the head stays visible while
					// refreshing, then notifies the listener.
					pullDownY = headView.getMeasuredHeight();
					changeState(REFRESHING);
					requestLayout();
					if (mListener != null) {
						mListener.onRefresh(this);
					}
				} else if (state == RELEASE_TO_LOAD) {
					pullUpY = -footView.getMeasuredHeight();
					changeState(LOADING);
					requestLayout();
					if (mListener != null) {
						mListener.onLoadMore(this);
					}
				} else if (state == INIT) {
					pullDownY = 0;
					pullUpY = 0;
					requestLayout();
				}
				break;
		}
		// Always forwards the event to super and returns true, so this layout keeps receiving
		// every gesture from its first DOWN.
		super.dispatchTouchEvent(ev);
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		// For example, pullDownY 80 with a 100 px head lays the head from -20 to 80 and starts the
		// content at 80; with no pull the head sits fully above the top.
		int top = (int) (pullDownY + pullUpY);
		int bottom = top + pullableView.getMeasuredHeight();
		headView.layout(0, top - headView.getMeasuredHeight(), width, top);
		pullableView.layout(0, top, width, bottom);
		footView.layout(0, bottom, width, bottom + footView.getMeasuredHeight());
	}
}
