/*
 * Runs application startup in order. It resets the VM StrictMode policy on Android 7.0 and later,
 * sets the DES key, restores the saved user id into a static field, pre-initialises Umeng, and
 * configures NoHttp as the process-wide HTTP client. The preference read and initNetwork both use
 * mApplication from the base class. A static helper finds the current process name from the list
 * of running processes.
 */
package com.selnolin.zhonghang.application;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;

import com.selnolin.zhonghang.framework.BaseApplication;
import com.selnolin.zhonghang.utils.SpUtils;
import com.selnolin.zhonghang.utils.encode.DESUtil;
import com.umeng.commonsdk.UMConfigure;
import com.yanzhenjie.nohttp.InitializationConfig;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.OkHttpNetworkExecutor;
import com.yanzhenjie.nohttp.cache.DBCacheStore;
import com.yanzhenjie.nohttp.cookie.DBCookieStore;

public class MyApplication extends BaseApplication {

    /**
     * Holds the current user id, which is "0" until onCreate reads the saved "user_id" value (that
     * read also defaults to "0").
     */
    public static String uId = "0";

    @Override
    public void onCreate() {
        super.onCreate();
        //Android 7.0 及以上使用默认的 VM 策略
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // A builder with no detections enabled turns off all VM policy checks and penalties.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }

        // The DES key comes from DESUtil.getDate() and is stored in a static field for later
        // callers.
        DESUtil.DESKEY = DESUtil.getDate();

        uId = SpUtils.getString(mApplication, "user_id", "0");

        //友盟
        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", "umeng");

        //NoHttp网络框架
        initNetwork();
    }

    /**
     * 初始化网络请求框架
     */
    public static void initNetwork() {
        //创建配置
        InitializationConfig config = InitializationConfig.newBuilder(mApplication)
                .connectionTimeout(30 * 1000)
                .readTimeout(30 * 1000)
                .cacheStore(
                        new DBCacheStore(mApplication)
                                .setEnable(true) // 如果不使用缓存，设置false禁用。
                )
                .cookieStore(
                        new DBCookieStore(mApplication)
                                .setEnable(true) // 如果不维护cookie，设置false禁用。
                )
                .networkExecutor(new OkHttpNetworkExecutor()) // 使用OkHttp做网络层。
                .retry(0)
                .build();
        // Both timeouts are 30 000 ms, responses and cookies are kept in database stores, OkHttp
        // does the transport, and retry(0) means a failed request is not retried.
        NoHttp.initialize(config);
    }

    /**
     * 这个方法能够获取到当前进程的名字。任意地方都可以调用这个方法
     */
    public static String getCurProcessName(Context context) {
        // Matches each running process's pid against this process's pid and returns null when none
        // matches.
        int pid = android.os.Process.myPid();

        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

}
