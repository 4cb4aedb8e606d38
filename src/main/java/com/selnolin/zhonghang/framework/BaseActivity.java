/*
 * Base for the app's activities. onCreate registers the activity in the application's shared list,
 * which onDestroy removes it from, and sets mActivity. It then hides the title bar and, when
 * isDark returns true, draws content under a transparent status bar. Finally it calls
 * onCreateThisActivity, initViews and initData in that order, so a layout set up in the first call
 * is in place when views are looked up. It also offers permission groups, title helpers and
 * navigation-bar checks.
 */
package com.selnolin.zhonghang.framework;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selnolin.zhonghang.R;
import com.selnolin.zhonghang.utils.AtyUtils;
import com.selnolin.zhonghang.utils.MyUtils;
import com.selnolin.zhonghang.utils.StatusBarUtil;
import com.selnolin.zhonghang.utils.StatusBarUtils;

import java.lang.reflect.Method;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Set in onCreate; the helpers that use it work only after that.
     */
    protected Activity mActivity;
    protected BaseApplication myApp;

    public void setStatusBarColor(int color) {
        StatusBarUtils.setWindowStatusBarColor(this, color);

    }

    /**
     * Permission groups for subclasses to request; permissionList2 is static so it can be used
     * without an instance.
     */
    public final String[] permissionList = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
    };

    public final String[] permissionList4 = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };

    public static final String[] permissionList2 = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    public final String[] permissionList3 = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
    };

    public final String[] permissionList5 = new String[]{
            Manifest.permission.READ_CONTACTS,
    };

    protected void setTitlePadding() {
        // The current layout must contain rl_title, or findViewById returns null and setPadding
        // throws.
        findViewById(R.id.rl_title).setPadding(0, AtyUtils.getInternalDimensionSize(mActivity),
                0, 0);

        checkDeviceHasNavigationBar(mActivity);
    }

   /**
    * Starts from the framework bool config_showNavigationBar, or false when it is not defined. The
    * qemu.hw.mainkeys system property, read by reflection, then overrides it: "1" gives false, "0"
    * gives true, and any other value keeps the resource result. Reflection errors are swallowed,
    * which also keeps the resource result.
    */
   public static boolean checkDeviceHasNavigationBar(Context activity) {
        boolean hasNavigationBar = false;
        Resources rs = activity.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            // 系统属性 qemu.hw.mainkeys 可覆盖资源中的配置
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {

        }
        return hasNavigationBar;

    }

    //获取虚拟按键的高度
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        // Looks up the framework's navigation_bar_height dimension and returns its size in pixels.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    protected void setTitleText(String title) {
        // Needs a tv_title view in the current layout.
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(title);
    }

    protected void showMessage(String message) {
        MyUtils.showToast(mActivity, message);
    }

    /**
     * Runs after each startNewActivity; it does nothing here, and subclasses override it to add a
     * transition.
     */
    protected void activityAnim() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp = (BaseApplication) getApplication();
        myApp.list_activities.add(this);
        mActivity = this;
        // Must run before content is added, which is why it comes before onCreateThisActivity.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (isDark()) {
            // Content is laid out full screen under a transparent status bar. From API level M the
            // StatusBarUtil light mode is applied; below M a fixed #eeeeee bar color is used
            // instead.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int type = StatusBarUtil.StatusBarLightMode(mActivity);
                StatusBarUtil.StatusBarLightMode(mActivity, type);
            } else {
                setStatusBarColor(Color.parseColor("#eeeeee"));
            }

        }


        // Subclass hooks, in the order that the rest of the setup depends on.
        onCreateThisActivity();
        initViews();
        initData();
    }

    /**
     * 子界面是否为黑色状态栏
     *
     * @return true为黑色，false为白色
     */
    public boolean isDark() {
        // Defaults to true; a subclass returns false to skip the status-bar setup in onCreate.
        return true;
    }

    // 创建界面时的工作
    public abstract void onCreateThisActivity();

    // 所有的view的查找、变量的关联
    public abstract void initViews();

    // 所有的数据的初始化、事件的相应
    public abstract void initData();

    // 通过类名启动指定Activity
    public void startNewActivity(
            Class<? extends Activity> activityClass) {
        Intent intent = new Intent(mActivity, activityClass);
        startActivity(intent);
        activityAnim();
    }

    // 返回：返回键监听使用
    public void back(View v) {
        // The public void (View) signature fits an XML onClick handler.
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the destroyed activity so the shared list does not keep it.
        myApp.list_activities.remove(this);
    }
}
