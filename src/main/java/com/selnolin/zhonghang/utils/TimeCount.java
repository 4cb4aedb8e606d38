/*
 * Drives a resend countdown on a TextView. Each tick disables it and shows the remaining seconds,
 * and the finish restores its colour, clickability and request text. Background drawables are
 * swapped only when isBgShow is true.
 */
package com.selnolin.zhonghang.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.selnolin.zhonghang.R;

/**
 * Desc：发送手机验证码
 */
public class TimeCount extends CountDownTimer {
    private final Context mActivity;
    TextView button;
    boolean isBgShow;

    public TimeCount(Context activity, long millisInFuture, long countDownInterval, TextView button, boolean isBgShow) {
        super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        this.mActivity = activity;
        this.isBgShow = isBgShow;
        this.button = button;
    }

    @Override
    public void onFinish() {//计时完毕时触发
        if (isBgShow)
            button.setBackgroundResource(R.drawable.white_5dp_themeline);
        button.setTextColor(Color.parseColor("#0375cc"));
        button.setClickable(true);
        button.setText("获取验证码\nGet Verification Code");
    }

    @Override
    public void onTick(long millisUntilFinished) {//计时过程显示
        button.setClickable(false);
        if (isBgShow)
            button.setBackgroundResource(R.drawable.rec_line_white_5);
        button.setTextColor(Color.parseColor("#999999"));
        // Integer division truncates, so 59500 ms left shows "59 秒后重发".
        button.setText(millisUntilFinished / 1000 + " 秒后重发");
    }

}
