/*
 * Counts down for the given total and interval like CountDownTimer, but its tick and finish
 * callbacks do nothing, so the stored Context and TextView are never touched.
 */
package com.selnolin.zhonghang.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Desc：倒计时
 */
public class TimeUtils extends CountDownTimer {
    private final Context mActivity;
    TextView button;

    public TimeUtils(Context activity, long millisInFuture, long countDownInterval, TextView button) {
        super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        this.mActivity = activity;
        this.button = button;
    }

    @Override
    public void onFinish() {//计时完毕时触发
    }

    @Override
    public void onTick(long millisUntilFinished) {//计时过程显示
    }

}
