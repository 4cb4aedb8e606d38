/*
 * Collects a personal feedback form and posts it to the server. The base activity's hooks inflate
 * the layout, find the six input fields and read the "id" extra. A tap on the submit button checks
 * the fields in a fixed order and shows a toast for the first empty one. Only when all six have
 * text does commit build a POST from the stored user id, that extra and the trimmed field values.
 * The server's "msg" is always toasted, and the screen closes only when "msgcode" is 1.
 */
package com.selnolin.zhonghang.activity;

import android.os.Build;
import android.view.View;
import android.widget.EditText;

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

//个人反馈
public class SingleFeedBackActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Six form inputs; et_qu_mobile holds the country area code, which commit joins with
     * et_fill_mobile into the single Phone parameter.
     */
    private EditText et_fill_name, et_fill_mobile, et_fill_email, et_fill_company, et_fill_leave_message, et_qu_mobile;
    /**
     * Read from the "id" extra in initData and sent unchanged as the ExId parameter.
     */
    private String id_2;

    @Override
    public void onCreateThisActivity() {
        View view = View.inflate(mActivity, R.layout.activity_single_feedback, null);
        setContentView(view);
        setTitlePadding();
        setTitleText("个人反馈/Message");

        // The KeyboardUtil helper is created only on Android 6.0 (API 23) and later; older devices
        // get no helper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            new KeyboardUtil(this, view);
        }
    }

    @Override
    public void initViews() {
        et_fill_name = (EditText) findViewById(R.id.et_fill_name);
        et_fill_mobile = (EditText) findViewById(R.id.et_fill_mobile);
        et_fill_email = (EditText) findViewById(R.id.et_fill_email);
        et_fill_company = (EditText) findViewById(R.id.et_fill_company);
        et_fill_leave_message = (EditText) findViewById(R.id.et_fill_leave_message);
        et_qu_mobile = (EditText) findViewById(R.id.et_qu_mobile);
        findViewById(R.id.tv_commit).setOnClickListener(this);
    }

    @Override
    public void initData() {
        id_2 = getIntent().getStringExtra("id");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_commit:
                // Checks run in the order name, company, mobile, area code, email, message, each
                // using AtyUtils.isTextEmpty. Only the first empty field gets a toast before
                // returning, so commit runs only when all six pass.
                if (AtyUtils.isTextEmpty(et_fill_name)){
                    MyUtils.showToast(mActivity, "请输入您的姓名/Please enter your name");
                    return;
                }
                else if (AtyUtils.isTextEmpty(et_fill_company)){
                    MyUtils.showToast(mActivity, "请输入您的企业名称/Please enter your enterprise name");
                    return;
                }else if (AtyUtils.isTextEmpty(et_fill_mobile)) {
                    MyUtils.showToast(mActivity, "请输入您的手机号/Please enter your cell mobile number");
                    return;
                }
                if (AtyUtils.isTextEmpty(et_qu_mobile)){
                    MyUtils.showToast(mActivity, "请输入国家区号/Please enter your area code.");
                    return;
                }
                if (AtyUtils.isTextEmpty(et_fill_email)){
                    MyUtils.showToast(mActivity, "请输入您的邮箱/Please enter your E-mail");
                    return;
                }
                if (AtyUtils.isTextEmpty(et_fill_leave_message)){
                    MyUtils.showToast(mActivity, "请输入您的留言内容/Please enter the message");
                    return;
                }
                commit();
                break;
        }
    }

    private void commit() {
        Request<String> mRequest = NoHttp.createStringRequest(Api.IP, RequestMethod.POST);
        String quNum = et_qu_mobile.getText().toString().trim();
        // The area code is normalised to start with "+": "44" becomes "+44", while "+44" is left
        // alone. With mobile "12345", Phone is then sent as "+44-12345".
        if (!quNum.startsWith("+")){
            quNum = "+"+quNum;
        }
        // If adding a parameter throws, the stack trace is printed and the request below is still
        // sent.
        try {
            mRequest.add("action", Api.submitBack)
                    .add("UserId", SpUtils.getString(mActivity, "user_id", ""))
                    .add("ExId", id_2)
                    .add("UserName", et_fill_name.getText().toString().trim())
                    .add("Phone", quNum+"-"+et_fill_mobile.getText().toString().trim())
                    .add("Email", et_fill_email.getText().toString().trim())
                    .add("Company", et_fill_company.getText().toString().trim())
                    .add("Message", et_fill_leave_message.getText().toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }

        CallServer.getRequestInstance().add(mActivity, mRequest, new HttpListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                MyUtils.log( "返回的:" + response.responseCode() + "\n数据：：" + response.get());
                try {
                    // The reply must be a JSON object. A parse error, or a missing "msgcode" that
                    // makes getInt throw, goes to the catch and leaves the screen open.
                    JSONObject json = new JSONObject(response.get());
                    // The message is shown before the code is checked, so server-side rejection
                    // messages reach the user too while the form stays open.
                    MyUtils.showToast(mActivity, json.optString("msg"));
                    if (json.getInt("msgcode") == 1){
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                // On network failure the reply is logged, a generic network-error string is shown,
                // and the typed form is kept so the user can resubmit.
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, getResources().getString(R.string.neterror));
            }
        }, true);
    }
}
