/*
 * Robolectric tests for the profile tab, the VIP application, the profile menu, the version
 * update, deep links, push broadcasts and the tab bar, run against Host's test server. Before each
 * test the notice-protocol preference is set to "1", before any activity is built. Tests change
 * store entries such as user fields, the version record or "huikan" to pick a branch, then click
 * views. Results are read from started intents (nextIntent), toasts, shown dialogs and fragment
 * views. The helpers find a stored user by phone ending, open the profile tab, look up attached
 * fragments, click grid items, and build link and push intents.
 */
package com.selnolin.zhonghang.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import cn.jpush.android.api.JPushInterface;

import com.selnolin.zhonghang.Host;
import com.selnolin.zhonghang.R;
import com.selnolin.zhonghang.activity.AboutUsActivity;
import com.selnolin.zhonghang.activity.ApplyVIPActivity;
import com.selnolin.zhonghang.activity.BusinessCaseActivity;
import com.selnolin.zhonghang.activity.ChangePwdActivity;
import com.selnolin.zhonghang.activity.LoginActivity;
import com.selnolin.zhonghang.activity.MagazineListActivity;
import com.selnolin.zhonghang.activity.MainActivity;
import com.selnolin.zhonghang.activity.MeetingShowActivity_2;
import com.selnolin.zhonghang.activity.MessageDetailActivity;
import com.selnolin.zhonghang.activity.PersonInfoActivity;
import com.selnolin.zhonghang.activity.RegisterProtocolActivity;
import com.selnolin.zhonghang.activity.WebActivity;
import com.selnolin.zhonghang.activity.WelcomeActivity;
import com.selnolin.zhonghang.application.MyApplication;
import com.selnolin.zhonghang.fragment.Fragment2;
import com.selnolin.zhonghang.fragment.Fragment4;
import com.selnolin.zhonghang.fragment.FragmentFirst;
import com.selnolin.zhonghang.utils.AtyUtils;
import com.selnolin.zhonghang.utils.SpUtils;
import com.selnolin.zhonghang.utils.verison.VersupdateDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Two accounts in the store, both with PWD: VIP is handled as a VIP member, and REFUSED as an
     * applicant whose application was turned down.
     */
    private static final String VIP = "13800000001", REFUSED = "13800000002", PWD = "123456";

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Host.start();
        // commit() writes synchronously, so the value is in place before the first activity reads
        // it.
        app.getSharedPreferences("notice_protocol", 0).edit().putString("NOTICE_PROTOCOL", "1").commit();
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void profileShowsTheUserAndARefusedApplicantAppliesAgain() throws Exception {
        assertTrue(Host.logIn(REFUSED, PWD));
        // The stored user is changed after login, so only the profile tab's own fetch can show the
        // new name and picture.
        user(REFUSED).put("Name", "李新名").put("Picture", "/img/news1.png");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment4 profile = profileTab(main);
        // Back on the tab, the user is fetched again.
        assertTrue(Host.idleUntil(() -> "李新名".equals(text(profile.getView(), R.id.tv_name)), 5000));
        assertEquals("+86-" + REFUSED, text(profile.getView(), R.id.tv_number));
        assertEquals("申请VIP/VIP Service", text(profile.getView(), R.id.iv_vip_text));
        ImageView avatar = profile.getView().findViewById(R.id.iv_avater);
        // The avatar counts as loaded once its drawable no longer comes from the default de_avater
        // resource.
        assertTrue(Host.idleUntil(() -> shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.de_avater, 5000));

        profile.getView().findViewById(R.id.ll_apply_vip).performClick();
        Activity apply = Host.next(5000);
        assertEquals(ApplyVIPActivity.class, apply.getClass());
        // A refused applicant gets the failure toast and is still taken to ApplyVIPActivity.
        assertEquals("审核失败，请重新审核/Tht information verify failed,please submissions again.", ShadowToast.getTextOfLatestToast());
        // Filled in from the stored user.
        assertEquals("李新名", text(apply, R.id.et_fill_name));
        assertEquals("+86", text(apply, R.id.et_qu_mobile));
        assertEquals(REFUSED, text(apply, R.id.et_fill_mobile));
        assertEquals("示例科技/Example Tech", text(apply, R.id.et_fill_company));
        ((EditText) apply.findViewById(R.id.et_fill_email)).setText("");
        apply.findViewById(R.id.tv_commit).performClick();
        assertEquals("请输入您的邮箱/Please enter your e-mail", ShadowToast.getTextOfLatestToast());
        ((EditText) apply.findViewById(R.id.et_fill_email)).setText("new@example.com");
        apply.findViewById(R.id.tv_commit).performClick();
        assertTrue(Host.idleUntil(apply::isFinishing, 5000));
        assertEquals("提交成功，请等待审核/Submitted, please wait for the review", ShadowToast.getTextOfLatestToast());
        // The submission set the stored Vip to "1", so the next click only shows the under-review
        // toast and starts nothing within 300 ms.
        assertEquals("1", user(REFUSED).getString("Vip"));

        profile.getView().findViewById(R.id.ll_apply_vip).performClick();
        assertTrue(toastSoon("您的资料正在审核中…/The information is verifying..."));
        assertNull(nextIntent(300));
    }

    @Test
    public void menuItems() throws Exception {
        assertTrue(Host.logIn(VIP, PWD));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment4 profile = profileTab(main);
        assertTrue(Host.idleUntil(() -> "VIP会员/VIP Member".equals(text(profile.getView(), R.id.iv_vip_text)), 5000));

        // Grid positions 0 to 8 are exercised in order: info, phone, about, cache, password,
        // version, agreement, privacy, logout.
        assertEquals(PersonInfoActivity.class.getName(), menu(profile, 0).getComponent().getClassName());

        menu(profile, 1);
        // The call item asks first. Only Sure starts an ACTION_DIAL intent with the number from
        // the dialog.
        Dialog call = dialogSoon(d -> message(d).endsWith("：400-800-1234"));
        call.findViewById(R.id.tv_sure).performClick();
        Intent dial = nextIntent(1000);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:400-800-1234"), dial.getData());

        assertEquals(AboutUsActivity.class.getName(), menu(profile, 2).getComponent().getClassName());

        // A 2048-byte file makes the cache size differ from "0.0Byte", so the clear step can be
        // seen to empty it.
        Files.write(new File(app.getCacheDir(), "c.tmp").toPath(), new byte[2048]);
        assertNotEquals("0.0Byte", AtyUtils.getTotalCacheSize(app));
        menu(profile, 3);
        assertEquals("0.0Byte", AtyUtils.getTotalCacheSize(app));
        assertEquals("清除缓存成功~/Clear~", ShadowToast.getTextOfLatestToast());

        // The user fetched on the tab has Type "1": the password may be changed.
        assertEquals(ChangePwdActivity.class.getName(), menu(profile, 4).getComponent().getClassName());
        // With the stored Type "0", the password item only shows a toast, so menu() returns null.
        SpUtils.putData(app, SpUtils.Type, "0");
        assertNull(menu(profile, 4));
        assertEquals("第三方登录用户无修改密码/Third party logged in users do not need to modify the password.",
                ShadowToast.getTextOfLatestToast());

        menu(profile, 5);
        // When the installed version is already the newest, the dialog says so and hides the
        // update button.
        VersupdateDialog newest = dialogSoon(VersupdateDialog.class::isInstance);
        assertEquals(app.getString(R.string.newest_version), text(newest, R.id.text_view));
        assertEquals(View.GONE, newest.findViewById(R.id.btn_sureupda).getVisibility());

        Intent agreement = menu(profile, 6), privacy = menu(profile, 7);
        assertEquals(RegisterProtocolActivity.class.getName(), agreement.getComponent().getClassName());
        // The agreement and the privacy page open the same screen, told apart by the "type" extra:
        // "0" and "2".
        assertEquals("0", agreement.getStringExtra("type"));
        assertEquals("2", privacy.getStringExtra("type"));

        menu(profile, 8);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming logout opens login and clears the user id in memory and in preferences. It
        // also resets the tab index to 0 and sets the push alias to "-1".
        assertEquals(LoginActivity.class.getName(), nextIntent(1000).getComponent().getClassName());
        assertEquals("", MyApplication.uId);
        assertEquals("", SpUtils.getString(app, "user_id", ""));
        assertEquals(0, main.which);
        assertEquals("-1", JPushInterface.alias);
    }

    @Test
    public void aNewerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        // Raising the server's version to 1.1 above the installed 1.0 makes MainActivity offer the
        // update on start.
        Host.server.store.getJSONObject("version").put("VerNum", "1.1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        VersupdateDialog update = dialogSoon(VersupdateDialog.class::isInstance);
        assertEquals("VERSION:1.0\n\nNEW VERSION：1.1", text(update, R.id.text_view));
        assertEquals(app.getString(R.string.Updatecontent) + ":\n1. 修复已知问题/Bug fixes\n2. 优化体验/Improvements",
                text(update, R.id.tv_content));

        // Installs from this app not allowed yet: the dialog leads to that setting.
        update.findViewById(R.id.btn_sureupda).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent setting = nextIntent(1000);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, setting.getAction());
        assertEquals(Uri.parse("package:com.selnolin.zhonghang"), setting.getData());

        // Once installs are allowed, the same button closes the update dialog and shows a dialog
        // with a progress bar while downloading.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        update.findViewById(R.id.btn_sureupda).performClick();
        assertFalse(update.isShowing());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertNotNull(progress.findViewById(R.id.pb_progress));

        // The download takes a while, so this waits up to 5 s. The install intent uses the
        // file-provider content uri, the APK mime type and a read grant.
        Intent install = nextIntent(5000);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.parse("content://com.selnolin.zhonghang.dfileprovider/download/zhonghang_buss_1.1.apk"), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File apk = new File(Environment.getExternalStorageDirectory(), "download/zhonghang_buss_1.1.apk");
        // The file saved on external storage must match the server's APK byte for byte. The stub
        // path is relative to the working directory.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/apk/update.apk").toPath()), Files.readAllBytes(apk.toPath()));
        assertFalse(progress.isShowing());
        // The progress notification was shown on its channel and is gone at the end.
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // At the end the "update" channel is deleted and no notification is left.
        assertTrue(shadowOf(nm).isChannelDeleted("update"));
        assertEquals(0, shadowOf(nm).size());
        assertFalse(main.isFinishing());
    }

    @Test
    public void linkAndPushOpenTheirContent() throws Exception {
        assertTrue(Host.logIn(REFUSED, PWD));
        // The device is addressed by the user id once logged in.
        assertEquals("2", JPushInterface.alias);
        assertEquals(Collections.singleton("2"), JPushInterface.tags);

        // The link carries flag "0" and dataId "1". WelcomeActivity leads to MainActivity, which
        // then opens MessageDetailActivity with id "1".
        Robolectric.buildActivity(WelcomeActivity.class, link("0", "1")).setup();
        Activity main = Host.next(3000);
        assertEquals(MainActivity.class, main.getClass());
        Activity detail = Host.next(3000);
        assertEquals(MessageDetailActivity.class, detail.getClass());
        assertEquals("1", detail.getIntent().getStringExtra("id"));

        // A push broadcast of type "2" opens MeetingShowActivity_2.
        app.sendBroadcast(push("2", "1"));
        assertEquals(MeetingShowActivity_2.class, Host.next(3000).getClass());

        // The profile tab binds the user again when it fetches the user; logging out unbinds.
        JPushInterface.alias = null;
        Fragment4 profile = profileTab((MainActivity) main);
        assertTrue(Host.idleUntil(() -> "2".equals(JPushInterface.alias), 5000));
        profile.getView().findViewById(R.id.tv_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), nextIntent(1000).getComponent().getClassName());
        assertEquals("-1", JPushInterface.alias);
        // Logging out sets the alias to "-1" and the tags to one empty string.
        assertEquals(Collections.singleton(""), JPushInterface.tags);
    }

    @Test
    public void tabBar() throws Exception {
        // With "huikan" set to "0", the publications tab is hidden once the server answers.
        Host.server.store.put("huikan", "0");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are turned off before MainActivity starts, which produces the
        // open-notifications dialog.
        shadowOf(nm).setNotificationsEnabled(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Notifications off: the dialog offers the app's settings page.
        Dialog notify = dialogSoon(d -> message(d).equals(app.getString(R.string.open_notify)));
        notify.findViewById(R.id.tv_sure).performClick();
        Intent settings = nextIntent(1000);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:com.selnolin.zhonghang"), settings.getData());

        View publications = main.findViewById(R.id.kanWu_layout);
        assertTrue(Host.idleUntil(() -> publications.getVisibility() == View.GONE, 5000));

        // Tabs switch and the ones left keep their fragment, hidden.
        Fragment first = fragment(main, FragmentFirst.class);
        main.findViewById(R.id.ll_tab2).performClick();
        // The fragment transaction runs on the main looper, so it is run before hidden states are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, main.which);
        assertTrue(first.isHidden());
        Fragment second = fragment(main, Fragment2.class);
        assertFalse(second.isHidden());
        main.findViewById(R.id.ll_tab1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returning to tab 1 reuses the same FragmentFirst instance instead of creating a new one.
        assertSame(first, fragment(main, FragmentFirst.class));
        assertFalse(first.isHidden());
        assertTrue(second.isHidden());

        // Logged out, the profile tab asks to log in.
        main.findViewById(R.id.ll_tab4).performClick();
        assertEquals("请先进行登录/Please Login", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class, Host.next(1000).getClass());
        // The refused profile tab leaves the selected tab index at 0.
        assertEquals(0, main.which);

        // A press more than two seconds after the last one only warns again; a second within two seconds
        // leaves (the app reads the wall clock).
        back(main);
        assertEquals("再按一次，退出程序", ShadowToast.getTextOfLatestToast());
        // 2.1 s separate this press from the first, so it only warns again. The next press right
        // after it finishes the activity.
        Thread.sleep(2100);
        back(main);
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }

    // ---------------------------------------------------------------- branches

    /** getVipHistory: 0 none, 1 under review, 3 refused, 2 VIP (the badge then turns VIP). */
    @Test
    public void vipHistoryStates() throws Exception {
        assertTrue(Host.logIn(REFUSED, PWD));
        Fragment4 profile = profileTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        View apply = profile.getView().findViewById(R.id.ll_apply_vip);
        // Each row: the stored Vip value, the expected toast or null, and the expected started
        // screen or null.
        String[][] cases = {
                {"0", null, ApplyVIPActivity.class.getName()},
                {"1", "您的资料正在审核中…/The information is verifying...", null},
                {"3", "审核失败，请重新审核/Tht information verify failed,please submissions again.", ApplyVIPActivity.class.getName()},
                {"2", "您已是VIP/You are already a VIP user", null}};
        for (String[] c : cases) {
            user(REFUSED).put("Vip", c[0]);
            // The toast is reset, so a null expectation means no toast at all in this round.
            ShadowToast.reset();
            apply.performClick();
            // The wait is 5 s when a screen is expected and 1 s when none is.
            Intent next = nextIntent(c[2] == null ? 1000 : 5000);
            // The Vip value serves as the assertion message, so a failure names its case.
            assertEquals(c[0], c[2], next == null ? null : next.getComponent().getClassName());
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
        }
        assertTrue(Host.idleUntil(() -> "VIP会员/VIP Member".equals(text(profile.getView(), R.id.iv_vip_text)), 5000));
        // Once the user is a VIP, the apply row loses its click listener as well as the badge
        // changing.
        assertFalse(apply.hasOnClickListeners());
    }

    /** As MainActivity's comment has it: installed 2.1 against 2.3 offers the update, equal does not; names compare part by part. */
    @Test
    public void versionComparison() throws Exception {
        // Each row: installed version, server version, and whether the update is offered. "1.9"
        // against "1.10" offers, so parts compare as numbers; "2.1" against "2.1.1" offers, so an
        // extra part counts as newer.
        String[][] cases = {{"2.1", "2.3", "offer"}, {"2.1", "2.1", null}, {"2.1", "2.0", null}, {"1.9", "1.10", "offer"},
                {"2.1", "2.1.1", "offer"}};
        for (String[] c : cases) {
            // The installed versionName is changed through Robolectric's package info before each
            // MainActivity is built.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = c[0];
            Host.server.store.getJSONObject("version").put("VerNum", c[1]);
            // Dialogs are reset so versionDialog() sees only this round's dialog.
            ShadowDialog.reset();
            Robolectric.buildActivity(MainActivity.class).setup();
            // The result of idleUntil is not checked here; the assertion below decides. The wait
            // is shorter when no dialog is expected.
            Host.idleUntil(() -> versionDialog() != null, c[2] == null ? 1500 : 5000);
            assertEquals(c[0] + " vs " + c[1], c[2] != null, versionDialog() != null);
        }
    }

    /** A forced update refused closes the app; an optional one refused only closes the dialog. */
    @Test
    public void refusingAnUpdate() throws Exception {
        JSONObject version = Host.server.store.getJSONObject("version").put("VerNum", "1.1");
        for (String flag : new String[]{"0", "1"}) {
            version.put("VerFlage", flag);
            ShadowDialog.reset();
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            VersupdateDialog update = dialogSoon(VersupdateDialog.class::isInstance);
            // With VerFlage "1" the cancel button shows the close text and closes the app; with
            // "0" it reads 以后再说 and only dismisses the dialog.
            assertEquals(flag.equals("1") ? app.getString(R.string.close) : "以后再说", text(update, R.id.btn_cancel));
            update.findViewById(R.id.btn_cancel).performClick();
            assertFalse(update.isShowing());
            assertEquals(flag.equals("1"), main.isFinishing());
        }
    }

    /** Link flag: 0/2 news or notice detail, 1 case, 3 exhibition, 4 issue list (MainActivity site 1). */
    @Test
    public void eachLinkType() throws Exception {
        Object[][] cases = {{"0", MessageDetailActivity.class}, {"1", BusinessCaseActivity.class},
                {"2", MessageDetailActivity.class}, {"3", MeetingShowActivity_2.class}, {"4", MagazineListActivity.class}};
        for (Object[] c : cases) {
            // Each link flag goes through WelcomeActivity, whose intent to MainActivity carries
            // site 1. MainActivity is then built from that intent and starts the detail screen
            // with id "7".
            Robolectric.buildActivity(WelcomeActivity.class, link((String) c[0], "7")).setup();
            Intent toMain = nextIntent(1000);
            assertEquals(1, toMain.getIntExtra("site", 0));
            Robolectric.buildActivity(MainActivity.class, toMain).setup();
            Intent detail = nextIntent(1000);
            assertEquals(((Class<?>) c[1]).getName(), detail.getComponent().getClassName());
            assertEquals("7", detail.getStringExtra("id"));
            if (c[1] == MessageDetailActivity.class) {
                // For news and notice detail, shareType equals the link flag (0 or 2).
                assertEquals(Integer.parseInt((String) c[0]), detail.getIntExtra("shareType", -1));
            }
        }
    }

    /** Push type (start()): 0 news, 1 notice, 2 exhibition, 3 issue list, others nothing; an http url opens the web page. */
    @Test
    public void eachPushType() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Each row: push type, expected screen (or null), and expected shareType, with -1 meaning
        // the extra is absent. Type "1" maps to shareType 2, and type "4" opens nothing.
        Object[][] cases = {{"0", MessageDetailActivity.class, 0}, {"1", MessageDetailActivity.class, 2},
                {"2", MeetingShowActivity_2.class, -1}, {"3", MagazineListActivity.class, -1}, {"4", null, -1}};
        for (Object[] c : cases) {
            app.sendBroadcast(push((String) c[0], "5"));
            Intent detail = nextIntent(1000);
            if (c[1] == null) {
                assertNull(detail);
                continue;
            }
            assertEquals(((Class<?>) c[1]).getName(), detail.getComponent().getClassName());
            assertEquals("5", detail.getStringExtra("id"));
            assertEquals(c[2], detail.getIntExtra("shareType", -1));
        }

        String url = Host.server.baseUrl() + "/page/forum.html";
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("url", url)).setup();
        Intent web = nextIntent(1000);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(url, web.getStringExtra("url"));
        // A url without an http scheme starts nothing within 300 ms.
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("url", "forum.html")).setup();
        assertNull(nextIntent(300));
    }

    // ---------------------------------------------------------------- helpers

    private static JSONObject user(String phone) throws Exception {
        for (int i = 0; i < Host.server.store.getJSONArray("users").length(); i++) {
            JSONObject u = Host.server.store.getJSONArray("users").getJSONObject(i);
            // Matches on the end of Phone, so a stored value with extra leading characters still
            // matches. If no user matches, the test fails with the phone.
            if (u.getString("Phone").endsWith(phone)) {
                return u;
            }
        }
        throw new AssertionError(phone);
    }

    private static Fragment4 profileTab(MainActivity main) throws Exception {
        main.findViewById(R.id.ll_tab4).performClick();
        // The result of the wait is not checked, so this can return null if the fragment does not
        // appear within 2 s.
        Host.idleUntil(() -> fragment(main, Fragment4.class) != null, 2000);
        return fragment(main, Fragment4.class);
    }

    private static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Only fragments with a view count, so fragments without a created view are skipped.
            // The first match wins.
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** Clicks a menu item; returns the screen it starts, if any. */
    private static Intent menu(Fragment4 profile, int position) throws Exception {
        GridView grid = profile.getView().findViewById(R.id.gv_menu);
        // The item view is built fresh from the adapter, with the position passed as both position
        // and id. The result is whatever activity starts within 300 ms, or null.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        return nextIntent(300);
    }

    private static Intent nextIntent(long ms) throws Exception {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each started intent is read
        // only once. The one-slot array carries it out of the lambda.
        Host.idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, ms);
        return next[0];
    }

    private static boolean toastSoon(String text) throws Exception {
        return Host.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Dialog> T dialogSoon(java.util.function.Predicate<Dialog> which) throws Exception {
        Dialog[] found = new Dialog[1];
        Host.idleUntil(() -> {
            // All shown dialogs are scanned, not only the latest, because more than one may be
            // open at once, such as the notification and update dialogs. If none matches within 5
            // s, the test fails.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && which.test(d)) {
                    found[0] = d;
                    return true;
                }
            }
            return false;
        }, 5000);
        assertNotNull(found[0]);
        return (T) found[0];
    }

    /** The text of a Sure2Dialog, "" for other dialogs. */
    private static String message(Dialog d) {
        TextView msg = d.findViewById(R.id.tv_msg);
        return msg == null ? "" : msg.getText().toString();
    }

    private static VersupdateDialog versionDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Returns the first update dialog ever shown since the last reset, whether or not it
            // is still showing.
            if (d instanceof VersupdateDialog) {
                return (VersupdateDialog) d;
            }
        }
        return null;
    }

    private static Intent link(String flag, String dataId) {
        // The explicit class sends the link straight to WelcomeActivity.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("zhonghang://open?dataId=" + dataId + "&flag=" + flag))
                .setClassName(RuntimeEnvironment.getApplication(), WelcomeActivity.class.getName());
    }

    /** As the push service's receiver sends it. */
    private static Intent push(String type, String id) {
        return new Intent("com.selnolin.zhonghang.haspush").putExtra("type", type).putExtra("id", id);
    }

    private static void back(Activity main) {
        // onKeyDown is called directly with a back key down event.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static String text(Object holder, int id) {
        // Accepts an Activity, a Dialog or a View. Anything else fails on the cast to View.
        View v = holder instanceof Activity ? ((Activity) holder).findViewById(id)
                : holder instanceof Dialog ? ((Dialog) holder).findViewById(id) : ((View) holder).findViewById(id);
        return ((TextView) v).getText().toString();
    }
}
