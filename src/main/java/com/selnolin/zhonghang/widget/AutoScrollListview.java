/*
 * Runs one Runnable on the view's own message queue. It moves the list down one row and reposts
 * itself every INTERVAL ms. setMyAdapter or reattaching starts it, and detaching removes it.
 */
package com.selnolin.zhonghang.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.ListView;

/**
 * 一行高的滚动消息：每隔几秒向上滚一行。适配器报告的行数很大（如 ScrollMsgAdapter 的
 * Integer.MAX_VALUE），所以可以一直滚下去。离开窗口时停止，回到窗口时继续。
 */
public class AutoScrollListview extends ListView {

    private static final long INTERVAL = 3000;
    private static final int SCROLL_DURATION = 500;

    public AutoScrollListview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            // Stops moving at the last row but keeps rescheduling, so a short adapter just stays
            // where it is.
            if (getAdapter() != null && getFirstVisiblePosition() + 1 < getAdapter().getCount()) {
                smoothScrollToPositionFromTop(getFirstVisiblePosition() + 1, 0, SCROLL_DURATION);
            }
            postDelayed(this, INTERVAL);
        }
    };

    public void setMyAdapter(BaseAdapter adapter) {
        setAdapter(adapter);
        // Removing first keeps repeated calls from stacking several tasks and scrolling faster.
        removeCallbacks(scrollTask);
        postDelayed(scrollTask, INTERVAL);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Without an adapter there is nothing to scroll until setMyAdapter runs.
        if (getAdapter() != null) {
            removeCallbacks(scrollTask);
            postDelayed(scrollTask, INTERVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }

}
