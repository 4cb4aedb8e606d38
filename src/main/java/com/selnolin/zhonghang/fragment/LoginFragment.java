/*
 * Runs the login screen inside LoginActivity: it wires the protocol links, the agreement checkbox,
 * forgot-password, submit and two third-party login buttons to one click handler. Submit checks
 * phone, area code, password and agreement in that order, then posts a phone and password login
 * through CallServer. When the reply has msgcode 1, it stores the returned profile in the default
 * SharedPreferences, sets MyApplication.uId, posts MessageEvent(11), registers a JPush alias and
 * tag with the user id, and finishes the host activity. isAgree is the only state carried between
 * clicks and submit.
 */
package com.selnolin.zhonghang.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.selnolin.zhonghang.R;
import com.selnolin.zhonghang.activity.ForgetPwdActivity;
import com.selnolin.zhonghang.activity.LoginActivity;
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
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends BaseFragment implements View.OnClickListener {
    private EditText et_fill_phone, et_fill_pwd, et_qu_mobile;
    /**
     * Starts false and flips on each tap of iv_protocol, so submit passes only after an odd number
     * of taps.
     */
    private boolean isAgree; //是否同意
    private ImageView iv_protocol;

    @Override
    public View onCreateThisFragment(LayoutInflater inflater,
                                     ViewGroup container) {
        // Inflated with no parent, so layout attributes on the layout's root are not applied from
        // a parent here.
        return View.inflate(context, R.layout.fragment_login, null);
    }

    @Override
    public void initViews(View rootView) {
        rootView.findViewById(R.id.tv_forget_pwd).setOnClickListener(this);

        et_fill_phone = (EditText) rootView.findViewById(R.id.et_fill_phone);
        et_fill_pwd = (EditText) rootView.findViewById(R.id.et_fill_pwd);
        et_qu_mobile = (EditText) rootView.findViewById(R.id.et_qu_mobile);
        iv_protocol = (ImageView) rootView.findViewById(R.id.iv_protocol);
        iv_protocol.setOnClickListener(this);

        rootView.findViewById(R.id.tv_register_protocol).setOnClickListener(this);
        rootView.findViewById(R.id.tv_hidden_protocol).setOnClickListener(this);
        rootView.findViewById(R.id.tv_commit).setOnClickListener(this);
        rootView.findViewById(R.id.ll_wx).setOnClickListener(this);
        rootView.findViewById(R.id.ll_ly).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The cast runs on every click, including ones that never use la, so any click fails with
        // ClassCastException if the host is not a LoginActivity.
        LoginActivity la = (LoginActivity) context;
        int id = view.getId();
        if (id == R.id.tv_register_protocol) {
            // Both protocol links open the same activity and differ only in the title and type
            // extras, "0" here and "2" for the privacy policy.
            startActivity(new Intent(context, RegisterProtocolActivity.class)
                    .putExtra("title", "用户协议/User protocol")
                    .putExtra("type", "0"));

        } else if (id == R.id.tv_hidden_protocol) {
            startActivity(new Intent(context, RegisterProtocolActivity.class)
                    .putExtra("title", "隐私政策/Privacy policy")
                    .putExtra("type", "2"));

        } else if (id == R.id.iv_protocol) {
            isAgree = !isAgree;
            // The image is swapped after the toggle, so it always shows the new value of isAgree.
            iv_protocol.setImageResource(isAgree ? R.drawable.check : R.drawable.nocheck);

        } else if (id == R.id.tv_forget_pwd) {
            startActivity(new Intent(context, ForgetPwdActivity.class));
        } else if (id == R.id.tv_commit) {
            //登陆
            if (AtyUtils.isTextEmpty(et_fill_phone)) {
                MyUtils.showToast(context, "请输入您的手机号/Please enter your cell mobile number.");
                return;
            }

            if (AtyUtils.isTextEmpty(et_qu_mobile)) {
                MyUtils.showToast(context, "请输入国家区号/Please enter your area code.");
                return;
            }

            if (AtyUtils.isTextEmpty(et_fill_pwd)) {
                MyUtils.showToast(context, "请输入密码/Please enter your password.");
                return;
            }

            if (!isAgree) {
                MyUtils.showToast(context, "请先同意《用户协议》和《隐私政策》/Please agree the PROTOCOL first.");
                return;
            }
            login();

        } else if (id == R.id.ll_wx) {
            // The two third-party buttons skip field validation and the agreement check and hand
            // off to the activity, passing 1 for ll_wx and 0 for ll_ly.
            la.plogin(1);
        } else if (id == R.id.ll_ly) {
            la.plogin(0);
        }

    }

    @Override
    public void initData() {

    }

    private void login() {
        Request<String> mRequest = NoHttp.createStringRequest(Api.IP, RequestMethod.POST);
        String areaCode = et_qu_mobile.getText().toString().trim();
        // A missing plus sign is added, so "86" becomes "+86" while "+86" stays as is, and with
        // phone "12345" UserPhone becomes "+86-12345".
        if (!areaCode.startsWith("+")) areaCode = "+" + areaCode;


        try {
            // LoginType "0" and an empty Wxcode are sent with every password login.
            mRequest.add("action", Api.login_new)
                    .add("UserPhone", areaCode + "-" + et_fill_phone.getText().toString().trim())
                    .add("PassWord", et_fill_pwd.getText().toString().trim())
                    .add("LoginType", "0")
                    .add("Wxcode", "");

            MyUtils.log(mRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }

        CallServer.getRequestInstance().add(context, mRequest, new HttpListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                MyUtils.log("W_Set 返回的:" + response.responseCode() + "\n" + "数据：：" + response.get());
                try {
                    JSONObject object = new JSONObject(response.get());
                    // The server's msg is shown before msgcode is checked, so it appears on both
                    // success and rejection.
                    MyUtils.showToast(context, object.optString("msg"));

                    // Only msgcode 1 counts as success, and any other value leaves the screen
                    // open. A missing msgcode makes getInt throw, which is caught below.
                    if (object.getInt("msgcode") == 1) {
                        JSONObject data = object.getJSONObject("data");

                        SharedPreferences sp = SpUtils.getDefaultSharedPreferences(context);
                        // The id is kept in memory and also saved under "user_id", the key
                        // MeetingDetailFragment reads to tell whether someone is logged in.
                        MyApplication.uId = data.optString("Id");
                        // commit writes synchronously, so the profile is stored before the event
                        // is posted and the activity closes.
                        sp.edit()
                                .putString("user_id", data.optString("Id"))
                                .putString("mobile", data.optString("Phone"))
                                .putString("Name", data.optString("Name"))
                                .putString("Company", data.optString("Company"))
                                .putString("Position", data.optString("Position"))
                                .putString("Email", data.optString("Email"))
                                .putString("Picture", data.optString("Picture"))
                                .putString("Status", data.optString("Status"))
                                .commit();
                        // The event is posted after the commit, so subscribers that read these
                        // preferences get the new profile.
                        EventBus.getDefault().post(new MessageEvent(11));

                        // The tag set holds only the user id, which matches the alias set next,
                        // and both calls use sequence 0.
                        Set<String> tags = new HashSet<String>();
                        tags.add(MyApplication.uId);
                        JPushInterface.setAlias(context, 0, MyApplication.uId);
                        JPushInterface.setTags(context, 0, tags);

                        // This finishes the host activity, not just this fragment.
                        context.finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n" + "数据：：" + response.getException().toString());
                // A network failure shows the generic neterror string, while the failure detail
                // goes only to the log.
                MyUtils.showToast(context, getResources().getString(R.string.neterror));
            }
        }, true);
    }

}
