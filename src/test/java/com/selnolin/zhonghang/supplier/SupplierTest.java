/*
 * Robolectric tests that drive the supplier part of the app through its screens. They cover the
 * case list opened from the main screen's fourth menu, with its paging and pull-to-refresh, and a
 * case page with its share button and image taps. They also cover a deep link to a case, the
 * three-level product category picker, and the needs form with its checks and submission. Before
 * each test setUp calls Host.start and stores NOTICE_PROTOCOL = "1"; tearDown calls Host.stop.
 * Each newly started screen is taken with Host.next and its class is checked. Results of finished
 * picker screens reach their callers only when the tests pass them back through handBack.
 */
package com.selnolin.zhonghang.supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selnolin.zhonghang.Host;
import com.selnolin.zhonghang.R;
import com.selnolin.zhonghang.activity.BusinessActivity;
import com.selnolin.zhonghang.activity.BusinessCaseActivity;
import com.selnolin.zhonghang.activity.ConfirmNeedsActivity;
import com.selnolin.zhonghang.activity.LoginActivity;
import com.selnolin.zhonghang.activity.MainActivity;
import com.selnolin.zhonghang.activity.SelectCategoryActivity;
import com.selnolin.zhonghang.activity.SelectCategoryActivity2;
import com.selnolin.zhonghang.activity.SelectCategoryActivity3;
import com.selnolin.zhonghang.activity.WatchPhotoActivityNet;
import com.selnolin.zhonghang.activity.WelcomeActivity;
import com.selnolin.zhonghang.domain.News;
import com.umeng.socialize.ShareAction;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Supplier jobs: the case list and a case, the product categories, the needs form. */
@RunWith(RobolectricTestRunner.class)
public class SupplierTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
        // commit writes the preference synchronously, so the value is stored before the first
        // activity of the test is created.
        RuntimeEnvironment.getApplication().getSharedPreferences("notice_protocol", 0).edit()
                .putString("NOTICE_PROTOCOL", "1").commit();
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    @Test
    public void caseListPagesRefreshesAndOpensACase() throws Exception {
        Activity business = openBusiness();
        // A count of 11 is the header plus the ten cases of page 1; idleUntil's result is
        // asserted, so the test fails if the count doesn't reach 11 within the limit.
        ListView list = business.findViewById(R.id.lv_list);
        // the header is row 0
        assertTrue(Host.idleUntil(() -> list.getCount() == 11, 5000));
        // Position 1 is the first case because the header takes position 0; rowTitle reads the
        // on-screen row view, so that row must be visible.
        assertEquals("供应商案例 1/Supplier case 1", rowTitle(list, 1));

        // reaching the end loads page 2 (the last 2 of 12), then page 3 is empty
        list.setSelection(10);
        // 13 = header + 12 cases: page 2 was added after the ten of page 1, not put in their
        // place.
        assertTrue(Host.idleUntil(() -> list.getCount() == 13, 5000));
        // Position 12 holds the last of the 12 cases; it is read through getItemAtPosition rather
        // than through a row view.
        assertEquals("供应商案例 12/Supplier case 12", ((News) list.getItemAtPosition(12)).title);
        // up a little and down to the end again
        list.setSelection(5);
        // The condition is never true, so this call only lets the given time pass, and its result
        // is not checked.
        Host.idleUntil(() -> false, 200);
        // Reaching the end a second time asks for page 3, which is empty, and only the toast shows
        // that.
        list.setSelection(12);
        assertTrue(Host.idleUntil(() -> "没有更多了/NO MORE".equals(ShadowToast.getTextOfLatestToast()), 5000));

        // a pull down at the top reloads page 1
        list.setSelection(0);
        Host.idleUntil(() -> false, 200);
        // Host.pull on the refresh view acts as the pull down at the top of the list.
        Host.pull(business.findViewById(R.id.refresh), 400);
        // The count is back to 11 from 13: a reload of page 1 replaces the rows loaded so far
        // rather than adding to them.
        assertTrue(Host.idleUntil(() -> list.getCount() == 11, 5000));

        // After the reload the list is at the top, so row 2 is the second case, and clicking it
        // opens that case.
        row(list, 2).performClick();
        Activity detail = Host.next(2000);
        assertEquals(BusinessCaseActivity.class, detail.getClass());
        ShadowWebView web = shadowOf((android.webkit.WebView) detail.findViewById(R.id.web_agreement));
        // The page is loaded with loadDataWithBaseURL rather than by URL, so the test waits until
        // the shadow has recorded such a call and then reads its data.
        assertTrue(Host.idleUntil(() -> web.getLastLoadDataWithBaseURL() != null, 5000));
        String html = web.getLastLoadDataWithBaseURL().data;
        // The page must hold the case's title, date and text, and the image stays as the relative
        // path /img/case1.png.
        assertTrue(html, html.contains("供应商案例 2/Supplier case 2") && html.contains("2024-04-27")
                && html.contains("Details of case 2") && html.contains("<img src=\"/img/case1.png\">"));

        // once the case has loaded the title bar's share button shows and shares it to WeChat
        ShareAction.SHARED.clear();
        // The share button is checked only after the page's data has arrived, as waited for above.
        assertTrue(detail.findViewById(R.id.iv_rightimg).isShown());
        // The shared link is the server's base URL plus /share?type=case&id=2, where 2 is the id
        // of the case that was opened.
        assertEquals(Host.server.baseUrl() + "/share?type=case&id=2",
                Host.share(detail.findViewById(R.id.iv_rightimg), R.id.ll_share_wx).media.url);

        // a tap on an image of the page calls the interface the page's script is given
        Object images = web.getJavascriptInterface("imagelistener");
        // The object registered under the name imagelistener is taken from the shadow, and its
        // openImage(String) is called by reflection, as the page's script would call it, with the
        // image's full URL.
        images.getClass().getMethod("openImage", String.class).invoke(images, Host.server.baseUrl() + "/img/case1.png");
        Activity photo = Host.next(2000);
        assertEquals(WatchPhotoActivityNet.class, photo.getClass());
        // The photo screen receives that URL unchanged in the extra path.
        assertEquals(Host.server.baseUrl() + "/img/case1.png", photo.getIntent().getStringExtra("path"));

        // a link with type 1 opens the case through the main screen
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("zhonghang://open?dataId=3&flag=1"))
                .setClass(RuntimeEnvironment.getApplication(), WelcomeActivity.class);
        // setup takes WelcomeActivity through create, start and resume with the link as its
        // intent; dataId 3 in the link selects the case.
        Robolectric.buildActivity(WelcomeActivity.class, link).setup();
        // The main screen is started first and the case screen after it, so the two Host.next
        // calls must stay in this order.
        assertEquals(MainActivity.class, Host.next(2000).getClass());
        Activity linked = Host.next(2000);
        assertEquals(BusinessCaseActivity.class, linked.getClass());
        ShadowWebView web3 = shadowOf((android.webkit.WebView) linked.findViewById(R.id.web_agreement));
        assertTrue(Host.idleUntil(() -> web3.getLastLoadDataWithBaseURL() != null, 5000));
        // The text "Details of case 3" shows that the linked page is case 3.
        assertTrue(web3.getLastLoadDataWithBaseURL().data.contains("Details of case 3"));
    }

    @Test
    public void productTypePickOpensTheNeedsFormWithTheType() throws Exception {
        Activity business = openBusiness();
        // No user is logged in yet, so the click shows a login toast and opens LoginActivity
        // instead of the picker.
        business.findViewById(R.id.ll_product_type).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class, Host.next(2000).getClass());
        // Host.logIn with this phone and password must succeed for the rest of the test.
        assertTrue(Host.logIn("13800000001", "123456"));

        business.findViewById(R.id.ll_product_type).performClick();
        // Rows 1, 0 and 1 of the three levels give the type 工具/Tooling, checked below; after the
        // third pick, the next screen started is the needs form.
        Activity[] levels = pick(Host.next(2000), 1, 0, 1);
        Activity form = Host.next(2000);
        assertEquals(ConfirmNeedsActivity.class, form.getClass());
        assertEquals("工具/Tooling", ((TextView) form.findViewById(R.id.et_type)).getText().toString());
        // When the type comes from the picker, the form hides the arrow of its type field.
        assertEquals(View.GONE, form.findViewById(R.id.iv_arrow).getVisibility());
        // the picker closes behind the form
        handBack(levels[2], levels[1]);
        // Each level finishes once it has the result of the level above it, and this is checked
        // here for the first level.
        handBack(levels[1], levels[0]);
        assertTrue(levels[0].isFinishing());
    }

    @Test
    public void needsFormTakesTheTypeFromThePickerAndSubmits() throws Exception {
        Activity business = openBusiness();
        // The user logs in first, so the need button opens the form straight away.
        assertTrue(Host.logIn("13800000001", "123456"));
        business.findViewById(R.id.ll_product_need).performClick();
        Activity form = Host.next(2000);
        assertEquals(ConfirmNeedsActivity.class, form.getClass());
        fill(form, R.id.et_fill_name, "张三");
        fill(form, R.id.et_fill_company, "示例/Example");
        // The area code is typed without a plus sign; the submission below carries it as +86-.
        fill(form, R.id.et_qu_mobile, "86");
        fill(form, R.id.et_fill_mobile, "13900000000");
        fill(form, R.id.et_fill_email, "z@example.com");
        fill(form, R.id.et_fill_leave_message, "需要导航设备");

        // The type field starts the same three-level picker.
        form.findViewById(R.id.ll_select_type).performClick();
        // Rows 0, 0 and 1 give 通信/Communication.
        Activity[] levels = pick(Host.next(2000), 0, 0, 1);
        handBack(levels[2], levels[1]);
        handBack(levels[1], levels[0]);
        // The form gets the choice only after the results have been passed from the third level to
        // the second, then to the first, then to the form, so the type field is checked after
        // that.
        handBack(levels[0], form);
        assertEquals("通信/Communication", ((TextView) form.findViewById(R.id.et_type)).getText().toString());

        form.findViewById(R.id.tv_commit).performClick();
        // The form finishing marks a successful submission, and the toast then confirms it.
        assertTrue(Host.idleUntil(form::isFinishing, 5000));
        assertEquals("提交成功/Submitted", ShadowToast.getTextOfLatestToast());
        JSONArray sent = Host.server.submissions;
        // Only the last entry of the server's submissions is checked, so earlier entries don't
        // affect the assertions.
        JSONObject need = sent.getJSONObject(sent.length() - 1);
        assertEquals("submitProduct_new", need.getString("action"));
        // SelcetId, spelled as the form sends it, is 112: the third-level id of the picked
        // category, not its name.
        assertEquals("112", need.getString("SelcetId"));
        // UserId 1 is the user logged in above.
        assertEquals("1", need.getString("UserId"));
        // Area code 86 and number 13900000000 are sent joined as +86-13900000000.
        assertEquals("+86-13900000000", need.getString("Phone"));
    }

    @Test
    public void needsFormChecksEachFieldInTurn() throws Exception {
        // The form is built on its own, with no login and no start from the business screen.
        Activity form = Robolectric.buildActivity(ConfirmNeedsActivity.class).setup().get();
        // fields[i] and asks[i] pair up in the order the form checks them: name, company, mobile
        // number, area code, email.
        int[] fields = {R.id.et_fill_name, R.id.et_fill_company, R.id.et_fill_mobile, R.id.et_qu_mobile, R.id.et_fill_email};
        String[] asks = {"请输入您的姓名/Please enter your name", "请输入您的企业名称/Please enter your enterprise name",
                "请输入您的手机号/Please enter your cell mobile number", "请输入国家区号/Please enter your area code.",
                "请输入您的邮箱/Please enter your E-mail"};
        // Each round submits with fields 0 to i-1 filled, expects the prompt for field i, then
        // fills that field with x. For example, the first click, with nothing filled, asks for the
        // name; after the name is filled, the next click asks for the company.
        for (int i = 0; i < fields.length; i++) {
            form.findViewById(R.id.tv_commit).performClick();
            assertEquals(asks[i], ShadowToast.getTextOfLatestToast());
            fill(form, fields[i], "x");
        }
        form.findViewById(R.id.tv_commit).performClick();
        // Every text field but the message is now filled, so the missing type is reported next.
        assertEquals("请选择产品类型/Please select your product type", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.ll_select_type).performClick();
        // The type field starts the picker with needback set to true; the test reads that intent
        // instead of running the picker.
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(picker.getBooleanExtra("needback", false));
        // The picker's answer is given directly: result code 25 with id3 111 and name
        // 导航/Navigation.
        shadowOf(form).receiveResult(picker, 25, new Intent().putExtra("id3", "111").putExtra("name", "导航/Navigation"));
        form.findViewById(R.id.tv_commit).performClick();
        // With a type chosen, the message is the last field checked.
        assertEquals("请输入留言内容/Please enter the message", ShadowToast.getTextOfLatestToast());
        fill(form, R.id.et_fill_leave_message, "x");

        // all filled: the server answers, here refusing a user who is not logged in
        form.findViewById(R.id.tv_commit).performClick();
        // No user is logged in, so the server refuses the submission, and the refusal is shown as
        // a toast.
        assertTrue(Host.idleUntil(() -> "请先登录/Please log in".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // A refused submission leaves the form open.
        assertFalse(form.isFinishing());
    }

    /** Home menu 4 of the main screen. */
    private static Activity openBusiness() throws Exception {
        // Opens the main screen and clicks its fourth menu; the next started screen must be
        // BusinessActivity.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_menu_4).performClick();
        Activity business = Host.next(2000);
        assertEquals(BusinessActivity.class, business.getClass());
        return business;
    }

    /** Picks the given rows on the three category levels; returns the three screens. */
    private static Activity[] pick(Activity first, int... rows) throws Exception {
        // Only the first screen is given; the second and third are taken with Host.next after the
        // click on the level before. rows needs at least three values, one per level.
        Activity[] levels = {first, null, null};
        Class<?>[] types = {SelectCategoryActivity.class, SelectCategoryActivity2.class, SelectCategoryActivity3.class};
        for (int i = 0; i < 3; i++) {
            assertEquals(types[i], levels[i].getClass());
            ListView list = levels[i].findViewById(R.id.lv_list);
            // The rows load after the screen opens, so the click waits until the list has at least
            // one.
            assertTrue(Host.idleUntil(() -> list.getCount() > 0, 5000));
            // rows[i] is used as both the position and the id of the clicked row; row() returns
            // the row's view, so that row must be on screen.
            list.performItemClick(row(list, rows[i]), rows[i], rows[i]);
            // The third click opens no further level; that screen finishes instead, which is
            // checked after the loop.
            if (i < 2) {
                levels[i + 1] = Host.next(2000);
            }
        }
        // Only the third level is finished here; the first two stay open until handBack passes the
        // results down.
        assertTrue(levels[2].isFinishing());
        return levels;
    }

    /** The host's part: a finished screen's result goes to the screen that started it. */
    private static void handBack(Activity child, Activity caller) {
        // The child must already be finishing with result code 25, the code the picker screens
        // return.
        assertTrue(child.isFinishing());
        assertEquals(25, shadowOf(child).getResultCode());
        // receiveResult finds the request code the caller used for the child's intent and calls
        // the caller's onActivityResult with the child's result intent.
        shadowOf(caller).receiveResult(child.getIntent(), 25, shadowOf(child).getResultIntent());
    }

    /** The row as shown on the screen. */
    private static View row(ListView list, int position) {
        // getChildAt counts from the first visible row: with row 5 first visible, position 12 is
        // child 7. A position that is off the screen gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String rowTitle(ListView list, int position) {
        // Reads the row's tv_title, so it fails for a row that is not on screen.
        return ((TextView) row(list, position).findViewById(R.id.tv_title)).getText().toString();
    }

    private static void fill(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

}
