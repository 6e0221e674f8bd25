/*
 * Lays out every adapter item side by side and scrolls them by moving their layout positions, not
 * through the view's own scroll offset. Touches go first to the children and then to a
 * GestureDetector. Drags move mScrollX directly, flings run a Scroller that computeScroll replays
 * frame by frame, and taps are hit-tested against child bounds. Every data change rebuilds all
 * child views from the adapter, and each layout pass recomputes the scroll limit mMaxX.
 */
package org.obrovo.app.imagelib.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 横向排列、横向滑动的列表。点击一项时回调 OnItemSelectedListener（和 OnItemClickListener）
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter mAdapter;
    /** 内容向左滚动的距离 */
    private int mScrollX;
    /**
     * The largest allowed mScrollX, which is how much wider the content is than the padded width;
     * set in onLayout and used to clamp drags and flings.
     */
    private int mMaxX;
    private final Scroller mScroller;
    private final GestureDetector mGesture;
    /**
     * Reused for each tap test so no Rect is allocated per child.
     */
    private final Rect mHitRect = new Rect();

    /**
     * Any change or invalidation throws away all children and asks the adapter for new ones.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Touching the list stops a running fling where it is.
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getParent() != null) {
                    // Once a drag starts, the parent, such as an outer vertical scroller, may no
                    // longer take over the touch stream.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // distanceX is positive when the finger moves left, which reveals items to the
                // right: from mScrollX 100, a drag of 30 asks for 130, clamped to mMaxX.
                scrollToX(mScrollX + (int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The velocity is negated because a finger moving right should lower mScrollX; the
                // fling is bounded to 0..mMaxX, and invalidate starts the draw that calls
                // computeScroll.
                mScroller.fling(mScrollX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                tap((int) e.getX(), (int) e.getY());
                return true;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter's observer is removed so its changes no longer rebuild this view.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        // A new adapter starts scrolled to the beginning.
        mScrollX = 0;
        rebuild();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
        // position is treated as a child index, which holds because rebuild creates one child per
        // adapter item, in order.
        if (position >= 0 && position < getChildCount()) {
            // getLeft already includes the current offset, so adding mScrollX back gives the
            // child's place in the content: left 50 at scroll 100 with padding 10 gives 140.
            scrollToX(getChildAt(position).getLeft() + mScrollX - getPaddingLeft());
        }
    }

    private void rebuild() {
        removeAllViewsInLayout();
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                // No view is recycled; every item is built fresh with a null convertView.
                View child = mAdapter.getView(i, null, this);
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                // Items without params get WRAP_CONTENT width and MATCH_PARENT height, which
                // onMeasure turns into the full available height.
                if (lp == null) {
                    lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                }
                // Adding in layout skips a layout request per child; one requestLayout follows
                // after the loop.
                addViewInLayout(child, -1, lp, true);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int available = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        int contentWidth = 0;
        int contentHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            // Children without a fixed width are measured unbounded, so they take their natural
            // width whatever this view's width is.
            int childWidthSpec = lp.width >= 0
                    ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int childHeightSpec;
            if (lp.height >= 0) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
            } else if (heightMode == MeasureSpec.UNSPECIFIED) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            } else {
                childHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(available, 0),
                        lp.height == ViewGroup.LayoutParams.MATCH_PARENT
                                ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
            }
            child.measure(childWidthSpec, childHeightSpec);
            contentWidth += child.getMeasuredWidth();
            contentHeight = Math.max(contentHeight, child.getMeasuredHeight());
        }
        // The wanted size is the sum of all widths and the tallest child, plus padding, which
        // resolveSize reduces to what the parent allows.
        setMeasuredDimension(
                resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int contentWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            contentWidth += getChildAt(i).getMeasuredWidth();
        }
        // Three children of 120 in a 300-wide content area give 360 - 300 = 60; content narrower
        // than the area gives 0, so nothing scrolls.
        mMaxX = Math.max(0, contentWidth - (getWidth() - getPaddingLeft() - getPaddingRight()));
        // When content shrinks, an existing offset is pulled back within the new limit.
        mScrollX = Math.min(mScrollX, mMaxX);
        layoutChildren();
    }

    private void layoutChildren() {
        // Children start left of the padding by the scroll amount, so items scrolled out are
        // placed past the left edge.
        int x = getPaddingLeft() - mScrollX;
        int y = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    /**
     * All scroll paths pass through here; it clamps to 0..mMaxX and lays out again at once rather
     * than waiting for a layout pass.
     */
    private void scrollToX(int x) {
        mScrollX = Math.max(0, Math.min(x, mMaxX));
        layoutChildren();
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Called while drawing; each step of a running fling moves the children and schedules
        // another frame until the Scroller finishes.
        if (mScroller.computeScrollOffset()) {
            scrollToX(mScroller.getCurrX());
            postInvalidate();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children see the event first, and the gesture detector always sees it too; if either
        // handles it, the rest of the stream keeps coming to this view.
        boolean handled = super.dispatchTouchEvent(ev);
        return mGesture.onTouchEvent(ev) || handled;
    }

    private void tap(int x, int y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Hit rects are in this view's coordinates, the same as the tap's x and y, and already
            // include the scroll offset through the child layout positions.
            child.getHitRect(mHitRect);
            if (mHitRect.contains(x, y)) {
                long id = mAdapter.getItemId(i);
                if (getOnItemSelectedListener() != null) {
                    // The selection listener is called on every tap, even on an item already
                    // tapped; the first matching child wins.
                    getOnItemSelectedListener().onItemSelected(this, child, i, id);
                }
                if (getOnItemClickListener() != null) {
                    performItemClick(child, i, id);
                }
                return;
            }
        }
    }
}
