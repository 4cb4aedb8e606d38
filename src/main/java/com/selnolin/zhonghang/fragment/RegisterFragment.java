/*
 * Collects registration details, requests an SMS verification code and submits the registration to
 * the server. BaseFragment inflates the layout through onCreateThisFragment, then calls initViews
 * and initData, so the views and the timer exist before any click arrives. Every click goes
 * through onClick. The get-code button validates the phone and area code, stores them in fields
 * and then calls getCode, which reads them. The commit button validates each field and the
 * agreement toggle before calling register. On success, register saves the returned profile, sets
 * the in-memory user id, posts an EventBus event, registers a push alias and finishes the host
 * activity.
 */
package com.selnolin.zhonghang.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.selnolin.zhonghang.R;
import com.selnolin.zhonghang.activity.RegisterProtocolActivity;
import com.selnolin.zhonghang.application.MyApplication;
import com.selnolin.zhonghang.domain.MessageEvent;
import com.selnolin.zhonghang.framework.BaseFragment;
import com.selnolin.zhonghang.http.CallServer;
import com.selnolin.zhonghang.http.HttpListener;
import com.selnolin.zhonghang.net.Api;
import com.selnolin.zhonghang.utils.AtyUtils;
import com.selnolin.zhonghang.utils.MyUtils;
import com.selnolin.zhonghang.utils.SpUtils;
import com.selnolin.zhonghang.utils.TimeCount;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Assigned in initViews and null before it; register reads these views directly when it builds
     * its request.
     */
    private EditText et_fill_phone, et_fill_verify_code, et_fill_password,
            et_fill_company, et_fill_name, et_fill_email,et_qu_mobile;
    private TextView tv_getcode;
    private ImageView iv_protocol;
    /**
     * Created in initData with 60000, 1000 and the get-code label, and started only after the
     * server confirms that a code was sent.
     */
    TimeCount timer;

    /**
     * phone and areacode are set by the get-code click just before getCode reads them, and
     * areacode always carries a leading "+" by then; code holds the value the server returns.
     */
    private String phone, areacode, code;
    /**
     * Starts false, so commit is refused until the agreement image has been tapped an odd number
     * of times.
     */
    private boolean isAgree;


    @Override
    public View onCreateThisFragment(LayoutInflater inflater, ViewGroup container) {
        // Inflated without a parent, so root layout attributes that depend on a parent are not
        // applied here.
        return View.inflate(context, R.layout.fragment_register, null);
    }

    @Override
    public void initViews(View view) {
        et_fill_company = view.findViewById(R.id.et_fill_company);
        et_fill_name = view.findViewById(R.id.et_fill_name);
        et_fill_phone = view.findViewById(R.id.et_fill_phone);
        et_qu_mobile = view.findViewById(R.id.et_qu_mobile);
        et_fill_verify_code = view.findViewById(R.id.et_fill_verify_code);
        et_fill_password = view.findViewById(R.id.et_fill_password);
        et_fill_email = view.findViewById(R.id.et_fill_email);
        tv_getcode = view.findViewById(R.id.tv_getcode);
        iv_protocol = view.findViewById(R.id.iv_protocol);

        // The protocol links, the submit button, the get-code label and the agreement image all
        // use this fragment as listener, and onClick dispatches on the view id.
        view.findViewById(R.id.tv_register_protocol).setOnClickListener(this);
        view.findViewById(R.id.tv_hidden_protocol).setOnClickListener(this);
        view.findViewById(R.id.tv_commit).setOnClickListener(this);

        tv_getcode.setOnClickListener(this);
        iv_protocol.setOnClickListener(this);
    }

    @Override
    public void initData() {
        timer = new TimeCount(context, 60000, 1000, tv_getcode, false);
    }

    public void getCode() {
        // A POST to Api.IP in which the action parameter picks the server operation. The phone is
        // sent as area code, "-", number; for example "+44" and "12345" give "+44-12345".
        Request<String> request = NoHttp.createStringRequest(Api.IP, RequestMethod.POST);
        try {
            request.add("action", Api.get_phonecode_new);
            request.add("UserPhone", areacode+"-"+phone);
            request.add("type", "0");
        } catch (Exception e) {
            e.printStackTrace();
        }

        CallServer.getRequestInstance().add(context, request, new HttpListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                MyUtils.log("W_Set 返回的:" + response.responseCode() + "\n数据::" + response.get());
                try {
                    // The server's msg is shown whatever the outcome; only a msgcode of 1 counts
                    // as success.
                    JSONObject obj = new JSONObject(response.get());
                    MyUtils.showToast(context, obj.optString("msg"));
                    if (obj.getInt("msgcode") == 1) {
                        // A missing data object makes getJSONObject throw, and the catch below
                        // then skips timer.start.
                        code = obj.getJSONObject("data").optString("vilidCode");

                        timer.start();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                // Any transport failure is logged and shown as the generic network error string.
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据::" + response.getException().toString());
                MyUtils.showToast(context, getResources().getString(R.string.neterror));
            }
        }, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_getcode:
                // A blank or whitespace-only number stops here with a toast, and no request is
                // made.
                phone = et_fill_phone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    MyUtils.showToast(context, "请输入手机号/Please enter your cell phone number.");
                    return;
                }
                areacode = et_qu_mobile.getText().toString().trim();
                if (TextUtils.isEmpty(areacode)) {
                    MyUtils.showToast(context, "请输入国家区号/Please enter your area code.");
                    return;
                }
                // Adds the "+" prefix only when it is absent: "86" becomes "+86" and "+86" stays
                // as it is.
                if (!areacode.startsWith("+"))
                areacode = "+"+areacode;
                getCode();
                break;

            case R.id.iv_protocol:
                // Flips the agreement flag and swaps the icon to match, so the image always shows
                // the current state.
                isAgree = !isAgree;
                iv_protocol.setImageResource(isAgree ? R.drawable.check : R.drawable.nocheck);
                break;

            case R.id.tv_register_protocol:
                // Both protocol links open the same activity and differ only in the title and type
                // extras.
                startActivity(new Intent(context, RegisterProtocolActivity.class)
                        .putExtra("title", "用户协议/User protocol")
                        .putExtra("type", "0"));
                break;

            case R.id.tv_hidden_protocol:
                startActivity(new Intent(context, RegisterProtocolActivity.class)
                        .putExtra("title", "隐私政策/Privacy policy")
                        .putExtra("type", "2"));
                break;

            case R.id.tv_commit:
                // Checks run in the order of the form; the first empty field shows its own toast
                // and stops the submit, and the agreement is checked last.
                if (AtyUtils.isTextEmpty(et_fill_company)) {
                    MyUtils.showToast(context, "请输入您的企业名称/Please enter your enterprise name");
                    return;
                }
                if (AtyUtils.isTextEmpty(et_fill_name)) {
                    MyUtils.showToast(context, "请输入您的姓名/Please enter your name");
                    return;
                }
                if (AtyUtils.isTextEmpty(et_fill_phone)) {
                    MyUtils.showToast(context, "请输入您的手机号/Please enter your cell phone number");
                    return;
                }
                if (AtyUtils.isTextEmpty(et_qu_mobile)) {
                    MyUtils.showToast(context, "请输入国家区号/Please enter your area code.");
                    return;
                }
                if (AtyUtils.isTextEmpty(et_fill_verify_code)) {
                    MyUtils.showToast(context, "请输入验证码./Please enter the verification code.");
                    return;
                }
                if (AtyUtils.isTextEmpty(et_fill_password)) {
                    MyUtils.showToast(context, "请输入您的密码./Please enter your password.");
                    return;
                }
                if (AtyUtils.isTextEmpty(et_fill_email)) {
                    MyUtils.showToast(context, "请输入您的邮箱./Please enter your email.");
                    return;
                }
                if (!isAgree) {
                    MyUtils.showToast(context, "请先同意《用户协议》和《隐私政策》/Please agree the PROTOCOL first.");
                    return;
                }
                register();
                break;
        }
    }

    private void register() {
        // The number is rebuilt from the current text of the fields, not from the phone and
        // areacode fields set by get-code, and gets the same "+" normalization.
        String s = et_qu_mobile.getText().toString().trim();
        if (!s.startsWith("+"))
            s = "+"+s;

        Request<String> request = NoHttp.createStringRequest(Api.IP, RequestMethod.POST);
        try {
            request.add("action", Api.register_new);
            request.add("CompanyName", et_fill_company.getText().toString().trim());
            request.add("UserName", et_fill_name.getText().toString().trim());
            request.add("UserPhone", s+"-"+et_fill_phone.getText().toString().trim());
            request.add("Code", et_fill_verify_code.getText().toString().trim());
            request.add("PassWord", et_fill_password.getText().toString().trim());
            request.add("Umail", et_fill_email.getText().toString().trim());
            request.add("Type", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }

        CallServer.getRequestInstance().add(context, request, new HttpListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                MyUtils.log("W_Set 返回的:" + response.responseCode() + "\n数据::" + response.get());
                try {
                    JSONObject obj = new JSONObject(response.get());
                    MyUtils.showToast(context, obj.optString("msg"));
                    if (obj.getInt("msgcode") == 1) {
                        JSONObject data = obj.getJSONObject("data");
                        // optString yields an empty string for any missing key. commit writes
                        // synchronously, so the values are stored before the activity finishes.
                        SpUtils.getDefaultSharedPreferences(context).edit()
                                .putString("user_id", data.optString("Id"))
                                .putString("mobile", data.optString("Phone"))
                                .putString("Name", data.optString("Name"))
                                .putString("Company", data.optString("Company"))
                                .putString("Position", data.optString("Position"))
                                .putString("Email", data.optString("Email"))
                                .putString("Picture", data.optString("Picture"))
                                .putString("Status", data.optString("Status")).commit();
                        // The static in-memory user id is set to the same Id that was just saved
                        // as user_id.
                        MyApplication.uId = data.optString("Id");

                        // Posted on the default bus so subscribers elsewhere can react to the
                        // completed registration.
                        EventBus.getDefault().post(new MessageEvent(11));

                        // The push alias and the single tag are both the user id.
                        Set<String> set = new HashSet<>();
                        set.add(MyApplication.uId);
                        JPushInterface.setAliasAndTags(context, MyApplication.uId, set, new TagAliasCallback() {
                            @Override
                            public void gotResult(int i, String s, Set<String> set) {

                            }
                        });

                        // Reached only when msgcode is 1; on any other code, or on a parse error,
                        // the form stays open.
                        context.finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据::" + response.getException().toString());
                MyUtils.showToast(context, getResources().getString(R.string.neterror));
            }
        }, true);
    }
}
