package com.fenvolio.myzx.listener;

import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/**
 * 多次触摸事件监听器：间隔内的多次按下合并为一次回调，触摸事件本身不被消费
 */
public abstract class MultiTouchListener implements View.OnTouchListener {

    /**
     * Max time interval between touches that are counted together
     */
    private long multiTouchInterval;

    /**
     * Time of the last touch
     */
    private long lastTouchTime;

    /**
     * Number of touches we have got already
     */
    private int touchCount;

    public MultiTouchListener() {
        this(250);
    }

    /**
     * multiTouchInterval - a max time interval between touches
     */
    public MultiTouchListener(long multiTouchInterval) {
        this.multiTouchInterval = multiTouchInterval;
        lastTouchTime = 0;
        touchCount = 0;
    }

    /**
     * Called once the touches settle, with the number of touches within the interval.
     */
    public abstract boolean onMultiTouch(View v, MotionEvent event, int touchCount);

    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        // Only the first finger going down counts as a touch; the view keeps every event.
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        final long now = SystemClock.uptimeMillis();
        lastTouchTime = now;
        synchronized (this) {
            touchCount++;
        }
        // The event is recycled after dispatch, so the callback gets its own copy.
        final MotionEvent copy = MotionEvent.obtain(event);
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (now == lastTouchTime) {
                    synchronized (MultiTouchListener.this) {
                        MultiTouchListener.this.onMultiTouch(v, copy, touchCount);
                        touchCount = 0;
                    }
                }
                copy.recycle();
            }
        }, multiTouchInterval);
        return false;
    }
}
