/*
 * Splash screen that decides where the app opens. If the stored "NOTICE_PROTOCOL" value is empty,
 * a RuleDialog is shown first, and go() runs on its confirm; otherwise go() runs at once. go()
 * initialises the SDKs, then either follows a deep link straight to MainActivity or starts a
 * countdown, schedules next() after three seconds, and requests a splash ad. A non-empty ad reply
 * sets toAd and opens AdActivity, which makes next() return without navigating. Otherwise next()
 * opens GuideActivity or MainActivity depending on the "isfist" preference.
 */
package com.selnolin.zhonghang.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.selnolin.zhonghang.R;
import com.selnolin.zhonghang.application.MyApplication;
import com.selnolin.zhonghang.dialog.RuleDialog;
import com.selnolin.zhonghang.framework.BaseActivity;
import com.selnolin.zhonghang.http.CallServer;
import com.selnolin.zhonghang.http.HttpListener;
import com.selnolin.zhonghang.net.Api;
import com.selnolin.zhonghang.utils.MyUtils;
import com.selnolin.zhonghang.utils.TimeUtils;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity {

    /**
     * Shadows the base class field of the same name and is set to this in onCreateThisActivity.
     */
    private WelcomeActivity mActivity;
    private Timer timer;
    private TextView tvTimer;
    private TimeUtils time;
    /**
     * Set by the ad reply and read by next() on the timer thread, so a late next() does not
     * navigate a second time.
     */
    private boolean toAd;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_welcome);

        tvTimer = (TextView) findViewById(R.id.tv_timer);

        mActivity = this;
    }

    @Override
    public void initViews() {
        String protocol = MyApplication.mApplication.getSharedPreferences("notice_protocol", Context.MODE_PRIVATE).getString("NOTICE_PROTOCOL", "");
        if (TextUtils.isEmpty(protocol)) {
            RuleDialog dialog = new RuleDialog(this, R.style.rule_dialog);

            dialog.setDialogViewListener(new RuleDialog.DialogViewListener() {
                @Override
                public void onSureClick() {
                    go();
                }
            });
            dialog.show();
        } else {
            go();
        }
    }

    @Override
    public void initData() {

    }

    public static final int ACTION_REQUEST_PERMISSIONS = 10;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A permission result for request code 10 continues into go(), whatever was granted.
        if (requestCode == ACTION_REQUEST_PERMISSIONS) {
            go();
        }
    }

    private String flag;
    private String dataId;

    private synchronized void go() {
        initSDK();

        Intent intent = getIntent();
        final Uri uri = intent.getData();
        // A launch URI carries "dataId" and "flag" query parameters. "isfist" is stored so later
        // launches skip the guide, and MainActivity receives them as "id" and "type" with site 1,
        // skipping the countdown and ad.
        if (uri != null) {
            dataId = uri.getQueryParameter("dataId");
            flag = uri.getQueryParameter("flag");
            MyUtils.log("dataId:" + dataId);
            MyUtils.log("flag:" + flag);
            SharedPreferences sp = getSharedPreferences("FIRSTOPEN_KEY_SP2", MODE_PRIVATE);
            sp.edit().putString("isfist", "123").apply();
            startActivity(new Intent(mActivity, MainActivity.class)
                    .putExtra("site", 1).putExtra("id", dataId).
                            putExtra("type", flag));
            finish();
            return;
        }
        // The on-screen countdown runs 2000 ms in 1000 ms ticks, while the actual navigation is
        // scheduled separately at 3000 ms.
        time = new TimeUtils(mActivity, 1000 * 2, 1000, tvTimer);
        time.start();

        timer = new Timer();
        timer.schedule(new TimerTask() {//延时跳转
            @Override
            public void run() {
                // Cancelling inside run ends the Timer's thread after this single run.
                next();
                // 只跳一次：结束计时线程
                timer.cancel();
            }
        }, 3000);

        //获取启动页广告
        Request<String> mRequest = NoHttp.createStringRequest(Api.IP, RequestMethod.POST);
        try {
            mRequest.add("action", Api.showImg);
        } catch (Exception e) {
            e.printStackTrace();
        }

        CallServer.getRequestInstance().add(mActivity, mRequest, new HttpListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                MyUtils.log("广告：" + response.get());
                try {
                    JSONObject jsonObject = new JSONObject(response.get());
                    // Only msgcode 1 with at least one ad in "data" opens the ad, and only the
                    // first element is used. Its "time" string is passed through to AdActivity.
                    if (jsonObject.getInt("msgcode") == 1) {
                        JSONArray data = jsonObject.getJSONArray("data");

                        if (data.length() > 0) {
                            toAd = true;
                            JSONObject jsonObject1 = data.getJSONObject(0);
                            String img = jsonObject1.getString("img");
                            String url = jsonObject1.getString("url");
                            String time = jsonObject1.getString("time");

                            startActivity(new Intent(mActivity, AdActivity.class)
                                    .putExtra("img", img)
                                    .putExtra("url", url).putExtra("time", time));

                            finish();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
            }
        }, false);
    }

    /**
     * Called at the start of go(), so the network stack, analytics, sharing and push SDKs are
     * initialised before the ad request or any navigation.
     */
    private void initSDK() {
        MyApplication.initNetwork();
        // 初始化Umeng+
        UMConfigure.init(MyApplication.mApplication, "YOUR_UMENG_APPKEY", "umeng", UMConfigure.DEVICE_TYPE_PHONE, "");

        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");

        UMShareAPI.get(MyApplication.mApplication);

        JPushInterface.init(MyApplication.mApplication);
    }

    private synchronized void next() {
        // When the ad reply has already opened AdActivity, this screen is finishing and must not
        // navigate again.
        if (toAd) {
            return;
        }
        // Cancels pending requests, including the ad request, so a late ad reply cannot open
        // AdActivity after navigation.
        CallServer.getRequestInstance().cancelAll();

        SharedPreferences sp = getSharedPreferences("FIRSTOPEN_KEY_SP2", MODE_PRIVATE);
        String isfist = sp.getString("isfist", "");
        // An empty "isfist" leads to GuideActivity without writing the flag here. Any stored value
        // rewrites "123" and opens MainActivity.
        if (TextUtils.isEmpty(isfist)) {
            startActivity(new Intent(mActivity, GuideActivity.class));
            finish();
        } else {
            sp.edit().putString("isfist", "123").commit();
            startActivity(new Intent(mActivity, MainActivity.class));
            finish();
        }
    }
}
