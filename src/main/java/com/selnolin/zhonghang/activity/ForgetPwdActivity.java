/*
 * Resets a forgotten password in two server calls that share the area-code field. Tapping get-code
 * checks the phone and area code, saves the typed number in phone and posts it to request a
 * verification code. A reply with msgcode 1 stores the returned code and starts the 60-second
 * timer on the get-code button. Tapping confirm requires the phone, the area code, a previously
 * received code, the typed code and a new password. It then posts them and closes the screen on
 * msgcode 1.
 */
package com.selnolin.zhonghang.activity;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selnolin.zhonghang.R;
import com.selnolin.zhonghang.encode.DesUtils;
import com.selnolin.zhonghang.framework.BaseActivity;
import com.selnolin.zhonghang.http.CallServer;
import com.selnolin.zhonghang.http.HttpListener;
import com.selnolin.zhonghang.net.Api;
import com.selnolin.zhonghang.utils.AtyUtils;
import com.selnolin.zhonghang.utils.KeyboardUtil;
import com.selnolin.zhonghang.utils.MyUtils;
import com.selnolin.zhonghang.utils.TimeCount;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_fill_verify_code;
    private EditText et_fill_phone;
    private TextView tv_getcode;
    private EditText et_fill_password;
    private EditText et_qu_mobile;

    @Override
    public void onCreateThisActivity() {
        View view = View.inflate(mActivity, R.layout.activity_foget_pwd, null);
        setContentView(view);
        setTitlePadding();
        setTitleText("忘记密码/Forget password");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            new KeyboardUtil(this, view);
        }
    }

    @Override
    public void initViews() {
        TextView commitView = (TextView) findViewById(R.id.tv_commit);
        commitView.setText("确定/Confirm & Save");
        commitView.setOnClickListener(this);

        et_fill_phone = ((EditText) findViewById(R.id.et_fill_phone));
        et_fill_verify_code = ((EditText) findViewById(R.id.et_fill_verify_code));
        tv_getcode = ((TextView) findViewById(R.id.tv_getcode));
        et_fill_password = ((EditText) findViewById(R.id.et_fill_password));
        et_qu_mobile = ((EditText) findViewById(R.id.et_qu_mobile));
        tv_getcode.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The timer is given tv_getcode, a 60000 ms total and a 1000 ms interval, i.e. 60
        // one-second ticks. It must be built after initViews has looked up tv_getcode, or it would
        // receive null.
        timer= new TimeCount(mActivity,60000L,1000L,tv_getcode,false);
    }


    public void getCode() {
        final Request<String> request = NoHttp.createStringRequest(Api.IP, RequestMethod.POST);
        Date nowDate = new Date();
        String timestamp = nowDate.getTime() + "";
        DesUtils.DESIV = DesUtils.getiv(timestamp);
        DesUtils.encode(DesUtils.getkey(timestamp), getIntent().getStringExtra("phone"));
        String qu_mobile = et_qu_mobile.getText().toString().trim();
        // "852" becomes "+852", so UserPhone is sent as "+852-" followed by the number that
        // onClick saved in phone just before this call.
        final String areaCode = qu_mobile.startsWith("+") ? qu_mobile : "+" + qu_mobile;

        try {
            request.add("action", Api.get_phonecode_new)
                    .add("UserPhone", areaCode + "-" + phone)
                    .add("type", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }

        CallServer.getRequestInstance().add(mActivity, request, new HttpListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                MyUtils.log("W_Set 返回的:" + response.responseCode() + "\n数据：：" + response.get());
                try {
                    JSONObject object = new JSONObject(response.get());
                    MyUtils.showToast(mActivity, object.optString("msg"));

                    // Only msgcode 1 stores vilidCode and starts the countdown. Any other code
                    // leaves code unchanged, so confirm keeps asking for a code until one arrives.
                    if (object.getInt("msgcode") == 1) {
                        code = object.getJSONObject("data").optString("vilidCode");
                        timer.start();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, getResources().getString(R.string.neterror));
            }
        }, true);
    }

    /**
     * phone holds the number typed when a code was last requested. forget() rereads the field, so
     * the submitted number can differ from it.
     */
    TimeCount timer;
    private String phone;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_getcode:
                // The number is read before validation, so phone is updated even when the
                // area-code check then fails.
                phone = et_fill_phone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    MyUtils.showToast(mActivity, "请输入手机号/Please enter your cell mobile number");
                    return;
                }else if (AtyUtils.isTextEmpty(et_qu_mobile)) {
                    MyUtils.showToast(mActivity,"请输入国家区号/Please enter your area code.");
                    return;
                }

                getCode();
                break;
            case R.id.tv_commit:
                if (AtyUtils.isTextEmpty(et_fill_phone)) {
                    MyUtils.showToast(mActivity, "请输入您的手机号/Please enter your cell mobile number");
                    return;
                } else if (AtyUtils.isTextEmpty(et_qu_mobile)) {
                    MyUtils.showToast(mActivity,"请输入国家区号/Please enter your area code.");
                    return;
                } else if (TextUtils.isEmpty(code)) {
                    MyUtils.showToast(mActivity, "请获取手机验证码/Please get the verify-code");
                    return;
                } else if (AtyUtils.isTextEmpty(et_fill_verify_code)) {
                    MyUtils.showToast(mActivity, "请输入验证码/Please enter the verify-code");
                    return;
                } else if (AtyUtils.isTextEmpty(et_fill_password)) {
                    MyUtils.showToast(mActivity, "请输入您的密码/Please enter the password");
                    return;
                }

                forget();

                break;
        }
    }

    private void forget() {
        final Request<String> request = NoHttp.createStringRequest(Api.IP, RequestMethod.POST);
        String qu_mobile = et_qu_mobile.getText().toString().trim();
        final String areaCode = qu_mobile.startsWith("+") ? qu_mobile : "+" + qu_mobile;

        try {
            // UserPhone is rebuilt from the current fields, e.g. area "1" and phone "5550100" give
            // "+1-5550100". The new password is trimmed, so leading and trailing spaces are
            // dropped.
            request.add("action", Api.updatePwd)
                    .add("UserPhone", areaCode + "-" + et_fill_phone.getText().toString().trim())
                    .add("Code", et_fill_verify_code.getText().toString().trim())
                    .add("NewPwd", et_fill_password.getText().toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }

        CallServer.getRequestInstance().add(mActivity, request, new HttpListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                MyUtils.log("W_Set 返回的:" + response.responseCode() + "\n数据：：" + response.get());
                try {
                    // msg is toasted for every parsable reply and msgcode 1 finishes the activity.
                    // Other codes keep the form for a retry, and a malformed body only prints its
                    // JSONException.
                    JSONObject object = new JSONObject(response.get());
                    MyUtils.showToast(mActivity, object.optString("msg"));

                    if (object.getInt("msgcode") == 1) {
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                // A network failure starts no timer and changes no field.
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, getResources().getString(R.string.neterror));
            }
        }, true);
    }

    /**
     * The server's vilidCode from data. It stays null until the first successful get-code reply.
     */
    private String code;
}
