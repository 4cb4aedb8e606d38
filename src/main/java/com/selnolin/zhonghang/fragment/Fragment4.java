/*
 * Shows the signed-in user's profile page: avatar, name, phone and VIP badge drawn from shared
 * preferences, plus a grid menu of account actions. The cached values are drawn first by upDateUI.
 * Each onResume then calls getuserInfo, which fetches the user record, writes it back into
 * preferences and redraws. Menu taps and buttons either start activities or POST to Api.IP through
 * CallServer with an "action" parameter, and read JSON replies carrying "msgcode", "msg" and
 * "data". Logging out and closing the account run the same steps: notify the server, wipe
 * preferences, blank MyApplication.uId, switch MainActivity to fragment 0, open the login screen
 * and reset the push alias.
 */
package com.selnolin.zhonghang.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.bumptech.glide.Glide;
import com.selnolin.zhonghang.R;
import com.selnolin.zhonghang.activity.AboutUsActivity;
import com.selnolin.zhonghang.activity.ApplyVIPActivity;
import com.selnolin.zhonghang.activity.ChangePwdActivity;
import com.selnolin.zhonghang.activity.LoginActivity;
import com.selnolin.zhonghang.activity.MainActivity;
import com.selnolin.zhonghang.activity.PersonInfoActivity;
import com.selnolin.zhonghang.activity.RegisterProtocolActivity;
import com.selnolin.zhonghang.adapter.grid.MenuAdapter;
import com.selnolin.zhonghang.application.MyApplication;
import com.selnolin.zhonghang.dialog.DialogCallback;
import com.selnolin.zhonghang.dialog.Sure2Dialog;
import com.selnolin.zhonghang.framework.BaseFragment;
import com.selnolin.zhonghang.http.CallServer;
import com.selnolin.zhonghang.http.HttpListener;
import com.selnolin.zhonghang.net.Api;
import com.selnolin.zhonghang.utils.AtyUtils;
import com.selnolin.zhonghang.utils.MyUtils;
import com.selnolin.zhonghang.utils.SpUtils;
import com.selnolin.zhonghang.utils.verison.VersupdateDialog;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the avatar, the edit-info row, the VIP row (only while not VIP)
 * and the logout button, all dispatched by view id in onClick.
 */
public class Fragment4 extends BaseFragment implements View.OnClickListener{
    private ImageView iv_avater;
    private TextView tv_name;
    private TextView tv_number;
    private ImageView iv_vip_img;
    private TextView iv_vip_text;
    private View ll_apply_vip;
    /**
     * The grid switch in initViews maps positions 0 to 8 to these labels by index, so reordering
     * or inserting entries here without changing the switch sends taps to the wrong action.
     */
    private String[] menuArr = {"个人信息", "联系客服", "关于我们", "清理缓存", "修改密码","版本更新","用户协议","隐私政策", "注销账户"};


    @Override
    public View onCreateThisFragment(LayoutInflater inflater, ViewGroup container) {
        // Inflated with a null parent, so the container argument is ignored and the root's layout
        // params are not resolved against it.
        return View.inflate(context, R.layout.fragment_4, null);
    }

    @Override
    public void initViews(View view) {
        setTitlePadding();

        view.findViewById(R.id.iv_avater).setOnClickListener(this);
        view.findViewById(R.id.ll_edit_userinfo).setOnClickListener(this);
        // Kept as a field because upDateUI attaches or removes this fragment as its click listener
        // depending on the stored VIP status.
        ll_apply_vip = view.findViewById(R.id.ll_apply_vip);

        GridView gv_menu = (GridView) view.findViewById(R.id.gv_menu);
        gv_menu.setAdapter(new MenuAdapter(context, Arrays.asList(menuArr)));
        gv_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        startActivity(new Intent(context, PersonInfoActivity.class));
                        break;
                    case 1:
                        getPhoneNumber();
                        break;
                    case 2:
                        startActivity(new Intent(context, AboutUsActivity.class));
                        break;
                    case 3:
                        clearCache();
                        break;
                    case 4:
                        // SpUtils.Type holds the server's "Type" value saved by getuserInfo; only
                        // "1" may change the password, and any other value (including "" before
                        // the first fetch) gets the third-party-login toast.
                        if (SpUtils.getString(context,SpUtils.Type,"").equals("1")){
                            startActivity(new Intent(context, ChangePwdActivity.class));
                        }else {
                            MyUtils.showToast(context, "第三方登录用户无修改密码/Third party logged in users do not need to modify the password.");
                        }
                        break;
                    case 5:
                        getVersion();
                        break;
                    case 6:
                        // RegisterProtocolActivity picks its content from the "type" extra: "0"
                        // here for the user agreement, "2" below for the privacy policy.
                        startActivity(new Intent(context, RegisterProtocolActivity.class)
                                .putExtra("title","用户协议/User protocol").putExtra("type","0"));
                        break;
                    case 7:
                        startActivity(new Intent(context, RegisterProtocolActivity.class)
                                .putExtra("title","隐私政策/Privacy policy").putExtra("type","2"));
                        break;
                    case 8:
                        AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.AppCompatAlertDialogStyle);
                        builder.setTitle("提示/Reminder");
                        builder.setMessage("您确定注销账户？/Do you decide to close account?");
                        // logout builds its request at once from MyApplication.uId and the stored
                        // "Name", so it must run before preferences are cleared and uId is
                        // blanked, or it would send empty values.
                        builder.setPositiveButton("确定/Sure", (dialog, which) -> {
                            logout(MyApplication.uId);
                            SpUtils.getDefaultSharedPreferences(context).edit().clear().commit();
                            MyApplication.uId = "";
                            ((MainActivity)context).toOtherFragment(0);
                            startActivity(new Intent(context, LoginActivity.class));
                            Set<String> tags = new HashSet<>();
                            // Replaces the push alias with "-1" and a tag set holding only an
                            // empty string, dropping the user-specific alias that getuserInfo
                            // registers; the result callback is ignored.
                            tags.add("");
                            JPushInterface.setAliasAndTags(context, "-1", tags, new TagAliasCallback() {
                                @Override
                                public void gotResult(int i, String s, Set<String> set) {
                                }
                            });
                        });
                        builder.setNegativeButton("取消/Cancel", (dialog, which) -> {
                        });
                        builder.setCancelable(true);
                        builder.show();
                        break;

                }
            }
        });


        // iv_avater was already given a click listener above; it is looked up again here to keep a
        // reference for upDateUI's image loading.
        iv_avater = (ImageView) view.findViewById(R.id.iv_avater);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_number = (TextView) view.findViewById(R.id.tv_number);
        iv_vip_img = (ImageView) view.findViewById(R.id.iv_vip_img);
        iv_vip_text = (TextView) view.findViewById(R.id.iv_vip_text);

        view.findViewById(R.id.tv_logout).setOnClickListener(this);
    }

    private void getVersion() {
        // Asks the server for the latest version of app type "0"; a reply with msgcode 1 opens the
        // update dialog, anything else shows the server's "msg".
        Request<String> request = NoHttp.createStringRequest(Api.IP, RequestMethod.POST);
        try {
            request
                    .add("action", Api.checkversion)
                    .add("type", "0");

        } catch (Exception e) {
            e.printStackTrace();
        }

        CallServer.getRequestInstance().add(context, request, new HttpListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                MyUtils.log("返回的:" + response.responseCode() + "\n数据：：" + response.get());
                try {
                    JSONObject mJson = new JSONObject(response.get());
                    if (mJson.getInt("msgcode") == 1) {
                        JSONObject data = mJson.getJSONObject("data");
                        String updateVersion = data.getString("VerNum");
                        String url = data.getString("VURL");
                        String updateDes = data.getString("content");
                        // VerFlage "1" makes the update mandatory; any other value, including a
                        // missing field, gives an optional update.
                        boolean isMust = "1" .equals(data.getString("VerFlage"));
                        // Relative download paths are joined to Api.BaseUrl, e.g. "/apk/app.apk"
                        // becomes Api.BaseUrl + "/apk/app.apk"; anything starting with "http"
                        // (https included) is used unchanged.
                        String updateUrl = url.startsWith("http") ? url : Api.BaseUrl + url;

                        VersupdateDialog updateAppDialog = new VersupdateDialog(context, updateVersion, updateUrl, updateDes, isMust);
                        updateAppDialog.setCallBack(new DialogCallback() {
                            @Override
                            public void onCallBack(int what, Object... value) {
                                // Any callback from the update dialog, whatever its what value,
                                // finishes the host activity.
                                context.finish();
                            }
                        });
                        updateAppDialog.show();

                    } else {
                        // optString yields "" when the reply has no "msg", so the toast may be
                        // empty.
                        MyUtils.showToast(context, mJson.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(context, getResources().getString(R.string.neterror));
            }
        }, true);
    }


    @Override
    public void initData() {
        // Draws from cached preferences straight away; onResume then refreshes the same views once
        // the server answers.
        upDateUI();
    }

    private void upDateUI() {
        String Picture = SpUtils.getString(context, "Picture", "");
        // Values starting with "http" are loaded as full URLs; anything else is treated as a
        // server-relative path and prefixed with Api.BaseUrl.
        if (Picture.startsWith("http")) {
            Glide.with(context)
                    .load(Picture)
                    .placeholder(R.drawable.de_avater)
                    .into(iv_avater);
        } else {
            Glide.with(context)
                    .load(Api.BaseUrl + Picture)
                    .placeholder(R.drawable.de_avater)
                    .into(iv_avater);
        }

        tv_name.setText(SpUtils.getString(context, "Name", ""));
        tv_number.setText(SpUtils.getString(context, "mobile", ""));
        // Status mirrors the server's "VipStatus" as saved by getuserInfo; "1" shows the VIP
        // badge, and the default "0" covers a user never fetched.
        String status = SpUtils.getString(context, "Status", "0");
        iv_vip_img.setImageResource(status.equals("1") ? R.drawable.vip : R.drawable.de);
        iv_vip_text.setText(status.equals("1") ? "VIP会员/VIP Member" : "申请VIP/VIP Service");
        // Removing the listener makes the row inert for VIP users, so getVIPStatus is only
        // reachable while the badge reads "apply".
        if (status.equals("1")) {
            ll_apply_vip.setOnClickListener(null);
        } else {
            ll_apply_vip.setOnClickListener(this);
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_avater:
            case R.id.ll_edit_userinfo:
                startActivity(new Intent(context, PersonInfoActivity.class));
                break;
            case R.id.ll_apply_vip:
                // Re-checks the stored status because it may have changed since upDateUI last set
                // the listener; the default "" counts as not VIP, just like "0" in upDateUI.
                if (SpUtils.getString(context, "Status", "").equals("1")) {
                    MyUtils.showToast(context, "您已经是VIP用户");
                } else {
                    getVIPStatus();
                }
                break;
            case R.id.tv_logout:
                AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.AppCompatAlertDialogStyle);
                builder.setTitle("提示/Reminder");
                builder.setMessage("您确定退出登录？/Do you decide to quit logon?");
                builder.setPositiveButton("确定/Sure", (dialog, which) -> {
                    // Same ordered teardown as account closing in the grid menu: the server is
                    // notified before the stored user data it reads is wiped.
                    logout(MyApplication.uId);
                    SpUtils.getDefaultSharedPreferences(context).edit().clear().commit();
                    MyApplication.uId = "";
                    ((MainActivity)context).toOtherFragment(0);
                    startActivity(new Intent(context, LoginActivity.class));

                    Set<String> tags = new HashSet<>();
                    tags.add("");
                    JPushInterface.setAliasAndTags(context, "-1", tags, new TagAliasCallback() {
                        @Override
                        public void gotResult(int i, String s, Set<String> set) {
                        }
                    });
                });
                builder.setNegativeButton("取消/Cancel", (dialog, which) -> {
                });
                builder.setCancelable(true);
                builder.show();

                break;
        }
    }

    /**
     * Fire-and-forget: both callbacks are empty, so a failed logout is neither retried nor
     * reported, and local sign-out goes ahead regardless.
     */
    private void logout(String uId) {
        Request<String> request = NoHttp.createStringRequest(Api.IP, RequestMethod.POST);
        try {
            request.add("action", Api.loginout)
                    .add("UserId", uId)
                    .add("name", SpUtils.getString(context, "Name", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        CallServer.getRequestInstance().add(context, request, new HttpListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
            }

            @Override
            public void onFailed(int what, Response<String> response) {
            }
        }, false);
    }

    /**
     * Uses the "user_id" preference rather than MyApplication.uId, and reads "data" without
     * checking msgcode, so a reply lacking it throws JSONException and is only logged.
     */
    private void getVIPStatus() {
        Request<String> request = NoHttp.createStringRequest(Api.IP, RequestMethod.POST);
        try {
            request.add("action", Api.getVipHistory)
                    .add("UserId", SpUtils.getString(context, "user_id", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        CallServer.getRequestInstance().add(context, request, new HttpListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                MyUtils.log("返回的:" + response.responseCode() + "\n数据：：" + response.get());
                try {
                    JSONObject mJson = new JSONObject(response.get());
                    String vipStatus = mJson.getJSONObject("data").optString("vipStatus");
                    // vipStatus "1" means under review; "2" means already VIP and triggers
                    // getuserInfo so the badge updates; "0" opens the application form, and "3"
                    // shows a rejection toast first; any other value, including a missing one,
                    // shows the server's "msg".
                    if (vipStatus.equals("1")) {
                        MyUtils.showToast(context, "您的资料正在审核中…/The information is verifying...");
                    } else if (vipStatus.equals("2")) {
                        MyUtils.showToast(context, "您已是VIP/You are already a VIP user");
                        getuserInfo();
                    } else if (vipStatus.equals("0") || vipStatus.equals("3")) {
                        if (vipStatus.equals("3")) {
                            MyUtils.showToast(context, "审核失败，请重新审核/Tht information verify failed,please submissions again.");
                        }
                        startActivity(new Intent(context, ApplyVIPActivity.class));
                    } else {
                        MyUtils.showToast(context, mJson.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(context, getResources().getString(R.string.neterror));
            }
        }, true);
    }
    // "0.0Byte" is the size reported for an empty cache
    public void clearCache(){
        // If the cache already reports "0.0Byte", success is shown straight away; otherwise the
        // cache is cleared and success is shown only if the size then reads "0.0Byte", so a
        // partial clear shows nothing and exceptions are only logged.
        try {
            if (TextUtils.equals(AtyUtils.getTotalCacheSize(context), "0.0Byte")){
                AtyUtils.showShort(context,"清除缓存成功~/Clear",true);
            }else {
                AtyUtils.clearAllCache(context);
                if (TextUtils.equals(AtyUtils.getTotalCacheSize(context), "0.0Byte")){
                    Toast toast= Toast.makeText(context,"清除缓存成功~/Clear~", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER,0,0);
                    toast.show();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so edits made in PersonInfoActivity or a VIP approval appear on
        // return without a manual refresh.
        getuserInfo();
    }

    private void getuserInfo() {
        // Looks up the user by the "user_id" preference, with the "AUTH_TYPE" preference (default
        // "0") as "type"; replies with msgcode other than 1 are dropped silently.
        Request<String> request = NoHttp.createStringRequest(Api.IP, RequestMethod.POST);
        try {
            request.add("action", Api.getUser)
                    .add("UserId", SpUtils.getString(context, "user_id", ""))
                    .add("type", SpUtils.getString(context, "AUTH_TYPE", "0"));

        } catch (Exception e) {
            e.printStackTrace();
        }
        CallServer.getRequestInstance().add(context, request, new HttpListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                MyUtils.log("返回的:" + response.responseCode() + "\n数据：：" + response.get());
                try {
                    JSONObject mJson = new JSONObject(response.get());
                    if (mJson.getInt("msgcode") == 1) {
                        JSONObject data = mJson.getJSONObject("data");

                        // Server keys are stored under different names ("Phone" as "mobile",
                        // "VipStatus" as "Status", "Type" under SpUtils.Type), which upDateUI and
                        // the menu read back; missing fields become "". commit writes
                        // synchronously, so upDateUI below already sees the new values.
                        SpUtils.getDefaultSharedPreferences(context).edit()
                                .putString("mobile", data.optString("Phone"))
                                .putString("Name", data.optString("Name"))
                                .putString("Company", data.optString("Company"))
                                .putString("Position", data.optString("Position"))
                                .putString("Email", data.optString("Email"))
                                .putString("Picture", data.optString("Picture"))
                                .putString("Status", data.optString("VipStatus"))
                                .putString(SpUtils.Type, data.optString("Type"))
                                .commit();

                        // Registers the push alias and a one-element tag set both as
                        // MyApplication.uId, undoing the "-1" alias set on logout; the result is
                        // ignored.
                        Set<String> tags = new HashSet<>();
                        tags.add(MyApplication.uId);
                        JPushInterface.setAliasAndTags(context, MyApplication.uId, tags, new TagAliasCallback() {
                            @Override
                            public void gotResult(int i, String s, Set<String> set) {
                            }
                        });
                        upDateUI();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(context, getResources().getString(R.string.neterror));
            }
        }, false);
    }
    private void getPhoneNumber() {
        // Fetches support settings and offers to dial the "Tel" value; the dialog still appears
        // with an empty number if the field is missing, and msgcode other than 1 is dropped
        // silently.
        Request<String> request = NoHttp.createStringRequest(Api.IP, RequestMethod.POST);
        try {
            request.add("action", Api.getSetUp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        CallServer.getRequestInstance().add(context, request, new HttpListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                MyUtils.log("返回的:" + response.responseCode() + "\n数据：：" + response.get());
                try {
                    JSONObject mJson = new JSONObject(response.get());
                    if (mJson.getInt("msgcode") == 1) {
                        JSONObject mData = mJson.getJSONObject("data");
                        String tel = mData.optString("Tel");
                        new Sure2Dialog(context, "是否拨打客服电话/Are your sure call to custom service：" + tel, new DialogCallback() {
                            @Override
                            public void onCallBack(int type, Object... value) {
                                // Sure2Dialog reports the chosen button as type; only 1 dials, and
                                // every other value just closes the dialog.
                                if (type == 1) {
                                    AtyUtils.callPhone(context, tel);
                                }
                            }
                        }).showDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(context, getResources().getString(R.string.neterror));
            }
        }, true);
    }
}
