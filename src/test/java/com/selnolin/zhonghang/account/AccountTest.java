/*
 * Runs the account flows end to end against the stub server: register, phone, WeChat and LinkedIn
 * sign-in, password reset and change, a profile edit with a gallery picture, log out and account
 * closing, the agreement pages, and the form checks. Each test taps real screens and follows the
 * screens they start through Host.next, then checks results in three places: toasts, the app's
 * preferences and MyApplication.uId, and the server's JSON store read through user. The main
 * screen is built lazily by loginFromProfileTab or openProfile and kept in mainCtl and main for
 * the rest of the test, so later taps act on the same tab state.
 */
package com.selnolin.zhonghang.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.jpush.android.api.JPushInterface;

import com.google.android.material.tabs.TabLayout;
import com.selnolin.zhonghang.Host;
import com.selnolin.zhonghang.R;
import com.selnolin.zhonghang.activity.AboutUsActivity;
import com.selnolin.zhonghang.activity.ChangePwdActivity;
import com.selnolin.zhonghang.activity.ForgetPwdActivity;
import com.selnolin.zhonghang.activity.LoginActivity;
import com.selnolin.zhonghang.activity.MainActivity;
import com.selnolin.zhonghang.activity.RegisterProtocolActivity;
import com.selnolin.zhonghang.application.MyApplication;
import com.selnolin.zhonghang.fragment.Fragment4;
import com.selnolin.zhonghang.utils.SpUtils;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Null until a helper builds it; JUnit makes a new instance for each test, so no main screen
     * carries over between tests.
     */
    private ActivityController<MainActivity> mainCtl;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Host.start();
        // A null alias lets a test tell a set alias from none, and an empty ACCOUNTS map makes any
        // third-party sign-in fail until a test puts an account in it.
        JPushInterface.alias = null;
        UMShareAPI.ACCOUNTS.clear();
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void registerStoresTheUserAndOpensTheProfileTab() throws Exception {
        // The registration form is tab 1 of the login screen, fragment 1 in fragmentList.
        LoginActivity login = loginFromProfileTab();
        ((TabLayout) login.findViewById(R.id.tabLayout)).getTabAt(1).select();
        View form = login.fragmentList.get(1).getView();
        set(form, R.id.et_fill_company, "新公司");
        set(form, R.id.et_fill_name, "赵注册");
        set(form, R.id.et_qu_mobile, "86");
        set(form, R.id.et_fill_phone, "13900000009");
        // After a sent code the button counts down with text ending in 秒后重发 and is not clickable
        // meanwhile.
        TextView getCode = form.findViewById(R.id.tv_getcode);
        getCode.performClick();
        assertTrue(Host.idleUntil(() -> getCode.getText().toString().endsWith("秒后重发"), 5000));
        assertEquals("验证码已发送/Code sent", ShadowToast.getTextOfLatestToast());
        assertFalse(getCode.isClickable());
        set(form, R.id.et_fill_verify_code, Host.server.codes.get("+86-13900000009"));
        set(form, R.id.et_fill_password, "pw9999");
        set(form, R.id.et_fill_email, "zhao@example.com");
        // Ticks the protocol box; without it commit only shows the agreement toast, as the last
        // rows of eachEmptyFieldHasItsMessageAndSendsNothing check.
        form.findViewById(R.id.iv_protocol).performClick();
        form.findViewById(R.id.tv_commit).performClick();
        // A successful registration finishes the login screen.
        assertTrue(Host.idleUntil(login::isFinishing, 5000));

        // The new id comes from the stored user_id; the server keeps the phone as "+" area code,
        // dash, number, e.g. "+86-13900000009".
        String id = SpUtils.getString(login, "user_id", "");
        assertEquals("+86-13900000009", user(id).getString("Phone"));
        assertEquals(id, MyApplication.uId);
        assertEquals("+86-13900000009", SpUtils.getString(login, "mobile", ""));
        assertEquals("赵注册", SpUtils.getString(login, "Name", ""));
        // The JPush alias is the user's id.
        assertEquals(id, JPushInterface.alias);

        View profile = openProfile();
        assertEquals("赵注册", ((TextView) profile.findViewById(R.id.tv_name)).getText().toString());
        // The stored password works for a fresh login on a new login screen.
        assertTrue(Host.logIn("13900000009", "pw9999"));
    }

    @Test
    public void phoneLoginRefusesAWrongPasswordThenLogsIn() throws Exception {
        // The phone login fields are looked up through the whole window rather than through one
        // tab's view.
        LoginActivity login = loginFromProfileTab();
        View form = login.getWindow().getDecorView();
        set(form, R.id.et_qu_mobile, "86");
        set(form, R.id.et_fill_phone, "13800000001");
        set(form, R.id.et_fill_pwd, "000000");
        login.findViewById(R.id.iv_protocol).performClick();
        login.findViewById(R.id.tv_commit).performClick();
        // The server's user 13800000001 has password 123456, so 000000 is refused; the failure
        // leaves uId at "0" and stores no user_id.
        assertTrue(Host.idleUntil(() -> "手机号或密码错误/Wrong number or password".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(login.isFinishing());
        assertEquals("0", MyApplication.uId);
        assertFalse(SpUtils.containsKey(login, "user_id"));

        set(form, R.id.et_fill_pwd, "123456");
        login.findViewById(R.id.tv_commit).performClick();
        assertTrue(Host.idleUntil(login::isFinishing, 5000));
        assertEquals("登录成功/Logged in", ShadowToast.getTextOfLatestToast());
        // The server's seeded user 1 carries Name 王会员 and Status 1, which the login copies into
        // preferences.
        assertEquals("1", MyApplication.uId);
        assertEquals("王会员", SpUtils.getString(login, "Name", ""));
        assertEquals("1", SpUtils.getString(login, "Status", ""));
        assertEquals("1", JPushInterface.alias);
    }

    @Test
    public void weChatSignInLogsInAndWithoutAnAccountFails() throws Exception {
        LoginActivity login = loginFromProfileTab();
        // With no WeChat account in ACCOUNTS the authorisation fails, a 授权失败 toast shows and the
        // login screen stays open.
        login.findViewById(R.id.ll_wx).performClick();
        assertTrue(Host.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("授权失败"), 3000));
        assertFalse(login.isFinishing());

        Map<String, String> wx = new HashMap<>();
        wx.put("openid", "wx-open-7");
        wx.put("screen_name", "微信用户");
        wx.put("profile_image_url", "/img/avatar.png");
        // The account's openid is stored on the server as Wxcode and profile_image_url as Picture;
        // AUTH_TYPE 1 marks a WeChat login.
        UMShareAPI.ACCOUNTS.put(SHARE_MEDIA.WEIXIN, wx);
        login.findViewById(R.id.ll_wx).performClick();
        assertTrue(Host.idleUntil(login::isFinishing, 5000));
        String id = MyApplication.uId;
        assertEquals("微信用户", SpUtils.getString(login, "Name", ""));
        assertEquals("1", SpUtils.getString(login, "AUTH_TYPE", ""));
        assertEquals(id, JPushInterface.alias);
        JSONObject user = user(id);
        assertEquals("wx-open-7", user.getString("Wxcode"));
        assertEquals("/img/avatar.png", user.getString("Picture"));
    }

    /** With no account the sign-in fails; with one, its /v2/me profile logs in (LoginType 2). */
    @Test
    public void linkedInSignInLogsInAndWithoutAnAccountFails() throws Exception {
        LoginActivity login = loginFromProfileTab();
        login.findViewById(R.id.ll_ly).performClick();
        assertTrue(Host.idleUntil(() -> "授权失败！Error!".equals(ShadowToast.getTextOfLatestToast()), 3000));
        assertFalse(login.isFinishing());
        Map<String, String> me = new HashMap<>();
        me.put("id", "li-42");
        me.put("localizedFirstName", "Ada");
        me.put("localizedLastName", "Lovelace");
        // The LinkedIn id is stored as Ly and AUTH_TYPE is 2; the profile shows the first and last
        // names joined by a space, "Ada Lovelace".
        UMShareAPI.ACCOUNTS.put(SHARE_MEDIA.LINKEDIN, me);
        login.findViewById(R.id.ll_ly).performClick();
        assertTrue(Host.idleUntil(login::isFinishing, 5000));
        assertEquals("li-42", user(MyApplication.uId).getString("Ly"));
        assertEquals("2", SpUtils.getString(login, "AUTH_TYPE", ""));
        TextView name = openProfile().findViewById(R.id.tv_name);
        assertTrue(Host.idleUntil(() -> "Ada Lovelace".equals(name.getText().toString()), 3000));
    }

    @Test
    public void forgotPasswordSetsANewOne() throws Exception {
        LoginActivity login = loginFromProfileTab();
        login.findViewById(R.id.tv_forget_pwd).performClick();
        // The reset screen is its own activity; the server's codes map, keyed like
        // "+86-13800000002", holds the code it sent.
        Activity forget = Host.next(2000);
        assertEquals(ForgetPwdActivity.class, forget.getClass());
        View form = forget.getWindow().getDecorView();
        set(form, R.id.et_qu_mobile, "86");
        set(form, R.id.et_fill_phone, "13800000002");
        forget.findViewById(R.id.tv_getcode).performClick();
        assertTrue(Host.idleUntil(() -> "验证码已发送/Code sent".equals(ShadowToast.getTextOfLatestToast()), 5000));
        set(form, R.id.et_fill_verify_code, Host.server.codes.get("+86-13800000002"));
        set(form, R.id.et_fill_password, "newpw2");
        forget.findViewById(R.id.tv_commit).performClick();
        assertTrue(Host.idleUntil(forget::isFinishing, 5000));
        assertEquals("密码已重置/Password reset", ShadowToast.getTextOfLatestToast());

        // After the reset the old password 123456 is refused and the new one logs in.
        assertFalse(Host.logIn("13800000002", "123456"));
        assertTrue(Host.logIn("13800000002", "newpw2"));
    }

    @Test
    public void changePasswordFromTheProfileMenu() throws Exception {
        assertTrue(Host.logIn("13800000001", "123456"));
        View profile = openProfile();
        // Menu item 4 opens the change password screen for a phone user; for a third-party user it
        // only shows a toast (see profileTabAsksForLoginAndChangePasswordOnlyForPhoneUsers).
        menu(profile, 4);
        Activity change = Host.next(2000);
        assertEquals(ChangePwdActivity.class, change.getClass());
        View form = change.getWindow().getDecorView();
        set(form, R.id.et_old_password, "000000");
        set(form, R.id.et_new_password, "abc123");
        set(form, R.id.et_fill_password, "abc124");
        change.findViewById(R.id.tv_commit).performClick();
        // The toast is read without idling, so the mismatch between the new password and its
        // repeat is caught before any request.
        assertEquals("密码输入不一致", ShadowToast.getTextOfLatestToast());

        set(form, R.id.et_fill_password, "abc123");
        change.findViewById(R.id.tv_commit).performClick();
        // The server rejects the wrong old password and the screen stays open.
        assertTrue(Host.idleUntil(() -> "旧密码错误/Wrong old password".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(change.isFinishing());

        set(form, R.id.et_old_password, "123456");
        change.findViewById(R.id.tv_commit).performClick();
        assertTrue(Host.idleUntil(change::isFinishing, 5000));
        assertEquals("修改成功/Password changed", ShadowToast.getTextOfLatestToast());
        assertFalse(Host.logIn("13800000001", "123456"));
        assertTrue(Host.logIn("13800000001", "abc123"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editProfileWithAPickedPicture() throws Exception {
        // The phone: app storage under Android/data, a gallery with one large photo, permissions given.
        File storage = RuntimeEnvironment.getTempDirectory().create("sdcard").toFile();
        File appData = new File(storage, "Android/data");
        appData.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(appData.toPath());
        // 600 x 600 pixels of seeded noise make a deterministic JPEG that compresses poorly, so
        // the smaller upload checked further on is a real reduction.
        BufferedImage photo = new BufferedImage(600, 600, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(1);
        for (int x = 0; x < 600; x++) {
            for (int y = 0; y < 600; y++) {
                photo.setRGB(x, y, random.nextInt());
            }
        }
        // Gallery reads this static field for every query and file it serves.
        Gallery.photo = new File(storage, "DCIM/photo.jpg");
        Gallery.photo.getParentFile().mkdirs();
        ImageIO.write(photo, "jpg", Gallery.photo);
        // Registers Gallery under "media", MediaStore's authority, so the picker's queries and
        // file opens reach it.
        Robolectric.setupContentProvider(Gallery.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        assertTrue(Host.logIn("13800000001", "123456"));
        openProfile().findViewById(R.id.iv_avater).performClick();
        Activity info = Host.next(2000);
        View form = info.getWindow().getDecorView();
        // The form is filled from the server's user 1 before any edit.
        assertEquals("王会员", ((TextView) form.findViewById(R.id.et_fill_name)).getText().toString());
        assertEquals("vip@example.com", ((TextView) form.findViewById(R.id.et_fill_email)).getText().toString());
        set(form, R.id.et_fill_name, "王新名");

        // The picker (the double-tap guard wants the clock past 600 ms): tap the photo in its grid.
        Host.idleUntil(() -> false, 700);
        info.findViewById(R.id.iv_photo).performClick();
        // Peeking leaves the intent queued for Host.next; the same intent is handed back with the
        // picker's result.
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        FragmentActivity picker = (FragmentActivity) Host.next(2000);
        RecyclerView grid = picker.findViewById(com.luck.picture.lib.R.id.recycler);
        // Waits for more than one child in the grid; child 1 is tapped as the gallery's photo.
        assertTrue(Host.idleUntil(() -> grid.getChildCount() > 1, 5000));
        grid.getChildAt(1).performClick();
        assertTrue(Host.idleUntil(picker::isFinishing, 5000));
        // Host.next built the picker on its own, so its result code and intent are passed to the
        // info screen by hand.
        shadowOf(info).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ImageView shown = info.findViewById(R.id.iv_photo);
        // The info screen shows the picked picture once its drawable differs from the placeholder.
        assertTrue(Host.idleUntil(() -> loaded(shown), 3000));

        info.findViewById(R.id.tv_commit).performClick();
        assertTrue(Host.idleUntil(info::isFinishing, 5000));
        assertEquals("修改成功/Saved", ShadowToast.getTextOfLatestToast());
        JSONObject user = user("1");
        assertEquals("王新名", user.getString("Name"));
        // What was sent is Luban's smaller copy, not the gallery's file.
        File uploaded = new File("stubs/server/files" + user.getString("Picture"));
        uploaded.deleteOnExit();
        assertTrue(uploaded.length() > 0 && uploaded.length() < Gallery.photo.length());

        View profile = openProfile();
        TextView name = profile.findViewById(R.id.tv_name);
        // The profile picks up the new name and picture from the server, both within a few
        // seconds.
        assertTrue(Host.idleUntil(() -> "王新名".equals(name.getText().toString()), 5000));
        ImageView avatar = profile.findViewById(R.id.iv_avater);
        assertTrue(Host.idleUntil(() -> loaded(avatar), 3000));
    }

    @Test
    public void logOutAndCloseAccount() throws Exception {
        assertTrue(Host.logIn("13800000001", "123456"));
        View profile = openProfile();
        // Log out asks first; confirm taps the dialog's positive button.
        profile.findViewById(R.id.tv_logout).performClick();
        confirm();
        assertLoggedOut();

        assertTrue(Host.logIn("13800000001", "123456"));
        profile = openProfile();
        // Menu item 8 closes the account after the same confirmation and leaves the same
        // logged-out state.
        menu(profile, 8);
        confirm();
        assertLoggedOut();
    }

    @Test
    public void agreementPrivacyAndAboutPagesShowTheServersArticle() throws Exception {
        // The consent dialog at the first start links both pages.
        Host.launch();
        Dialog rule = ShadowDialog.getLatestDialog();
        TextView content = rule.findViewById(R.id.tv_content);
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        links[0].onClick(content);
        assertArticle("用户协议/User protocol", "用户协议/User Agreement");
        links[1].onClick(content);
        assertArticle("隐私政策/Privacy policy", "隐私政策/Privacy Policy");

        // The login screen links them on both tabs.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each of the two login tabs carries both links, and each link opens its own
        // RegisterProtocolActivity.
        for (Fragment tab : login.fragmentList) {
            tab.getView().findViewById(R.id.tv_register_protocol).performClick();
            assertArticle("用户协议/User protocol", "用户协议/User Agreement");
            tab.getView().findViewById(R.id.tv_hidden_protocol).performClick();
            assertArticle("隐私政策/Privacy policy", "隐私政策/Privacy Policy");
        }

        assertTrue(Host.logIn("13800000001", "123456"));
        // Menu item 2 opens the about page, whose web view shows the server's article.
        menu(openProfile(), 2);
        Activity about = Host.next(2000);
        assertEquals(AboutUsActivity.class, about.getClass());
        assertWebShows(about, "关于我们/About Us");
    }

    // ---------------------------------------------------------------- branches

    @Test
    public void eachEmptyFieldHasItsMessageAndSendsNothing() throws Exception {
        // The user count before the taps; it must be unchanged at the end, so no registration
        // reached the server.
        int users = Host.server.store.getJSONArray("users").length();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View form = login.fragmentList.get(1).getView();
        // Get code checks the phone first, then the area code.
        form.findViewById(R.id.tv_getcode).performClick();
        assertEquals("请输入手机号/Please enter your cell phone number.", ShadowToast.getTextOfLatestToast());
        set(form, R.id.et_fill_phone, "13900000008");
        form.findViewById(R.id.tv_getcode).performClick();
        assertEquals("请输入国家区号/Please enter your area code.", ShadowToast.getTextOfLatestToast());
        set(form, R.id.et_fill_phone, "");
        // Each row: a field id as text, the value to fill, and the toast expected when commit is
        // tapped while that field is still empty; the last row, with no field, expects the
        // protocol message. Rows follow the order in which the form checks its fields.
        String[][] register = {
                {"" + R.id.et_fill_company, "新公司", "请输入您的企业名称/Please enter your enterprise name"},
                {"" + R.id.et_fill_name, "赵注册", "请输入您的姓名/Please enter your name"},
                {"" + R.id.et_fill_phone, "13900000008", "请输入您的手机号/Please enter your cell phone number"},
                {"" + R.id.et_qu_mobile, "86", "请输入国家区号/Please enter your area code."},
                {"" + R.id.et_fill_verify_code, "123456", "请输入验证码./Please enter the verification code."},
                {"" + R.id.et_fill_password, "pw", "请输入您的密码./Please enter your password."},
                {"" + R.id.et_fill_email, "a@b.c", "请输入您的邮箱./Please enter your email."},
                {null, null, "请先同意《用户协议》和《隐私政策》/Please agree the PROTOCOL first."}};
        // The last row fills nothing, so commit is never tapped with every field filled and the
        // protocol ticked.
        checkInOrder(form, register);

        form = login.fragmentList.get(0).getView();
        String[][] phoneLogin = {
                {"" + R.id.et_fill_phone, "13800000001", "请输入您的手机号/Please enter your cell mobile number."},
                {"" + R.id.et_qu_mobile, "86", "请输入国家区号/Please enter your area code."},
                {"" + R.id.et_fill_pwd, "123456", "请输入密码/Please enter your password."},
                {null, null, "请先同意《用户协议》和《隐私政策》/Please agree the PROTOCOL first."}};
        checkInOrder(form, phoneLogin);

        // 300 ms of looper time lets any request a tap had sent land, before checking that none
        // finished the screen, added a user or logged in.
        Host.idleUntil(() -> false, 300);
        assertFalse(login.isFinishing());
        assertEquals(users, Host.server.store.getJSONArray("users").length());
        assertEquals("0", MyApplication.uId);
    }

    @Test
    public void profileTabAsksForLoginAndChangePasswordOnlyForPhoneUsers() throws Exception {
        mainCtl = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainCtl.get();
        // Both "0" and "" count as no user: each tap shows the login toast and opens the login
        // screen.
        for (String nobody : new String[]{"0", ""}) {
            MyApplication.uId = nobody;
            main.findViewById(R.id.ll_tab4).performClick();
            assertEquals("请先进行登录/Please Login", ShadowToast.getTextOfLatestToast());
            assertEquals(LoginActivity.class, Host.next(2000).getClass());
            // which stays 0, so the tap did not switch to the profile tab.
            assertEquals(0, main.which);
        }

        // A WeChat user has no password to change.
        Map<String, String> wx = new HashMap<>();
        wx.put("openid", "wx-open-8");
        wx.put("screen_name", "微信用户");
        UMShareAPI.ACCOUNTS.put(SHARE_MEDIA.WEIXIN, wx);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.ll_wx).performClick();
        assertTrue(Host.idleUntil(login::isFinishing, 5000));
        View profile = openProfile();
        // which is 3 once the profile tab is open.
        assertEquals(3, main.which);
        menu(profile, 4);
        assertEquals("第三方登录用户无修改密码/Third party logged in users do not need to modify the password.",
                ShadowToast.getTextOfLatestToast());
        // No screen starts within 300 ms after the refused menu item.
        assertNull(Host.next(300));
    }

    // ---------------------------------------------------------------- helpers

    /** The main screen as the launcher starts it; a tap on the profile tab opens the login screen. */
    private LoginActivity loginFromProfileTab() throws Exception {
        // Reuses the main screen if this test has already built one.
        if (main == null) {
            mainCtl = Robolectric.buildActivity(MainActivity.class).setup();
            main = mainCtl.get();
        }
        main.findViewById(R.id.ll_tab4).performClick();
        // The login screen is the next started activity after the profile tab tap.
        return (LoginActivity) Host.next(2000);
    }

    /** Taps the profile tab (logged in) and returns its view once the server's profile is shown. */
    private View openProfile() throws Exception {
        if (main == null) {
            mainCtl = Robolectric.buildActivity(MainActivity.class).setup();
            main = mainCtl.get();
        } else {
            // Pausing and resuming runs the built main screen through onResume again after another
            // screen has closed.
            mainCtl.pause().resume();
        }
        main.findViewById(R.id.ll_tab4).performClick();
        Fragment4[] f = new Fragment4[1];
        // Ready once a Fragment4 is attached and resumed and the key named by SpUtils.Type is
        // stored; f carries the found fragment out of the lambda.
        assertTrue(Host.idleUntil(() -> (f[0] = profile()) != null && f[0].isResumed()
                && SpUtils.containsKey(main, SpUtils.Type), 5000));
        return f[0].getView();
    }

    /**
     * The first Fragment4 among the main screen's fragments, or null when none is attached yet.
     */
    private Fragment4 profile() {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof Fragment4) {
                return (Fragment4) f;
            }
        }
        return null;
    }

    private static void menu(View profile, int position) {
        GridView grid = profile.findViewById(R.id.gv_menu);
        // Clicks the grid item at position with no item view, using the position as the id too.
        grid.performItemClick(null, position, position);
    }

    private static void confirm() throws Exception {
        // The latest dialog must be an AlertDialog, or the cast throws.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private void assertLoggedOut() throws Exception {
        // A logged-out state: the login screen opens, uId is "", user_id is gone, the JPush alias
        // is "-1" and the main screen is back on its first tab.
        assertEquals(LoginActivity.class, Host.next(2000).getClass());
        assertEquals("", MyApplication.uId);
        assertFalse(SpUtils.containsKey(main, "user_id"));
        assertEquals("-1", JPushInterface.alias);
        assertEquals(0, main.which);
        assertTrue(main.findViewById(R.id.ll_tab1).isShown());
    }

    private static void assertArticle(String title, String html) throws Exception {
        Activity page = Host.next(2000);
        assertEquals(RegisterProtocolActivity.class, page.getClass());
        assertEquals(title, ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertWebShows(page, html);
    }

    private static void assertWebShows(Activity page, String html) throws Exception {
        WebView web = page.findViewById(R.id.web_agreement);
        // Waits until the web view got HTML through loadDataWithBaseURL, then checks that it holds
        // the expected text.
        assertTrue(Host.idleUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null, 5000));
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(html));
    }

    /** Fills the fields one by one: before each, the tap on commit shows that field's message. */
    private static void checkInOrder(View form, String[][] steps) {
        for (String[] step : steps) {
            form.findViewById(R.id.tv_commit).performClick();
            assertEquals(step[2], ShadowToast.getTextOfLatestToast());
            // A row with no field only checks its message and fills nothing.
            if (step[0] != null) {
                set(form, Integer.parseInt(step[0]), step[1]);
            }
        }
    }

    private static void set(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /**
     * Scans the server's users for the matching Id string; null when none matches.
     */
    private static JSONObject user(String id) throws Exception {
        JSONArray users = Host.server.store.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("Id").equals(id)) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    /** A picture has replaced the placeholder. */
    private static boolean loaded(ImageView view) {
        // Decodes the placeholder on each call; sameAs compares the pixels, so a different picture
        // counts as loaded.
        Bitmap placeholder = BitmapFactory.decodeResource(view.getResources(), R.drawable.de_avater);
        return view.getDrawable() instanceof BitmapDrawable
                && !((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(placeholder);
    }

    /** The phone's gallery (MediaStore): one photo. */
    public static class Gallery extends ContentProvider {
        /**
         * Set by editProfileWithAPickedPicture before the provider is registered.
         */
        static File photo;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, Bundle args, CancellationSignal signal) {
            // Only the first page (no args or offset 0) gets the row, so paged queries end after
            // one photo.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (args == null || args.getInt(ContentResolver.QUERY_ARG_OFFSET) == 0) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < row.length; i++) {
                    // Fills each requested column: the photo's path, type, size and 600 x 600
                    // size; any other column gets 1.
                    switch (projection[i]) {
                        case "_data": row[i] = photo.getPath(); break;
                        case "mime_type": row[i] = "image/jpeg"; break;
                        case "_size": row[i] = photo.length(); break;
                        case "width": case "height": row[i] = 600; break;
                        default: row[i] = 1;
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The older query form passes no bundle, so it always returns the first page with the
            // photo.
            return query(uri, projection, (Bundle) null, null);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Every uri opens the same photo, read only.
            return ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        // The gallery is read only.
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
