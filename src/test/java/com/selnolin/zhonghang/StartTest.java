/*
 * Drives the app from its launcher against the stub server and checks which screens follow: with a
 * launch ad, the ad screen and then the guide; without one, the guide on the first start only and
 * the main screen after it. Each test gets a fresh server and reset user state from Host.start,
 * plus a stored consent value, and ends with Host.stop. Screens are reached through Host.launch
 * and Host.next, whose time limits must cover the app's own launch timer.
 */
package com.selnolin.zhonghang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.selnolin.zhonghang.activity.AdActivity;
import com.selnolin.zhonghang.activity.GuideActivity;
import com.selnolin.zhonghang.activity.MainActivity;
import com.selnolin.zhonghang.http.CallServer;
import com.selnolin.zhonghang.http.HttpListener;
import com.selnolin.zhonghang.net.Api;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Response;

import cn.bingoogolapple.bgabanner.BGABanner;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        // Runs first so that each test has a fresh stub server, a reset user ("0") and cleared
        // SpUtils data before its own preference is written.
        Host.start();
        // commit() writes synchronously, so the value is on disk before Host.launch starts the
        // welcome screen that may read it.
        RuntimeEnvironment.getApplication().getSharedPreferences("notice_protocol", 0).edit()
                .putString("NOTICE_PROTOCOL", "1").commit();
    }

    @After
    public void tearDown() {
        // Tears down Glide and stops the stub server, so the next test starts a new one on another
        // free port.
        Host.stop();
    }

    @Test
    public void launchAdShowsBeforeTheGuide() throws Exception {
        // The first request in this JVM loads the HTTP classes, which a phone has ready: make it
        // before the launch timer (3 s of real time) runs.
        boolean[] answered = new boolean[1];
        // Posts the same showImg action the welcome screen uses; either callback sets the flag, so
        // a failed answer also counts as the classes having loaded.
        CallServer.getRequestInstance().add(RuntimeEnvironment.getApplication(),
                NoHttp.createStringRequest(Api.IP, RequestMethod.POST).add("action", Api.showImg), new HttpListener<String>() {
                    @Override
                    public void onSucceed(int what, Response<String> response) {
                        answered[0] = true;
                    }

                    @Override
                    public void onFailed(int what, Response<String> response) {
                        answered[0] = true;
                    }
                }, false);
        // Up to 10 s of looper ticks for the warm-up answer; only then does the launch timer
        // start.
        assertTrue(Host.idleUntil(() -> answered[0], 10000));
        Host.launch();
        // Host.next waits 5 s for the ad and then 6 s for the guide, so both limits are longer
        // than the 3 s launch timer.
        assertEquals(AdActivity.class, Host.next(5000).getClass());
        assertEquals(GuideActivity.class, Host.next(6000).getClass());
    }

    @Test
    public void withoutAdTheGuideComesOnTheFirstRunOnlyThenMain() throws Exception {
        // An empty launchAd list in the server store leaves no ad to show, so the guide follows
        // the welcome screen directly.
        Host.server.store.put("launchAd", new JSONArray());
        Host.launch();
        Activity guide = Host.next(6000);
        assertEquals(GuideActivity.class, guide.getClass());
        // A tap on the first guide page shows the second; a tap on the second opens the main screen.
        BGABanner banner = guide.findViewById(R.id.banner_guide_content);
        banner.getItemView(0).performClick();
        assertEquals(1, banner.getCurrentItem());
        banner.getItemView(1).performClick();
        assertEquals(MainActivity.class, Host.next(2000).getClass());

        // A second launch in the same test skips the guide and opens the main screen with the
        // first tab shown.
        Host.launch();
        Activity main = Host.next(6000);
        assertEquals(MainActivity.class, main.getClass());
        assertTrue(main.findViewById(R.id.ll_tab1).isShown());
    }
}
