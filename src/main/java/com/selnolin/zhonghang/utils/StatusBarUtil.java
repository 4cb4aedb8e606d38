/*
 * Turns on dark status bar icons, on Android 6.0 and later only.
 */
package com.selnolin.zhonghang.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * 状态栏亮色模式：白底时把状态栏的图标和文字改成深色
 */
public class StatusBarUtil {

    /**
     * 系统自带的方式（Android 6.0 起 View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR）
     */
    public static final int TYPE_ANDROID_M = 3;

    /**
     * 设置深色图标，返回用到的方式：TYPE_ANDROID_M，低于 6.0 时为 0（没有设置）
     */
    public static int StatusBarLightMode(Activity activity) {
        // Example: on API 23 or later, type is 3 and the flag gets set. Earlier versions get 0,
        // the second overload then does nothing, and 0 is returned.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? TYPE_ANDROID_M : 0;
        StatusBarLightMode(activity, type);
        return type;
    }

    /**
     * 按已知的方式设置深色图标，保留窗口已有的其他 systemUiVisibility 标志
     */
    public static void StatusBarLightMode(Activity activity, int type) {
        if (type == TYPE_ANDROID_M && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            // OR-ing keeps flags already set, such as the layout-fullscreen flag.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

}
