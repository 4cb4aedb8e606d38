/*
 * Keeps one listener on the decor view's layout passes. It compares the window's visible frame
 * with the root height and sets contentView's bottom padding to match.
 */
package com.selnolin.zhonghang.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * BaseActivity 的布局铺到状态栏下（SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN），这时 adjustResize 不再缩小窗口，
 * 软键盘会盖住下方的输入框。这里监听可见区域，键盘弹出时给 contentView 加上与键盘等高的底部 padding，
 * 收起时恢复，让获得焦点的输入框能滚动到键盘上方。
 */
public class KeyboardUtil {

    private final View decorView;
    private final View contentView;
    private final int originalPaddingBottom;

    public KeyboardUtil(Activity activity, View contentView) {
        this.decorView = activity.getWindow().getDecorView();
        this.contentView = contentView;
        // Saved so the padding can be restored when the keyboard closes.
        this.originalPaddingBottom = contentView.getPaddingBottom();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    private final ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            decorView.getWindowVisibleDisplayFrame(r);
            int height = decorView.getRootView().getHeight();
            // Example: root height 2000 and visible bottom 1200 give diff 800, which is over 2000
            // / 4 = 500, so padding becomes 800. A 120 px gap keeps the original padding.
            int diff = height - r.bottom;
            // 被挡住的部分超过四分之一屏才算键盘，导航栏之类的不算
            int paddingBottom = diff > height / 4 ? diff : originalPaddingBottom;
            // setPadding requests a layout, which fires this listener again, so the value is set
            // only when it changes.
            if (contentView.getPaddingBottom() != paddingBottom) {
                contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop(),
                        contentView.getPaddingRight(), paddingBottom);
            }
        }
    };

}
