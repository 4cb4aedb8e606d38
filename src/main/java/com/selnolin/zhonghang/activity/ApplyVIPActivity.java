/*
 * Collects a VIP application form (name, area code, mobile, email, company, position), prefills it
 * from values kept in SpUtils, and posts it to the server. initData splits the stored mobile into
 * area code and number. onClick checks the required fields one by one, and apply builds the
 * request and closes the screen when the server reports success. The server's message is shown
 * whatever msgcode it returns.
 */
package com.selnolin.zhonghang.activity;

import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selnolin.zhonghang.R;
import com.selnolin.zhonghang.framework.BaseActivity;
import com.selnolin.zhonghang.http.CallServer;
import com.selnolin.zhonghang.http.HttpListener;
import com.selnolin.zhonghang.net.Api;
import com.selnolin.zhonghang.utils.AtyUtils;
import com.selnolin.zhonghang.utils.KeyboardUtil;
import com.selnolin.zhonghang.utils.MyUtils;
import com.selnolin.zhonghang.utils.SpUtils;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请VIP
 */

public class ApplyVIPActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_fill_name;
    private EditText et_qu_mobile;
    private EditText et_fill_mobile;
    private EditText et_fill_email;
    private EditText et_fill_company;
    private EditText et_fill_position;
    private TextView et_type;

    @Override
    public void onCreateThisActivity() {
        // The layout is inflated into a view first so that the same root can be handed to
        // KeyboardUtil below.
        View v = View.inflate(mActivity, R.layout.activity_apply_vip, null);
        setContentView(v);
        setTitlePadding();

        setTitleText("申请开通VIP/VIP Service");

        //把所有输入框放到屏幕可见位置
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            new KeyboardUtil(this, v);
        }
    }

    @Override
    public void initViews() {
        et_fill_name = (EditText) findViewById(R.id.et_fill_name);
        et_qu_mobile = (EditText) findViewById(R.id.et_qu_mobile);
        et_fill_mobile = (EditText) findViewById(R.id.et_fill_mobile);
        et_fill_email = (EditText) findViewById(R.id.et_fill_email);
        et_fill_company = (EditText) findViewById(R.id.et_fill_company);
        et_fill_position = (EditText) findViewById(R.id.et_fill_position);

        TextView tv_commit = (TextView) findViewById(R.id.tv_commit);
        tv_commit.setText("确定/Confirm & Save");
        tv_commit.setOnClickListener(this);
    }

    @Override
    public void initData() {
        et_fill_name.setText(SpUtils.getString(mActivity, "Name", ""));
        String str = SpUtils.getString(mActivity, "mobile", "");
        // The stored mobile is expected as "areaCode-number": "+86-13800000000" splits into "+86"
        // and "13800000000". With no dash the whole string goes into the number field, and with
        // any count other than two only the first segment is used. An empty stored value gives one
        // empty part, which leaves the field empty.
        String[] parts = str.split("-");
        if (parts.length == 2) {
            et_qu_mobile.setText(parts[0]);
            et_fill_mobile.setText(parts[1]);
        } else {
            et_fill_mobile.setText(parts[0]);
        }
        et_fill_email.setText(SpUtils.getString(mActivity, "Email", ""));
        et_fill_company.setText(SpUtils.getString(mActivity, "Company", ""));
        et_fill_position.setText(SpUtils.getString(mActivity, "Position", ""));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_commit:
                // Fields are checked in this order: name, mobile, company, position, email. The
                // first empty one shows its toast and stops the submit. The area code is not
                // required.
                if (AtyUtils.isTextEmpty(et_fill_name)) {
                    MyUtils.showToast(mActivity, "请输入您的姓名/Please enter your name");
                    return;
                }

                if (AtyUtils.isTextEmpty(et_fill_mobile)) {
                    MyUtils.showToast(mActivity, "请输入您的手机号/Please enter your cell mobile number");
                    return;
                }

                if (AtyUtils.isTextEmpty(et_fill_company)) {
                    MyUtils.showToast(mActivity, "请输入您的企业名称/Please enter your company-name");
                    return;
                }

                if (AtyUtils.isTextEmpty(et_fill_position)) {
                    MyUtils.showToast(mActivity, "请输入您的职位//Please enter your position");
                    return;
                }

                if (AtyUtils.isTextEmpty(et_fill_email)) {
                    MyUtils.showToast(mActivity, "请输入您的邮箱/Please enter your e-mail");
                    return;
                }

                apply();

                break;
        }
    }

    /**
     * 申请
     */
    private void apply() {
        // A missing "+" is added, so "86" becomes "+86" and the Phone parameter becomes
        // "+86-13800000000". An empty area code becomes just "+", which gives "+-13800000000".
        String areaCode = et_qu_mobile.getText().toString().trim();
        if (!areaCode.startsWith("+"))
            areaCode = "+" + areaCode;

        Request<String> mRequest = NoHttp.createStringRequest(Api.IP, RequestMethod.POST);
        try {
            mRequest.add("action", Api.applicatinVip)
                    .add("Name", et_fill_name.getText().toString().trim())
                    .add("Phone", areaCode + "-" + et_fill_mobile.getText().toString().trim())
                    .add("Company", et_fill_company.getText().toString().trim())
                    .add("Email", et_fill_email.getText().toString().trim())
                    .add("Position", et_fill_position.getText().toString().trim())
                    .add("UserId", SpUtils.getString(mActivity, "user_id", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }

        CallServer.getRequestInstance().add(mActivity, mRequest, new HttpListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                MyUtils.log("返回的:" + response.responseCode() + "\n数据：："+ response.get());
                try {
                    JSONObject jsonObject = new JSONObject(response.get());
                    // The msg toast appears for both outcomes, and only msgcode 1 also closes the
                    // form. A reply that lacks msg or msgcode throws JSONException, which is only
                    // printed.
                    MyUtils.showToast(mActivity, jsonObject.getString("msg"));

                    if (jsonObject.getInt("msgcode") == 1) {
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：："+ response.getException().toString());
                // On a network failure the form stays open with its input, so the user can submit
                // again.
                MyUtils.showToast(mActivity, getResources().getString(R.string.neterror));
            }
        }, true);
    }

}
