/*
 * Hosts the login and sign-up screens as two tabs and runs third-party sign-in, turning the
 * returned identity into a login request to the app's own server. plogin sets loginFlag to 0 for
 * the LISessionManager path or 1 for the UMShareAPI WEIXIN path. That shared flag later decides
 * how onActivityResult forwards results, which profile keys are read, and which request fields
 * thirdLogin fills. Both paths end in thirdLogin, which posts the user's id, name and picture. A
 * reply whose msgcode is 1 stores the profile in SharedPreferences, sets the in-memory user id and
 * push alias, and closes the activity.
 */
package com.selnolin.zhonghang.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.android.material.tabs.TabLayout;
import com.selnolin.zhonghang.R;
import com.selnolin.zhonghang.application.MyApplication;
import com.selnolin.zhonghang.fragment.LoginFragment;
import com.selnolin.zhonghang.fragment.RegisterFragment;
import com.selnolin.zhonghang.framework.BaseActivity;
import com.selnolin.zhonghang.framework.BaseFragment;
import com.selnolin.zhonghang.http.CallServer;
import com.selnolin.zhonghang.http.HttpListener;
import com.selnolin.zhonghang.net.Api;
import com.selnolin.zhonghang.utils.KeyboardUtil;
import com.selnolin.zhonghang.utils.MyUtils;
import com.selnolin.zhonghang.utils.SpUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.linkin.APIHelper;
import com.umeng.socialize.linkin.LISessionManager;
import com.umeng.socialize.linkin.errors.LIApiError;
import com.umeng.socialize.linkin.errors.LIAuthError;
import com.umeng.socialize.linkin.listeners.ApiListener;
import com.umeng.socialize.linkin.listeners.ApiResponse;
import com.umeng.socialize.linkin.listeners.AuthListener;
import com.umeng.socialize.linkin.utils.Scope;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    /**
     * Tab titles. Their count is what the pager adapter reports as the page count, so this list
     * must have the same length and order as fragmentList.
     */
    private List<String> listTitle = new ArrayList<>();
    /**
     * Pages for the pager, indexed by position: 0 is LoginFragment and 1 is RegisterFragment,
     * matching listTitle.
     */
    public List<BaseFragment> fragmentList = new ArrayList<>();
    private UMShareAPI mShareAPI;
    /**
     * Which sign-in path is active: -1 before any plogin call, 0 for LISessionManager, 1 for
     * WEIXIN through UMShareAPI. The callbacks, thirdLogin and onActivityResult all read it, so it
     * must be set before the external flow starts.
     */
    private int loginFlag = -1;

    @Override
    public void onCreateThisActivity() {
        final View mainView = getWindow().getDecorView();

        // Lets the layout extend under the status bar with stable insets. Together with the
        // transparent status bar colour, the login layout shows through the status bar.
        mainView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        View view = View.inflate(mActivity, R.layout.activity_login, null);
        setContentView(view);

        // KeyboardUtil is built only on API 23 and above, and the instance is not kept in a field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            new KeyboardUtil(this, view);
        }
    }

    @Override
    public void initViews() {
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);

        // Titles and fragments are added in the same order, so each position pairs a title with
        // its page.
        listTitle.add("登录 / Login");
        listTitle.add("注册 / Sign-Up");

        fragmentList.add(new LoginFragment());
        fragmentList.add(new RegisterFragment());

        ViewPager pager = (ViewPager) findViewById(R.id.vp_content);
        // Once linked below, the tab layout takes its tab labels from this adapter's getPageTitle.
        pager.setAdapter(new LoginPagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(pager);
    }

    @Override
    public boolean isDark() {
        return false;
    }

    @Override
    public void initData() {
        // mShareAPI is assigned only here, so plogin(1) and the profile lookups in authListener
        // need initData to have run first.
        mShareAPI = UMShareAPI.get(this);
    }

    class LoginPagerAdapter extends FragmentPagerAdapter {
        public LoginPagerAdapter(FragmentManager fm) {
            // BEHAVIOR_SET_USER_VISIBLE_HINT keeps the behaviour in which fragments learn of their
            // visibility through setUserVisibleHint.
            super(fm, FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return listTitle.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return listTitle.get(position);
        }
    }

    //第三方登录
    public void plogin(int type) {
        // A type other than 0 or 1 leaves loginFlag unchanged and starts no flow.
        if (type == 0) {
            loginFlag = 0;
            // Requests the basic-profile and share scopes. On success the profile is fetched
            // directly with APIHelper rather than through UMShareAPI.
            LISessionManager.getInstance(mActivity).init(mActivity,
                    Scope.build(Scope.R_BASICPROFILE, Scope.W_SHARE), new AuthListener() {
                        @Override
                        public void onAuthSuccess() {
                            final APIHelper apiHelper = APIHelper.getInstance(getApplicationContext());
                            final JSONObject jsonObject = new JSONObject();

                            apiHelper.postRequest(getApplicationContext(), "https://api.linkedin.com/v2/me", jsonObject, new ApiListener() {
                                @Override
                                public void onApiSuccess(ApiResponse apiResponse) {
                                    MyUtils.showToast(mActivity, "授权成功！Success!");
                                    MyUtils.log("apiResponse" + apiResponse.toString());
                                    JSONObject me = apiResponse.getResponseDataAsJson();
                                    // Builds the id, name, picture array that thirdLogin expects.
                                    // optString gives empty strings for missing keys, and the two
                                    // name parts are joined and then trimmed, so "Ann" with an
                                    // empty last name gives "Ann". The picture is always empty on
                                    // this path.
                                    thirdLogin(new String[]{me.optString("id"),
                                            (me.optString("localizedFirstName") + " " + me.optString("localizedLastName")).trim(), ""});
                                }

                                @Override
                                public void onApiError(LIApiError error) {
                                    MyUtils.log(" Error making GET request!");
                                    MyUtils.showToast(mActivity, "无法获取个人信息资料！");
                                }
                            });
                        }

                        @Override
                        public void onAuthError(LIAuthError error) {
                            MyUtils.showToast(mActivity, "授权失败！Error!");
                        }
                    });
        } else if (type == 1) {
            MyUtils.log("微信登录");
            loginFlag = 1;
            // The outcome of the WEIXIN authorization arrives in authListener.
            mShareAPI.doOauthVerify(mActivity, SHARE_MEDIA.WEIXIN, authListener);
        }
    }

    private UMAuthListener authListener = new UMAuthListener() {
        /**
         * @desc 授权开始的回调
         * @param platform 平台名称
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        /**
         * @desc 授权成功的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         * @param data 用户资料返回
         */
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            MyUtils.log("返回的数据：" + data.keySet());
            // After authorization, loginFlag chooses which platform's profile to fetch, and the
            // result goes to umAuthListener. With loginFlag -1, nothing is requested.
            if(loginFlag == 0) {
                mShareAPI.getPlatformInfo(mActivity, SHARE_MEDIA.LINKEDIN, umAuthListener);
            }
            if(loginFlag == 1){
                mShareAPI.getPlatformInfo(mActivity,SHARE_MEDIA.WEIXIN,umAuthListener);
            }
        }

        /**
         * @desc 授权失败的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // The throwable's message is appended to the failure text.
            showMessage("授权失败" + t.getMessage());
        }

        /**
         * @desc 授权取消的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         */
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            showMessage("取消授权");
        }
    };

    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            if(loginFlag == 0){
                MyUtils.log("领英：：");
                for (String key : data.keySet()) {
                    MyUtils.log(key);
                }
                // Index 0 is the platform user id, 1 the display name and 2 the picture URL.
                // thirdLogin reads them in this order.
                String[] userInfo = {data.get("uid"), data.get("screen_name"),data.get("profile_image_url")};
                Logger.d(userInfo);
                thirdLogin(userInfo);
            }
            if(loginFlag == 1){
                Logger.e(data.keySet().toString());
                Set<String> keys = data.keySet();
                MyUtils.log("返回的数据：" + keys);
                for (String key : keys) {
                    MyUtils.log(key);
                }
                // For WEIXIN the id comes from the openid key rather than uid, and thirdLogin
                // sends it as Wxcode.
                String[] userInfo = {data.get("openid"), data.get("screen_name"),data.get("profile_image_url")};
                Logger.d(userInfo);
                thirdLogin(userInfo);
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // Both error and cancel of the profile lookup show the same message and never reach
            // thirdLogin.
            showMessage("获取信息失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            showMessage("获取信息失败");
        }
    };

    public void thirdLogin(String[] userInfo) {
        Request<String> request = NoHttp.createStringRequest(Api.IP, RequestMethod.POST);
        try {
            // Worked case: loginFlag 1 with userInfo {openid, name, url} sends LoginType "1",
            // Wxcode openid and an empty Ly. Any loginFlag other than 0 takes this branch.
            // loginFlag 0 sends LoginType "2", an empty Wxcode and the id as Ly. Phone and
            // password go empty for third-party login.
            request.add("action", Api.login_new)
                    .add("UserPhone", "")
                    .add("PassWord", "")
                    .add("LoginType", loginFlag==0?"2":"1")
                    .add("Wxcode", loginFlag==0?"":userInfo[0])
                    .add("Ly",loginFlag==0?userInfo[0]:"")
                    .add("NickName", userInfo[1])
                    .add("image", userInfo[2]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MyUtils.log(request);

        // The server reply arrives through the HttpListener callbacks below.
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                MyUtils.log("W_Set 返回的:" + response.responseCode() + "\n数据：：" + response.get());

                try {
                    // The reply's msg is shown whatever its code, and only msgcode 1 counts as
                    // success. A missing msgcode or data throws JSONException, which is caught and
                    // logged, and the activity stays open.
                    JSONObject obj = new JSONObject(response.get());
                    MyUtils.showToast(mActivity, obj.optString("msg"));

                    if (obj.getInt("msgcode") == 1) {
                        JSONObject item = obj.getJSONObject("data");
                        SharedPreferences sp = SpUtils.getDefaultSharedPreferences(mActivity);

                        // The same Id is held in MyApplication.uId and also persisted as user_id
                        // below.
                        MyApplication.uId = item.optString("Id");

                        // commit writes synchronously, so the profile is stored before finish
                        // closes the activity. AUTH_TYPE uses the same mapping as LoginType: "2"
                        // for loginFlag 0, otherwise "1".
                        sp.edit()
                                .putString("user_id", item.optString("Id"))
                                .putString("mobile", item.optString("Phone"))
                                .putString("Name", item.optString("Name"))
                                .putString("Company", item.optString("Company"))
                                .putString("Position", item.optString("Position"))
                                .putString("Email", item.optString("Email"))
                                .putString("Picture", item.optString("Picture"))
                                .putString("AUTH_TYPE", loginFlag == 0 ? "2" : "1")
                                .putString("Status", item.optString("Status"))
                                .commit();

                        Set<String> set = new HashSet<>();
                        set.add(MyApplication.uId);
                        // Registers the user id as the push alias and also as the only tag. The
                        // result callback ignores the outcome.
                        JPushInterface.setAliasAndTags(mActivity, MyApplication.uId, set, new TagAliasCallback() {
                            @Override
                            public void gotResult(int i, String s, Set<String> set) {
                            }
                        });

                        // Only a successful login closes the screen. Any other msgcode keeps the
                        // user on the tabs.
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                // Logs the response code and exception, then shows the neterror string resource.
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, getResources().getString(R.string.neterror));
            }
        }, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MyUtils.log("返回值：：：：：：：：：：：：：：：：：：：：：：：：：：：++++++");
        // Results go to LISessionManager only for loginFlag 0. For 1 and for the initial -1 they
        // are passed to UMShareAPI.
        if (loginFlag == 0) {
            LISessionManager.getInstance(getApplicationContext()).onActivityResult(requestCode, resultCode, data);
        } else {
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        }
    }

}
