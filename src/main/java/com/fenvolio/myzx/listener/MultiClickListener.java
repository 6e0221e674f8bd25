package com.fenvolio.myzx.listener;

import android.os.Handler;
import android.os.SystemClock;
import android.view.View;

/**
 * 多击事件监听器
 */
public abstract class MultiClickListener implements View.OnClickListener {

    private static final String TAG = "MultiClickListener";

    /**
     * Max time interval between clicks that are counted together
     */
    private long multiClickInterval;

    /**
     * Time of the last click
     */
    private long lastClickTime;

    /**
     * Number of clicks we have got already
     */
    private int clickCount;

    /**
     * Creates multiClick listener
     */
    public MultiClickListener() {

        // Clicks within 250 ms of each other are grouped into one callback.
        this(250);
    }

    /**
     * multiClickInterval - a max time interval between MultiClicks
     */
    public MultiClickListener(long multiClickInterval) {

        this.multiClickInterval = multiClickInterval;
        lastClickTime = 0;
        clickCount = 0;
    }

    /**
     * Use this method instead of onClick;
     */
    public abstract void onMultiClick(View v, int clickCount);

    @Override
    public void onClick(final View v) {

        // Each click stamps its own time; only the delayed task from the newest click finds its
        // stamp still current and reports.
        final long now = SystemClock.uptimeMillis();
        lastClickTime = now;
        synchronized (this) {
            clickCount++;
        }
        // Handler binds to the calling thread's looper, so onClick must run on a looper thread
        // such as the UI thread.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                // Example: clicks at 0, 100 and 200 ms with the default interval give one callback
                // at 450 ms with clickCount 3.
                if (now == lastClickTime) {

                    synchronized (MultiClickListener.this) {
                        MultiClickListener.this.onMultiClick(v, clickCount);
                        // Reset after reporting so the next burst counts from zero.
                        clickCount = 0;
                    }
                }
            }
        }, multiClickInterval);
    }
}
