package com.selnolin.zhonghang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.bumptech.glide.Glide;
import com.selnolin.zhonghang.activity.LoginActivity;
import com.selnolin.zhonghang.activity.WelcomeActivity;
import com.selnolin.zhonghang.application.MyApplication;
import com.selnolin.zhonghang.net.Api;
import com.selnolin.zhonghang.server.StubServer;
import com.selnolin.zhonghang.utils.SpUtils;
import com.umeng.socialize.ShareAction;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The host's part, for the tests and the start run: points the app at the server replacement and
 * starts each screen that the app asks for, as Android would.
 */
public final class Host {

    public static StubServer server;

    /** -Dapi.base names a running server; without it one starts here on a free port. */
    public static void start() throws Exception {
        String base = System.getProperty("api.base");
        if (base == null) {
            server = StubServer.start(0);
            base = server.baseUrl();
        }
        Api.BaseUrl = base;
        network(true);
        // SpUtils keeps its SharedPreferences from the first app it saw, and MyApplication read its
        // user from them: start each app as a fresh install, on a phone with its storage mounted.
        SpUtils.clearData(RuntimeEnvironment.getApplication());
        MyApplication.uId = "0";
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** The network up, or down: then each request to the endpoint fails. */
    public static void network(boolean up) {
        Api.IP = Api.BaseUrl + (up ? "/NewsInterface/PhoneApp.ashx" : "/down");
    }

    public static void stop() {
        Glide.tearDown();
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    public static Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), WelcomeActivity.class.getName());
        return Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
    }

    /** Logs in through the app's own login screen (area code 86); true when the screen closed on success. */
    public static boolean logIn(String phone, String password) throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_qu_mobile)).setText("86");
        ((EditText) login.findViewById(R.id.et_fill_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_fill_pwd)).setText(password);
        login.findViewById(R.id.iv_protocol).performClick();
        login.findViewById(R.id.tv_commit).performClick();
        return idleUntil(login::isFinishing, 5000);
    }

    /** Taps a screen's share button, then the target in the share dialog; what was shared, the only share. */
    public static ShareAction share(View button, int target) throws Exception {
        button.performClick();
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(target) != null, 10000));
        ShadowDialog.getLatestDialog().findViewById(target).performClick();
        assertEquals(1, ShareAction.SHARED.size());
        return ShareAction.SHARED.get(0);
    }

    /** A finger that presses on v, drags it dy down (up when negative) and lifts. */
    public static void pull(View v, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = dy > 0 ? 10 : v.getHeight() - 10;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** Runs the main looper and its clock, and lets other threads work, until done or ms have passed. */
    public static boolean idleUntil(BooleanSupplier done, long ms) throws InterruptedException {
        long end = System.nanoTime() + ms * 1_000_000;
        while (!done.getAsBoolean()) {
            if (System.nanoTime() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        return true;
    }

    /** The screen that the app starts next, created and resumed; null when it starts none within ms. */
    public static Activity next(long ms) throws Exception {
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, ms);
        if (started[0] == null) {
            return null;
        }
        Class<? extends Activity> type = Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }
}
