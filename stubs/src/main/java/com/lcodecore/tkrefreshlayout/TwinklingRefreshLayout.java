// Stand-in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout), which no registry here
// serves. Written for this app from the calls it makes: it holds one list, a pull down at the top
// refreshes, and reaching the bottom of the list (by scrolling, or pulling up there) loads more.
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class TwinklingRefreshLayout extends FrameLayout {

    private final int touchSlop;
    /** Height of the header; pulling it fully out starts a refresh. */
    private final int headerHeight;
    private View header;
    private View content;
    private RefreshListenerAdapter listener;
    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private boolean refreshing;
    private boolean loading;
    /** Whether the list was at its bottom at its last scroll. */
    private boolean atBottom;
    private float downY;
    /** 1 while pulling down, -1 while pulling up, 0 otherwise. */
    private int pull;
    private float offset;

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = (int) (60 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
        // Lists report scrolling through onScrollChanged, so this sees the list reach its end.
        content.setOnScrollChangeListener(new OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int x, int y, int oldX, int oldY) {
                boolean bottom = !v.canScrollVertically(1);
                if (bottom && !atBottom && v.canScrollVertically(-1)) {
                    loadMore();
                }
                atBottom = bottom;
            }
        });
    }

    public void setHeaderView(View view) {
        if (header != null) {
            removeView(header);
        }
        header = view;
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight, Gravity.TOP));
        moveTo(offset);
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        this.listener = listener;
    }

    public void setEnableRefresh(boolean enable) {
        enableRefresh = enable;
    }

    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    /** There is no over-scroll bounce here, so there is nothing to show or hide. */
    public void setOverScrollRefreshShow(boolean show) {
    }

    public void finishRefreshing() {
        refreshing = false;
        moveTo(0);
    }

    public void finishLoadmore() {
        loading = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pull = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            startPull(ev.getY() - downY);
        }
        return pull != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pull = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (pull == 0) {
                    startPull(dy);
                }
                if (pull == 1) {
                    moveTo(Math.max(0, Math.min(dy / 2, headerHeight * 2)));
                } else if (pull == -1) {
                    moveTo(Math.min(0, Math.max(dy / 2, -headerHeight)));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pull == 1 && offset >= headerHeight) {
                    refreshing = true;
                    moveTo(headerHeight);
                    if (listener != null) {
                        listener.onRefresh(this);
                    }
                } else {
                    if (pull == -1 && offset <= -headerHeight / 2f) {
                        loadMore();
                    }
                    moveTo(refreshing ? headerHeight : 0);
                }
                pull = 0;
                break;
        }
        return true;
    }

    private void startPull(float dy) {
        if (dy > touchSlop && enableRefresh && !refreshing && !content.canScrollVertically(-1)) {
            pull = 1;
        } else if (dy < -touchSlop && enableLoadmore && !loading && !content.canScrollVertically(1)) {
            pull = -1;
        }
    }

    private void loadMore() {
        if (!enableLoadmore || loading || refreshing) {
            return;
        }
        loading = true;
        if (listener != null) {
            listener.onLoadMore(this);
        }
    }

    /** Moves the list down by offset, the header's bottom edge following it. */
    private void moveTo(float offset) {
        this.offset = offset;
        content.setTranslationY(offset);
        if (header != null) {
            header.setTranslationY(Math.max(offset, 0) - headerHeight);
        }
    }
}
