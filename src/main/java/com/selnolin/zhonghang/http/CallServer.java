/*
 * Sends every request through one lazily created NoHttp queue. add can show a WaitDialog, queues
 * the request, and routes both outcomes through finish. finish dismisses the dialog, then forwards
 * to the HttpListener only while the Activity is neither finishing nor destroyed. A non-Activity
 * context always gets its callback.
 */
package com.selnolin.zhonghang.http;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.selnolin.zhonghang.dialog.WaitDialog;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;

/**
 * 整个应用一个请求队列
 */
public class CallServer {

    private static CallServer callServer;

    private final RequestQueue requestQueue;

    private CallServer() {
        requestQueue = NoHttp.newRequestQueue();
    }

    public synchronized static CallServer getRequestInstance() {
        // Synchronized so that concurrent first calls cannot create two queues.
        if (callServer == null) {
            callServer = new CallServer();
        }
        return callServer;
    }

    /**
     * 添加请求；结果在主线程交给callback。界面已关闭（finishing/destroyed）时不再回调。
     *
     * @param isLoading 请求期间是否显示等待对话框
     */
    public <T> void add(final Context context, Request<T> request, final HttpListener<T> callback, boolean isLoading) {
        // A dialog needs a live Activity window, so an Application context or a closing Activity
        // gets none.
        final Dialog dialog = isLoading && context instanceof Activity && !isClosed(context) ? new WaitDialog(context) : null;
        if (dialog != null) {
            dialog.show();
        }
        // Every request is queued with what = 0, and that is the value the listener receives.
        requestQueue.add(0, request, new OnResponseListener<T>() {
            @Override
            public void onSucceed(int what, Response<T> response) {
                if (finish(context, dialog)) {
                    callback.onSucceed(what, response);
                }
            }

            @Override
            public void onFailed(int what, Response<T> response) {
                if (finish(context, dialog)) {
                    callback.onFailed(what, response);
                }
            }
        });
    }

    /**
     * 取消所有请求，都不再回调
     */
    public void cancelAll() {
        requestQueue.cancelAll();
    }

    /**
     * 关掉对话框，返回界面是否还在
     */
    private static boolean finish(Context context, Dialog dialog) {
        // 已销毁的界面，对话框的窗口已经随它移除了
        if (dialog != null && dialog.isShowing() && !((Activity) context).isDestroyed()) {
            // The Activity cast in the check above holds because a dialog only exists when context
            // is an Activity.
            dialog.dismiss();
        }
        // Dismissal comes first, so the dialog closes even when the result is dropped.
        return !isClosed(context);
    }

    private static boolean isClosed(Context context) {
        return context instanceof Activity
                && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed());
    }

}
