/*
 * Static helpers for logging, toasts from any thread, window width and the application context.
 */
package com.selnolin.zhonghang.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.selnolin.zhonghang.framework.BaseApplication;

/**
 * 日志、提示和屏幕方面的工具
 */
public class MyUtils {

    private static final String TAG = "MyUtils";

    public static void log(String msg) {
        // String.valueOf turns a null message into "null" so it can still be logged.
        Log.i(TAG, String.valueOf(msg));
    }

    public static void log(Object msg) {
        // The String argument binds to log(String), the more specific overload, so this does not
        // recurse.
        log(String.valueOf(msg));
    }

    /**
     * 任意线程都可调用，在主线程显示
     */
    public static void showToast(final Context context, final String msg) {
        // Compares this thread's looper with the main looper to choose between showing the toast
        // now and handing it to the UI thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            ThreadUtils.runUIThread(() -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show());
        }
    }

    /**
     * 窗口宽度，px
     */
    public static int getWindowWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static Context getContext() {
        // Static application instance from BaseApplication, which outlives any Activity.
        return BaseApplication.mApplication;
    }

}
