/*
 * Hosts the app's main screen: a five-tab bottom bar that switches four lazily created fragments
 * inside ll_container, with the current tab held in `which`. On start it asks the server whether
 * to show kanWu_layout and whether a newer version exists, opening an update dialog if so. It also
 * opens detail screens from launch extras or from a push broadcast, and asks the user to turn
 * notifications on when they are disabled. The receiver and EventBus registrations made during
 * setup are undone in onDestroy. The back key must be pressed twice within two seconds to close
 * the screen.
 */
package com.selnolin.zhonghang.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selnolin.zhonghang.R;
import com.selnolin.zhonghang.application.MyApplication;
import com.selnolin.zhonghang.dialog.DialogCallback;
import com.selnolin.zhonghang.dialog.Sure2Dialog;
import com.selnolin.zhonghang.domain.MessageEvent;
import com.selnolin.zhonghang.fragment.Fragment2;
import com.selnolin.zhonghang.fragment.Fragment3;
import com.selnolin.zhonghang.fragment.Fragment4;
import com.selnolin.zhonghang.fragment.FragmentFirst;
import com.selnolin.zhonghang.framework.BaseActivity;
import com.selnolin.zhonghang.http.CallServer;
import com.selnolin.zhonghang.http.HttpListener;
import com.selnolin.zhonghang.net.Api;
import com.selnolin.zhonghang.permission.PermissionsManager;
import com.selnolin.zhonghang.permission.PermissionsResultAction;
import com.selnolin.zhonghang.utils.MyUtils;
import com.selnolin.zhonghang.utils.verison.UpdateManager;
import com.selnolin.zhonghang.utils.verison.VersupdateDialog;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout ll_tab1, ll_tab2, ll_tab3,ll_tab4,ll_tab5;
    private ImageView iv_tab1, iv_tab2, iv_tab3, iv_tab4,iv_tab5 ;
    private TextView tv1, tv2, tv3, tv4,tv5;
    private FragmentManager fm;
    private FragmentFirst fragmentFirst;
    private Fragment2 fragmentSecond;
    private Fragment3 fragmentThird;
    private Fragment4 fragmentFourth;
    /**
     * Set when the screen is created and cleared in onDestroy, so other code can reach the running
     * instance; it is null before creation and after destruction.
     */
    public static MainActivity activity;
    /**
     * Index of the selected tab, 0 to 4 for ll_tab1 to ll_tab5; the tap handler, toOtherFragment
     * and setRedBackground all depend on it being current.
     */
    public int which = 0;
    private boolean isFous;
    public boolean isLoginChat;
    private TextView tv_oval_count3;
    private RelativeLayout kanWu_layout;

    /**
     * Window in milliseconds within which a second back press closes the screen.
     */
    long waitTime = 2000;
    /**
     * Time of the last back press that showed the toast; starting at 0 means the first press
     * always lands outside the window.
     */
    long touchTime = 0;

    public MainActivity() {
        // The same FragmentManager is used by every tab transaction.
        fm = getSupportFragmentManager();
    }

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_main);
        activity = MainActivity.this;
        tv_oval_count3 = (TextView) findViewById(R.id.tv_oval_count3);
        setPos();
        // Writes the "isfist" marker synchronously with commit() each time the screen is created.
        final SharedPreferences sp2 = getSharedPreferences("FIRSTOPEN_KEY_SP2", MODE_PRIVATE);
        sp2.edit().putString("isfist", "123").commit();
        checkVersion();
        getIsHuiKan();
        // Paired with the unregister call in onDestroy; the class needs the @Subscribe method
        // below for registration to succeed.
        EventBus.getDefault().register(this);

        String pushUrl = getIntent().getStringExtra("url");
        // Only http or https links open in WebActivity; any other value in the "url" extra is
        // ignored.
        if (isWebUrl(pushUrl)) {
            startActivity(new Intent(mActivity, WebActivity.class)
                    .putExtra("title", "详情")
                    .putExtra("url", pushUrl));
        }

    }

    private static boolean isWebUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    private void getIsHuiKan() {
        Request<String> request = NoHttp.createStringRequest(Api.IP, RequestMethod.POST);
        try {
            request.add("action", Api.isHuiKan);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The POST result decides whether kanWu_layout is shown; network failures are ignored,
        // leaving its visibility as it is.
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                MyUtils.log("返回的:" + response.responseCode() + "\n数据::" + response.get());
                try {
                    JSONObject jsonObject = new JSONObject(response.get());
                    // A msgcode other than 1 leaves the layout unchanged; a body that is not valid
                    // JSON or lacks "msgcode" or "data" ends in the catch below.
                    if (jsonObject.getInt("msgcode") == 1) {
                        // optString yields an empty string for a missing "isshow", so only an
                        // exact "1" shows the layout and anything else hides it.
                        if (TextUtils.equals(jsonObject.getJSONObject("data").optString("isshow"), "1")) {
                            kanWu_layout.setVisibility(View.VISIBLE);
                        } else {
                            kanWu_layout.setVisibility(View.GONE);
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
     * Delivered on the main thread; both known event types are received but currently do nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        switch (event.type) {
            case 1:
                break;
            case 2:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A user with an empty uId or "0" counts as logged out, so the login-only tab at index 3
        // is left by switching back to tab 0 whenever the screen resumes.
        if (TextUtils.isEmpty(MyApplication.uId)||MyApplication.uId.equals("0")){
            if (which==3){
                toOtherFragment(0);
            }
        }
    }

    /**
     * Asks for every permission in the manifest that is not yet granted; the outcomes are only
     * logged.
     */
    private void requestPermissions() {

        PermissionsManager.getInstance().requestAllManifestPermissionsIfNecessary(this, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                Log.i("Permissions", "All permissions have been granted");
            }

            @Override
            public void onDenied(String permission) {
                Log.i("Permissions", "Permission " + permission + " has been denied");
            }
        });
    }

    private void setPos() {

        // The margin depends on layout having happened, so the work waits for the first global
        // layout pass.
        ViewTreeObserver vto = tv_oval_count3.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver obs = tv_oval_count3.getViewTreeObserver();
                // Removing the listener at once makes the adjustment run a single time rather than
                // on every later layout.
                obs.removeGlobalOnLayoutListener(this);

                // The cast requires tv_oval_count3 to sit directly inside a RelativeLayout.
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) tv_oval_count3.getLayoutParams();
                int windowWidth = MyUtils.getWindowWidth(MainActivity.this);
                // Integer division, so a 1080-pixel-wide window gives a right margin of 49 pixels.
                rlp.rightMargin = windowWidth / 22;

                tv_oval_count3.setLayoutParams(rlp);
            }
        });
    }

    /**
     * Reads `which`, so callers must update `which` before calling this. onClick and
     * toOtherFragment both do.
     */
    public void setRedBackground() {
        // The selected tab at index 2 gets the other drawable, and every other tab gets the red
        // one.
        if (which == 2) {
            tv_oval_count3.setBackgroundResource(R.drawable.rect_oval_9999ff);
        } else {
            tv_oval_count3.setBackgroundResource(R.drawable.rect_ovalred);
        }
    }

    /**
     * 检查新版本
     */
    private void checkVersion() {

        Request<String> request = NoHttp.createStringRequest(Api.IP, RequestMethod.POST);
        try {
            // Type "0" is sent with the check action; the reply must carry VerNum, VURL, content
            // and VerFlage, or getString throws and no dialog appears.
            request.add("action",Api.checkversion);
            request.add("type","0");
        } catch (Exception e) {
            e.printStackTrace();
        }

        CallServer.getRequestInstance().add(mActivity, request, new HttpListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                MyUtils.log("返回的:" + response.responseCode() + "\n数据::" + response.get());
                try {
                    JSONObject jsonObject = new JSONObject(response.get());
                    if (jsonObject.getInt("msgcode") == 1) {
                        JSONObject data = jsonObject.getJSONObject("data");

                        String VersionNum = data.getString("VerNum");
                        String VersionURLStr = data.getString("VURL");
                        String content = data.getString("content");

                        boolean IsForceUpdate = false;
                        //是否强制更新  0 否 1是的
                        String VerFlage = data.getString("VerFlage");
                        if (VerFlage.equals("1")) {
                            IsForceUpdate = true;
                        }
                        // A relative download path is joined to Api.BaseUrl, so "/apk/app.apk"
                        // becomes Api.BaseUrl + "/apk/app.apk"; values already starting with
                        // "http" are used as they are.
                        if (!VersionURLStr.startsWith("http")){
                            VersionURLStr = Api.BaseUrl + VersionURLStr;
                        }

                        // Version names are compared part by part as numbers. For example, an
                        // installed "2.1" against a server "2.3" or "2.10" shows the dialog, while
                        // equal values do not.
                        if (new UpdateManager(mActivity).isUpdate(VersionNum)) {

                            VersupdateDialog tip = new VersupdateDialog(mActivity, VersionNum, VersionURLStr, content, IsForceUpdate);
                            // Any callback from the update dialog closes this screen.
                            tip.setCallBack(new DialogCallback() {
                                @Override
                                public void onCallBack(int what, Object... objects) {
                                    finish();
                                }
                            });
                            tip.show();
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

    @Override
    public void initViews() {
        // Looks up the tab views and the server-driven kanWu_layout, which the network callbacks
        // later change.
        ll_tab1 = (LinearLayout) findViewById(R.id.ll_tab1);
        ll_tab2 = (LinearLayout) findViewById(R.id.ll_tab2);
        kanWu_layout = (RelativeLayout) findViewById(R.id.kanWu_layout);
        ll_tab3 = (LinearLayout) findViewById(R.id.ll_tab3);
        ll_tab4 = (LinearLayout) findViewById(R.id.ll_tab4);
        ll_tab5 = (LinearLayout) findViewById(R.id.ll_tab5);

        iv_tab1 = (ImageView) findViewById(R.id.iv_tab1);
        iv_tab2 = (ImageView) findViewById(R.id.iv_tab2);
        iv_tab3 = (ImageView) findViewById(R.id.iv_tab3);
        iv_tab4 = (ImageView) findViewById(R.id.iv_tab4);
        iv_tab5 = (ImageView) findViewById(R.id.iv_tab5);

        tv1 = (TextView) findViewById(R.id.tv_tab1);
        tv2 = (TextView) findViewById(R.id.tv_tab2);
        tv3 = (TextView) findViewById(R.id.tv_tab3);
        tv4 = (TextView) findViewById(R.id.tv_tab4);
        tv5 = (TextView) findViewById(R.id.tv_tab5);

        ll_tab1.setOnClickListener(this);
        ll_tab2.setOnClickListener(this);
        ll_tab3.setOnClickListener(this);
        ll_tab4.setOnClickListener(this);
        ll_tab5.setOnClickListener(this);

        // Shows the first tab at start, matching the initial value of `which`.
        setTabSelection(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Resets the icons and text colours of the first four tabs, the ones setTabSelection
     * highlights, before one is marked as selected.
     */
    private void unselect_img() {
        iv_tab1.setImageResource(R.drawable.main_c1);
        iv_tab2.setImageResource(R.drawable.main_c2);
        iv_tab3.setImageResource(R.drawable.main_c3);
        iv_tab4.setImageResource(R.drawable.main_c4);

        tv1.setTextColor(ContextCompat.getColor(mActivity, R.color.tabunSelect));
        tv2.setTextColor(ContextCompat.getColor(mActivity, R.color.tabunSelect));
        tv3.setTextColor(ContextCompat.getColor(mActivity, R.color.tabunSelect));
        tv4.setTextColor(ContextCompat.getColor(mActivity, R.color.tabunSelect));
    }

    @Override
    public void initData() {

        // With "site" equal to 1, the type codes mean 0 or 2 for message detail, 1 for business
        // case, 3 for meeting and 4 for magazine. Other values fall through to start(), which uses
        // a different code table. When site is 1, "type" must be present, because equals is called
        // on it directly.
        int site = getIntent().getIntExtra("site", 0);
        String type=getIntent().getStringExtra("type");
        String id=getIntent().getStringExtra("id");
        if (site==1) {
            if (type.equals("0")||type.equals("2")){
                // For types 0 and 2 the code itself is passed on as shareType, so type "2" gives
                // shareType 2.
                startActivity(new Intent(mActivity,MessageDetailActivity.class)
                        .putExtra("id",id)
                        .putExtra("shareType",Integer.parseInt(type)));}
            else if (type.equals("1")){
                startActivity(new Intent(mActivity,BusinessCaseActivity.class).putExtra("id",id)
                        .putExtra("shareType",Integer.parseInt(type)));
            } else if (type.equals("3")){
                startActivity(new Intent(mActivity,MeetingShowActivity_2.class).putExtra("id",id));}
            else if (type.equals("4")){
                startActivity(new Intent(mActivity,MagazineListActivity.class).putExtra("id",id));
            }
        }else {
            start(type,id);
        }
        // Push broadcasts that arrive while this screen exists are routed through start() with the
        // same type and id extras as a launch.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String type = intent.getStringExtra("type");
                String id = intent.getStringExtra("id");
                start(type,id);
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.selnolin.zhonghang.haspush");
        // Registered here and unregistered in onDestroy, so this method must run before the screen
        // is destroyed.
        registerReceiver(receiver, filter);


        //通知栏打开提醒
        boolean isEnabled = NotificationManagerCompat.from(mActivity).areNotificationsEnabled();
        // When the app's notifications are off, a dialog offers to open this app's system details
        // page, built from its package name, so the user can enable them.
        if (!isEnabled) {
            Sure2Dialog sure2Dialog = new Sure2Dialog(mActivity,
                    getResources().getString(R.string.open_notify),
                    new DialogCallback() {
                        @Override
                        public void onCallBack(int what, Object... objects) {
                            Intent intent = new Intent().setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                            startActivity(intent);
                        }
                    });
            sure2Dialog.showDialog();
        }

    }

    BroadcastReceiver receiver;

    /**
     * Does nothing unless both type and id are non-empty, and unknown type codes are ignored.
     * Types 0 and 1 both open message detail, with shareType 0 for type "0" and 2 for type "1";
     * type 2 opens a meeting and type 3 opens a magazine list.
     */
    private void start(String type, String id) {
        if(!TextUtils.isEmpty(type)&&!TextUtils.isEmpty(id)){
            if (type.equals("0")||type.equals("1")){
                startActivity(new Intent(mActivity,MessageDetailActivity.class)
                        .putExtra("id",id)
                        .putExtra("shareType",type.equals("0")?0:2));
            } else if (type.equals("2")){
                startActivity(new Intent(mActivity,MeetingShowActivity_2.class).putExtra("id",id));
            }else if (type.equals("3")){
                startActivity(new Intent(mActivity,MagazineListActivity.class).putExtra("id",id));
            }
        }

    }

    @Override
    public void onClick(View v) {
        // The tab switch itself is done by setTabSelection, which starts its own transaction.
        FragmentTransaction transaction = fm.beginTransaction();
        hideFragments(transaction);

        int id = v.getId();
        if (id == R.id.ll_tab1) {

            // Tapping the tab that is already selected does nothing.
            if (which == 0) {
                return;
            }
            which = 0;
            setTabSelection(0);
        } else if (id == R.id.ll_tab2) {

            if (which == 1) {
                return;
            }

            which = 1;
            setTabSelection(1);
        } else if (id == R.id.ll_tab3) {

            if (which == 2) {
                return;
            }

            which = 2;
            setTabSelection(2);
        } else if (id == R.id.ll_tab4) {

            // Tabs 4 and 5 need a logged-in user; otherwise a toast is shown, LoginActivity opens,
            // and `which` and the visible tab stay unchanged.
            if (TextUtils.isEmpty(MyApplication.uId) || MyApplication.uId.equals("0")) {
                MyUtils.showToast(mActivity, "请先进行登录/Please Login");
                startActivity(new Intent(mActivity, LoginActivity.class));
                return;
            }

            if (which == 3) {
                return;
            }

            // `which` is set before setTabSelection so that setRedBackground inside it sees the
            // new tab.
            which = 3;
            setTabSelection(3);
        } else if (id == R.id.ll_tab5) {

            if (TextUtils.isEmpty(MyApplication.uId) || MyApplication.uId.equals("0")) {
                MyUtils.showToast(mActivity, "请先进行登录/Please Login");
                startActivity(new Intent(mActivity, LoginActivity.class));
                return;
            }

            if (which == 4) {
                return;
            }

            which = 4;
            setTabSelection(4);
        }
    }

    /**
     * Only fragments that have been created are hidden; a null field means that tab has never been
     * added.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (fragmentFirst != null) {
            transaction.hide(fragmentFirst);
        }
        if (fragmentThird != null) {
            transaction.hide(fragmentThird);
        }
        if (fragmentSecond != null) {
            transaction.hide(fragmentSecond);
        }
        if (fragmentFourth != null) {
            transaction.hide(fragmentFourth);
        }
    }

    /**
     * After every fragment is hidden, the chosen one is added on first use or shown again later,
     * so at most one tab fragment is visible once the commit runs. Each fragment is created once
     * and then kept.
     */
    public void setTabSelection(int index) {
        // 开启一个Fragment事务
        FragmentTransaction transaction = fm.beginTransaction();
        // 隐藏
        hideFragments(transaction);

        // 重置所有按钮
        unselect_img();
        setRedBackground();
        switch (index) {

            case 0:

                // Lazy creation keeps the fragment, and its state, alive across later tab
                // switches.
                if (fragmentFirst == null) {
                    fragmentFirst = new FragmentFirst();
                    transaction.add(R.id.ll_container, fragmentFirst);
                } else {
                    transaction.show(fragmentFirst);
                }

                iv_tab1.setImageResource(R.drawable.main_s1);
                tv1.setTextColor(ContextCompat.getColor(mActivity, R.color.themeColor));
                break;

            case 1:
                if (fragmentSecond == null) {
                    fragmentSecond = new Fragment2();
                    transaction.add(R.id.ll_container, fragmentSecond);
                } else {
                    transaction.show(fragmentSecond);
                }
                iv_tab2.setImageResource(R.drawable.main_s2);
                tv2.setTextColor(ContextCompat.getColor(mActivity, R.color.themeColor));
                break;

            case 2:
                if (fragmentThird == null) {
                    fragmentThird = new Fragment3();
                    transaction.add(R.id.ll_container, fragmentThird);
                } else {
                    transaction.show(fragmentThird);
                }
                iv_tab3.setImageResource(R.drawable.main_s3);
                tv3.setTextColor(ContextCompat.getColor(mActivity, R.color.themeColor));
                break;

            case 3:
                if (fragmentFourth == null) {
                    fragmentFourth = new Fragment4();
                    transaction.add(R.id.ll_container, fragmentFourth);
                } else {
                    transaction.show(fragmentFourth);
                }
                iv_tab4.setImageResource(R.drawable.main_s4);
                tv4.setTextColor(ContextCompat.getColor(mActivity, R.color.themeColor));
                break;

        }

        // commitAllowingStateLoss lets this run even after the activity state has been saved, for
        // example from onResume, without throwing; the change may then be missing if the state is
        // restored.
        transaction.commitAllowingStateLoss();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Example: a press at time 10,000 ms shows the toast and stores that time; a second press
        // at 11,500 ms is 1,500 ms later, under 2,000, so the screen finishes. A press at 12,500
        // ms or later would show the toast again.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            long currentTime = System.currentTimeMillis();
            if ((currentTime - touchTime) >= waitTime) {
                MyUtils.showToast(mActivity, "再按一次，退出程序");
                touchTime = currentTime;
            } else {
                finish();
            }
            // The back key is always consumed here, and all other keys return false.
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 13 with a non-null result intent sends the user to LoginActivity; other
        // results are ignored.
        if (resultCode == 13 && data != null) {
            startActivity(new Intent(mActivity, LoginActivity.class));
        }
    }

    /**
     * The parameter shadows the field, so this.which is assigned before the selection so that
     * setRedBackground reads the new index.
     */
    public void toOtherFragment(int which) {
        this.which = which;
        setTabSelection(which);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Clearing the static reference stops outside code from reaching a destroyed screen.
        activity = null;
        // This pairs with the registration in initData, and the EventBus unregister below pairs
        // with the one made when the screen was created.
        unregisterReceiver(receiver);
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
