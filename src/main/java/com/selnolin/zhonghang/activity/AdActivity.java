/*
 * Shows a full-screen ad image for the number of seconds passed in the "time" extra, with a
 * countdown label, then moves on to the guide or main screen. Two clocks race to end it:
 * counterHandler polls every 100 ms on the main thread, and a Timer fires times*1000+200 ms after
 * initData on its own thread. Both clocks and the skip views go through the synchronized andNext,
 * which the isWake flag lets run only once. Tapping the image instead opens MainActivity with the
 * ad's url extra. initData needs times to have been parsed in onCreateThisActivity first.
 */
package com.selnolin.zhonghang.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selnolin.zhonghang.R;
import com.selnolin.zhonghang.framework.BaseActivity;
import com.selnolin.zhonghang.net.Api;
import com.selnolin.zhonghang.utils.TimeUtils;

import java.util.Timer;
import java.util.TimerTask;

public class AdActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_timer;
    private Timer timer;
    private int times;
    int numberCache;
    private TextView tvTimer;
    private TimeUtils time;

    private Handler counterHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Elapsed time in tenths of a second since resetTime; the label shows whole seconds
            // left. Example: times=5 and 2,340 ms elapsed gives 23 tenths, 23/10=2, so the label
            // reads "3跳过". It is redrawn only when that number changes.
            int elapsedTenths = (int) ((System.currentTimeMillis() - resetTime) / 100);
            if (numberCache != times - elapsedTenths / 10) {
                numberCache = times - elapsedTenths / 10;
                tv_timer.setText(numberCache + "跳过");
            }

            // With times=5 the countdown ends once 50 tenths (5 s) have passed. Otherwise it
            // re-posts itself every 100 ms while isWake is still true, so clearing isWake stops
            // the loop.
            if (elapsedTenths >= times * 10) {
                andNext();
                isWake = false;
            } else if (isWake) {
                counterHandler.sendEmptyMessageDelayed(0, 100);
            }
        }
    };

    private long resetTime;
    private boolean isWake = true;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_splish);
        tvTimer = (TextView) findViewById(R.id.tv_timer);
        findViewById(R.id.v_now).setOnClickListener(this);
        ImageView iv_bg_img = (ImageView) findViewById(R.id.iv_bg_img);
        Intent intent = getIntent();
        final String img = intent.getStringExtra("img");
        final String url = intent.getStringExtra("url");
        // Integer.parseInt throws NumberFormatException if the "time" extra is absent or not an
        // integer.
        times = Integer.parseInt(intent.getStringExtra("time"));
        Glide.with(mActivity).load(Api.BaseUrl + img).centerCrop().into(iv_bg_img);

        iv_bg_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Clearing isWake first makes any later andNext call from the countdown, the Timer
                // or the skip views return at once, so only MainActivity is started.
                isWake = false;
                arg0.setEnabled(false);
                startActivity(new Intent(mActivity, MainActivity.class).putExtra("url", url));
                finish();
            }
        });

    }

    @Override
    public void initViews() {
        tv_timer = (TextView) findViewById(R.id.tv_timer);
        tv_timer.setOnClickListener(this);
        resetTime = System.currentTimeMillis();
        counterHandler.sendEmptyMessage(0);
    }

    @Override
    protected void onDestroy() {
        isWake = false;
        timer.cancel();
        super.onDestroy();
    }

    /**
     * synchronized plus the isWake check keep the Timer thread and the main thread from both
     * launching the next screen.
     */
    private synchronized void andNext() {
        if (!isWake)
            return;

        timer.cancel();
        isWake = false;

        SharedPreferences pref = getSharedPreferences("FIRSTOPEN_KEY_SP2", MODE_PRIVATE);
        String isfist = pref.getString("isfist", "");
        // An empty stored value opens GuideActivity and writes nothing; a non-empty value is
        // rewritten as "123" and MainActivity opens.
        if (TextUtils.isEmpty(isfist)) {
            startActivity(new Intent(mActivity, GuideActivity.class));
            finish();
        } else {
            pref.edit().putString("isfist", "123").commit();
            startActivity(new Intent(mActivity, MainActivity.class));
            finish();
        }
    }

    @Override
    public void initData() {
        // Given (times-1)*1000 and 1000; with times=5 these are 4000 and 1000.
        time = new TimeUtils(mActivity, (times - 1) * 1000 ,
                1000, tvTimer);
        time.start();
        timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                if (isWake)
                    andNext();
            }
        }, times * 1000 + 200);
    }

    @Override
    public void onClick(View v) {
        andNext();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

}
