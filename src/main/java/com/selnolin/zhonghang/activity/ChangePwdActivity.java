/*
 * Changes the user's password. On confirm, the old, new and repeat fields are checked in order for
 * emptiness, then the new and repeat values are compared after trimming; the first failure shows a
 * toast and stops. Passing values are posted with the stored user id. The server's msg is toasted
 * and the screen closes only when msgcode is 1.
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

public class ChangePwdActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_old_password;
    private EditText et_new_password;
    private EditText et_fill_password;
    
    @Override
    public void onCreateThisActivity() {
        // Inflated manually so the same root view can be given to KeyboardUtil.
        View view = View.inflate(mActivity, R.layout.activity_change_pwd, null);
        setContentView(view);
        setTitlePadding();
        setTitleText("更改密码/Change password");
        // KeyboardUtil is only set up on API 23 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            new KeyboardUtil(this, view);
        }
    }

    @Override
    public void initViews() {
        TextView tv_commit = (TextView) findViewById(R.id.tv_commit);
        tv_commit.setText("确定/Confirm & Save");
        tv_commit.setOnClickListener(this);
        
        et_old_password = (EditText) findViewById(R.id.et_old_password);
        et_new_password = (EditText) findViewById(R.id.et_new_password);
        et_fill_password = (EditText) findViewById(R.id.et_fill_password);
    }

    @Override
    public void initData() {
        
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_commit:
                if (AtyUtils.isTextEmpty(et_old_password)) {
                    MyUtils.showToast(mActivity, "请输入旧密码");
                    return;
                }
                if (AtyUtils.isTextEmpty(et_new_password)) {
                    MyUtils.showToast(mActivity, "请输入新密码");
                    return;
                }
                if (AtyUtils.isTextEmpty(et_fill_password)) {
                    MyUtils.showToast(mActivity, "请确认密码");
                    return;
                }
                // Both values are trimmed before comparing, so "abc " and "abc" match, and "abc"
                // is what gets sent.
                if (!et_new_password.getText().toString().trim().equals(et_fill_password.getText().toString().trim())) {
                    MyUtils.showToast(mActivity, "密码输入不一致");
                    return;
                }
                commit();
                break;
        }
    }


    private void commit() {
        // 修改密码
        Request<String> request = NoHttp.createStringRequest(Api.IP, RequestMethod.POST);
        try {
            request.add("action", Api.ModifyPwd)
                   .add("UserId", SpUtils.getString(mActivity, "user_id", ""))
                   .add("OldPwd", et_old_password.getText().toString().trim())
                   .add("NewPwd", et_new_password.getText().toString().trim())
                   .add("AgreePwd", et_fill_password.getText().toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                MyUtils.log("返回的:" + response.responseCode() + "\n数据：：" + response.get());
                try {
                    JSONObject obj = new JSONObject(response.get());
                    // The message is shown before the code is checked, so it appears for both
                    // success and failure.
                    MyUtils.showToast(mActivity, obj.optString("msg"));
                    // A missing msgcode throws JSONException, which is caught, so the screen stays
                    // open.
                    if (obj.getInt("msgcode") == 1) {
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            
            @Override
            public void onFailed(int what, Response<String> response) {
                // Network failures log the exception and show the generic network error string.
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, getResources().getString(R.string.neterror));
            }
        }, true);
    }

}
