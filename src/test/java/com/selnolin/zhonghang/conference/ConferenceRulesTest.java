/*
 * Robolectric tests of the exhibition detail screen's rules: which tabs the strip builds from the
 * sections an exhibition has, how the PDF list gates a tap by login and VIP status, and the fixed
 * order in which the feedback form checks its fields. Each test runs between Host.start and
 * Host.stop. Tests log in through Host where they need to and wait on the UI with Host.idleUntil
 * instead of fixed sleeps. Opening an exhibition, reading text and filling the form go through the
 * static helpers of ConferenceTest.
 */
package com.selnolin.zhonghang.conference;

import static com.selnolin.zhonghang.conference.ConferenceTest.fillFeedback;
import static com.selnolin.zhonghang.conference.ConferenceTest.lastSubmission;
import static com.selnolin.zhonghang.conference.ConferenceTest.openExhibition;
import static com.selnolin.zhonghang.conference.ConferenceTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.selnolin.zhonghang.Host;
import com.selnolin.zhonghang.R;
import com.selnolin.zhonghang.activity.ApplyVIPActivity;
import com.selnolin.zhonghang.activity.LoginActivity;
import com.selnolin.zhonghang.activity.SingleFeedBackActivity;
import com.selnolin.zhonghang.utils.SpUtils;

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

@RunWith(RobolectricTestRunner.class)
public class ConferenceRulesTest {

    /**
     * Paired with tearDown: Host is started before every test and stopped after it.
     */
    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    @Test
    public void tabStripHasATabPerSectionPresentAndTabsFindTheirRows() throws Exception {
        // exhibition 2: sections B, D and F; G is an empty list; C, E and H are missing
        Activity detail = openExhibition(1);
        // The strip's children are the tabs in order. Exhibition index 1 gets one tab for the
        // intro, one each for sections B, D and F, and one for the files, which makes five.
        ViewGroup tabs = detail.findViewById(R.id.ll_scroll_layout);
        String[] titles = {"活动介绍", "交通住宿", "会场布置", "现场掠影", "演讲资料"};
        assertEquals(titles.length, tabs.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], text(tabs.getChildAt(i), R.id.tv_tab_zh));
            // Only the first tab starts with its underline shown.
            assertEquals(i == 0, tabs.getChildAt(i).findViewById(R.id.v_line).isShown());
        }
        // five tabs fit: no arrows
        assertEquals(View.GONE, detail.findViewById(R.id.iv_right_arrow).getVisibility());

        // rows after the header: B, D, F; then the footer with the files
        ListView list = detail.findViewById(R.id.lv_list);
        // Tab i brings row i to the top. Row 0 is the header, rows 1 to 3 are B, D and F, and row
        // 4 is the footer. The empty G section therefore has neither a row nor a tab.
        tabs.getChildAt(2).performClick();
        assertTrue(Host.idleUntil(() -> list.getFirstVisiblePosition() == 2, 2000));
        tabs.getChildAt(4).performClick();
        assertTrue(Host.idleUntil(() -> list.getFirstVisiblePosition() == 4, 2000));
        // The tapped tab takes over the underline.
        assertTrue(tabs.getChildAt(4).findViewById(R.id.v_line).isShown());
        tabs.getChildAt(0).performClick();
        assertTrue(Host.idleUntil(() -> list.getFirstVisiblePosition() == 0, 2000));
        assertTrue(tabs.getChildAt(0).findViewById(R.id.v_line).isShown());
    }

    @Test
    public void pdfGateAsksNonVipsToApplyAndLoggedOutUsersToLogIn() throws Exception {
        // Storage permissions are granted before anything else, as in the VIP download test.
        ConferenceTest.grantStorage();
        assertTrue(Host.logIn("13800000002", "123456"));
        Activity detail = openExhibition(0);
        ListView pdfs = detail.findViewById(R.id.lv_pdf_list);
        // The PDF list fills only for a logged-in account, here the non-VIP one. Exhibition index
        // 0 has three files.
        assertTrue(Host.idleUntil(() -> pdfs.getCount() == 3, 5000));

        // not a VIP: the offer to apply; cancel starts nothing, confirm opens the application
        pdfs.performItemClick(pdfs.getChildAt(0), 0, 0);
        // applyOffer waits for the dialog that has a confirm button.
        Dialog offer = applyOffer();
        offer.findViewById(R.id.tv_cancel).performClick();
        assertFalse(offer.isShowing());
        // Cancel only closes the dialog: no activity starts within half a second.
        assertNull(Host.next(500));
        pdfs.performItemClick(pdfs.getChildAt(0), 0, 0);
        applyOffer().findViewById(R.id.tv_sure).performClick();
        Activity apply = Host.next(2000);
        assertEquals(ApplyVIPActivity.class, apply.getClass());
        // the form comes filled from the account; a missing field stops it
        EditText position = apply.findViewById(R.id.et_fill_position);
        // The position field comes prefilled from the account. Clearing it makes commit stop with
        // the position toast.
        position.setText("");
        apply.findViewById(R.id.tv_commit).performClick();
        assertEquals("请输入您的职位//Please enter your position", ShadowToast.getTextOfLatestToast());
        position.setText("工程师/Engineer");
        apply.findViewById(R.id.tv_commit).performClick();
        // With every field filled, the form is sent and the screen finishes. lastSubmission then
        // reads what Host.server recorded.
        assertTrue(Host.idleUntil(apply::isFinishing, 5000));
        JSONObject sent = lastSubmission();
        assertEquals("applicatinVip_new", sent.getString("action"));
        // The phone is sent with the country code in front, as +86-.
        assertEquals("+86-13800000002", sent.getString("Phone"));
        assertEquals("李用户", sent.getString("Name"));

        // logged out since the list came: a tap asks for login
        SpUtils.removeValue(detail, "user_id");
        pdfs.performItemClick(pdfs.getChildAt(0), 0, 0);
        assertEquals(LoginActivity.class, Host.next(2000).getClass());
        assertEquals("请先进行登录/Please Login", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackChecksEachRequiredFieldInTurnAndStaysOpenOnRefusal() throws Exception {
        // The account is logged in first. The form then opens for id 99, which the server does not
        // know.
        assertTrue(Host.logIn("13800000001", "123456"));
        Activity feedback = Robolectric.buildActivity(SingleFeedBackActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), SingleFeedBackActivity.class).putExtra("id", "99")).setup().get();
        // fields in the order the screen checks them, with the toast each gives when empty
        int[] ids = {R.id.et_fill_name, R.id.et_fill_company, R.id.et_fill_mobile, R.id.et_qu_mobile,
                R.id.et_fill_email, R.id.et_fill_leave_message};
        String[] toasts = {"请输入您的姓名/Please enter your name", "请输入您的企业名称/Please enter your enterprise name",
                "请输入您的手机号/Please enter your cell mobile number", "请输入国家区号/Please enter your area code.",
                "请输入您的邮箱/Please enter your E-mail", "请输入您的留言内容/Please enter the message"};
        // Each commit stops at the first empty field, in screen order. Filling that field with x
        // lets the next click reach the next check, so the toasts appear in exactly this sequence.
        for (int i = 0; i < ids.length; i++) {
            feedback.findViewById(R.id.tv_commit).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            ((EditText) feedback.findViewById(ids[i])).setText("x");
        }
        // None of the refused commits reached the server.
        assertEquals(0, Host.server.submissions.length());

        // an area code given with its + is kept; the server refuses an unknown exhibition
        fillFeedback(feedback, "王会员", "+86", "13800000001", "vip@example.com", "示例航空", "留言");
        feedback.findViewById(R.id.tv_commit).performClick();
        // The server refuses id 99 with an error that is shown as a toast. The screen does not
        // finish.
        assertTrue(Host.idleUntil(() -> "会议不存在/No such conference".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(feedback.isFinishing());
    }

    /**
     * Waits up to five seconds for the latest dialog to be showing and to contain tv_sure, which
     * marks it as the apply offer rather than some other dialog, then returns that dialog.
     */
    private static Dialog applyOffer() throws InterruptedException {
        assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure) != null, 5000));
        return ShadowDialog.getLatestDialog();
    }
}
