/*
 * Application that builds, at startup, the activity list BaseActivity adds to and removes from, a
 * static self reference and a Handler.
 */
package com.selnolin.zhonghang.framework;

import android.app.Activity;
import android.os.Handler;

import androidx.multidex.MultiDexApplication;

import java.util.ArrayList;
import java.util.List;

public class BaseApplication extends MultiDexApplication {

    public static BaseApplication mApplication;
    public List<Activity> list_activities;
    public static Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();

        list_activities = new ArrayList<Activity>();
        mApplication = this;
        // onCreate runs on the main thread, so this Handler uses the main looper.
        handler = new Handler();
    }

}
