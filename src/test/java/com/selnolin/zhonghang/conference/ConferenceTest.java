/*
 * End-to-end Robolectric tests of the conference area. They cover the brand grid on the second
 * main tab, the paged exhibition list of a brand, the newer and older exhibition detail screens,
 * PDF search and download, feedback and WeChat sharing. Tests shape what the app receives by
 * editing Host.server.store, drive the UI with clicks, pulls and scrolls, and then either wait
 * with Host.idleUntil or take the next started activity with Host.next. The static helpers at the
 * end, such as openExhibition, row, text, fillFeedback and lastSubmission, are shared with
 * ConferenceRulesTest. Host is started before each test and stopped after it.
 */
package com.selnolin.zhonghang.conference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.selnolin.zhonghang.Host;
import com.selnolin.zhonghang.R;
import com.selnolin.zhonghang.activity.CateShowListActivity;
import com.selnolin.zhonghang.activity.LoginActivity;
import com.selnolin.zhonghang.activity.MainActivity;
import com.selnolin.zhonghang.activity.MeetingShowActivity;
import com.selnolin.zhonghang.activity.MeetingShowActivity_2;
import com.selnolin.zhonghang.activity.PdfActivity;
import com.selnolin.zhonghang.activity.SingleFeedBackActivity;
import com.selnolin.zhonghang.activity.WatchPhotoActivityNet;
import com.selnolin.zhonghang.activity.WatchPhotoListActivityNet;
import com.selnolin.zhonghang.activity.WebActivity;
import com.selnolin.zhonghang.activity.WelcomeActivity;
import com.selnolin.zhonghang.domain.News;
import com.selnolin.zhonghang.fragment.Fragment2;
import com.selnolin.zhonghang.net.Api;
import com.umeng.socialize.ShareAction;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ConferenceTest {

    /**
     * Paired with tearDown: every test runs between Host.start and Host.stop.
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
    public void brandsOpenTheirPagedExhibitionList() throws Exception {
        // brand 2 gets 13 exhibitions: a page of 10 and one of 3
        JSONArray exhibitions = Host.server.store.getJSONArray("exhibitions");
        // Adds eleven copies of the exhibition at index 3, with ids 6 to 16 and their own titles.
        // Together with the brand's existing rows this gives the thirteen that the comment counts.
        for (int i = 6; i <= 16; i++) {
            exhibitions.put(new JSONObject(exhibitions.getJSONObject(3).toString()).put("Id", "" + i).put("Ctitle", "峰会 " + i));
        }
        // The conference grid lives in Fragment2, which is shown on the second bottom tab.
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_tab2).performClick();
        View conference = fragment(main, Fragment2.class).getView();
        RecyclerView grid = conference.findViewById(R.id.rv_list);
        // One grid cell per brand, so two cells before the new brand is added.
        assertTrue(Host.idleUntil(() -> grid.getChildCount() == 2, 5000));
        assertEquals("技术峰会/Tech Summit", text(grid.getChildAt(1), R.id.tv_cate_name));

        // pull to refresh reads the brands again
        Host.server.store.getJSONArray("brands").put(new JSONObject().put("brandId", "3").put("brandName", "新品牌"));
        // Host.pull drags the refresh layout so that the brands are requested again, which brings
        // in the third one.
        Host.pull(conference.findViewById(R.id.refresh), 400);
        assertTrue(Host.idleUntil(() -> grid.getChildCount() == 3, 5000));

        grid.getChildAt(1).performClick();
        Activity list = Host.next(2000);
        assertEquals(CateShowListActivity.class, list.getClass());
        assertEquals("技术峰会/Tech Summit", text(list, R.id.tv_title));
        ListView rows = list.findViewById(R.id.lv_list);
        // The first page holds ten rows.
        assertTrue(Host.idleUntil(() -> rows.getCount() == 10, 5000));
        // scrolling to the end loads page 2, also after a load that failed offline; at the end again the server has no more
        Host.network(false);
        // Offline, reaching the end fails with the network error toast.
        scroll(rows, 1);
        assertTrue(Host.idleUntil(() -> list.getString(R.string.neterror).equals(ShadowToast.getTextOfLatestToast()), 5000));
        Host.network(true);
        // Scrolling up and back down after the failure requests page 2 again. That page adds the
        // last three rows, for 13 in total.
        scroll(rows, -1);
        scroll(rows, 1);
        assertTrue(Host.idleUntil(() -> rows.getCount() == 13, 5000));
        // A further scroll to the end asks for page 3, which comes back empty and yields the
        // no-more toast.
        scroll(rows, 1);
        assertTrue(Host.idleUntil(() -> "没有更多了/NO MORE".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // back at the top a pull down starts over at page 1
        scroll(rows, -1);
        // A pull from the top reloads page 1 only, so the count drops back to ten.
        Host.pull(list.findViewById(R.id.refresh), 400);
        assertTrue(Host.idleUntil(() -> rows.getCount() == 10, 5000));
        // once the brand is gone, a refresh empties the list
        Host.server.store.put("brands", new JSONArray());
        Host.pull(list.findViewById(R.id.refresh), 400);
        assertTrue(Host.idleUntil(() -> rows.getCount() == 0, 5000));
    }

    @Test
    public void exhibitionDetailFromARowAndFromADeepLink() throws Exception {
        // Exhibition index 0 has every section filled, so it exercises the full layout.
        Activity detail = openExhibition(0);
        assertEquals("Aviation Forum 2024", text(detail, R.id.tv_english_title));
        assertEquals("2024-09-11", text(detail, R.id.tv_active_time));
        assertEquals("北京国际会议中心/Beijing", text(detail, R.id.tv_location));
        assertTrue(text(detail, R.id.tv_produce).contains("About Aviation Forum 2024."));
        // every section is present: nine tabs, more than fit, so the right arrow shows
        ViewGroup tabs = detail.findViewById(R.id.ll_scroll_layout);
        assertEquals(9, tabs.getChildCount());
        assertEquals("赞助商", text(tabs.getChildAt(4), R.id.tv_tab_zh));
        // Nine tabs overflow the strip. The arrows show only on the side that can still scroll.
        View left = detail.findViewById(R.id.iv_left_arrow), right = detail.findViewById(R.id.iv_right_arrow);
        right.performClick();
        // frames draws the strip's parent for about half a second, so the smooth scroll started by
        // the arrow can finish before visibility is checked.
        frames((View) left.getParent());
        assertEquals(View.VISIBLE, left.getVisibility());
        assertEquals(View.GONE, right.getVisibility());
        left.performClick();
        frames((View) left.getParent());
        assertEquals(View.GONE, left.getVisibility());
        assertEquals(View.VISIBLE, right.getVisibility());

        // a tab scrolls the list to its section (rows: B, C, C, D, E, F, F, G, H after the header)
        ListView list = detail.findViewById(R.id.lv_list);
        tabs.getChildAt(3).performClick();
        assertTrue(Host.idleUntil(() -> list.getFirstVisiblePosition() == 4, 2000));
        assertTrue(tabs.getChildAt(3).findViewById(R.id.v_line).isShown());
        // scrolling the list moves the highlight: row 7 is the second photo of section 5
        list.setSelection(7);
        assertTrue(Host.idleUntil(() -> tabs.getChildAt(5).findViewById(R.id.v_line).isShown(), 2000));
        assertFalse(tabs.getChildAt(3).findViewById(R.id.v_line).isShown());

        // an image without a link opens the gallery at that image, one with a link the web page
        row(list, 2).findViewById(R.id.iv_show_img).performClick();
        Activity gallery = Host.next(2000);
        assertEquals(WatchPhotoListActivityNet.class, gallery.getClass());
        assertEquals("2/9", text(gallery, R.id.tv_pagenum));
        // Row 5 is section E, whose image carries a link, so a web page opens at that link under
        // Api.BaseUrl.
        row(list, 5).findViewById(R.id.iv_show_img).performClick();
        Activity web = Host.next(2000);
        assertEquals(WebActivity.class, web.getClass());
        assertEquals(Api.BaseUrl + "/page/sponsors.html", web.getIntent().getStringExtra("url"));
        // The top image opens the single-photo viewer, given the image path as its path extra.
        detail.findViewById(R.id.iv_top_img).performClick();
        Activity photo = Host.next(2000);
        assertEquals(WatchPhotoActivityNet.class, photo.getClass());
        assertEquals("/img/ex_top.png", photo.getIntent().getStringExtra("path"));

        // zhonghang://open?dataId=2&flag=3 opens the same screen for exhibition 2
        RuntimeEnvironment.getApplication().getSharedPreferences("notice_protocol", 0).edit()
                .putString("NOTICE_PROTOCOL", "1").commit();
        Robolectric.buildActivity(WelcomeActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("zhonghang://open?dataId=2&flag=3"))).setup();
        assertEquals(MainActivity.class, Host.next(2000).getClass());
        Activity linked = Host.next(2000);
        assertEquals(MeetingShowActivity_2.class, linked.getClass());
        // The title comes from the server, so the test waits until it arrives.
        assertTrue(Host.idleUntil(() -> "2023 航空论坛".equals(text(linked, R.id.tv_title)), 5000));
    }

    @Test
    public void vipLoggedInFromTheScreenFindsDownloadsAndReopensAPdf() throws Exception {
        grantStorage();
        Activity detail = openExhibition(0);
        ListView pdfs = detail.findViewById(R.id.lv_pdf_list);
        // Logged out, the login notice shows and the PDF list is empty.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_notice_login).getVisibility());
        assertEquals(0, pdfs.getCount());
        // logging in (the login screen posts MessageEvent 11) fills the list
        assertTrue(Host.logIn("13800000001", "123456"));
        assertTrue(Host.idleUntil(() -> pdfs.getCount() == 3, 5000));
        assertEquals(View.GONE, detail.findViewById(R.id.tv_notice_login).getVisibility());

        detail.findViewById(R.id.et_search).performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        EditText keyword = search.findViewById(R.id.et_search);
        // The IME search action in the dialog filters the list down to the one matching file and
        // copies the keyword into the screen's search field.
        keyword.setText("Agenda");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(Host.idleUntil(() -> pdfs.getCount() == 1, 5000));
        assertEquals("Agenda", text(detail, R.id.et_search));

        // a VIP: getUser, then the download with its progress dialog, then the viewer
        pdfs.performItemClick(pdfs.getChildAt(0), 0, 0);
        assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.custom_progress) != null, 5000));
        Activity viewer = Host.next(5000);
        assertEquals(PdfActivity.class, viewer.getClass());
        // The file is saved under the app's external files dir, in zh_download, a folder named
        // after the Chinese title, and a file name built from the English title and the document
        // name.
        File saved = new File(detail.getExternalFilesDir(""), "zh_download/2024 航空论坛/Aviation Forum 2024 会议议程 Agenda.pdf");
        assertEquals(saved.getAbsolutePath(), viewer.getIntent().getStringExtra("path"));
        // The saved copy has the same length as the server's source file.
        assertEquals(new File("stubs/server/files/pdf/agenda.pdf").length(), saved.length());
        // the second tap opens the saved copy
        saved.setLastModified(0);
        pdfs.performItemClick(pdfs.getChildAt(0), 0, 0);
        assertEquals(saved.getAbsolutePath(), Host.next(5000).getIntent().getStringExtra("path"));
        assertEquals(0, saved.lastModified());
    }

    @Test
    public void feedbackIsSentForTheExhibitionAndTheScreenCloses() throws Exception {
        Activity detail = openExhibition(0);
        // Logged out, the feedback button sends the user to login with a toast.
        detail.findViewById(R.id.tv_feedback).performClick();
        assertEquals(LoginActivity.class, Host.next(2000).getClass());
        assertEquals("请先进行登录/Please Login", ShadowToast.getTextOfLatestToast());

        assertTrue(Host.logIn("13800000002", "123456"));
        detail.findViewById(R.id.tv_feedback).performClick();
        Activity feedback = Host.next(2000);
        assertEquals(SingleFeedBackActivity.class, feedback.getClass());
        // Fields in fillFeedback order: name, area code, mobile, email, company, message. The area
        // code is given here without a plus.
        fillFeedback(feedback, "李用户", "86", "13800000002", "user@example.com", "示例科技", "想要议程/Agenda please");
        feedback.findViewById(R.id.tv_commit).performClick();
        assertTrue(Host.idleUntil(feedback::isFinishing, 5000));
        assertEquals("提交成功/Submitted", ShadowToast.getTextOfLatestToast());
        JSONObject sent = lastSubmission();
        assertEquals("submitBack_new", sent.getString("action"));
        // ExId is the exhibition's id (1) and UserId is the logged-in account (2). The phone gains
        // +86- even though the field held only 86.
        assertEquals("1", sent.getString("ExId"));
        assertEquals("2", sent.getString("UserId"));
        assertEquals("+86-13800000002", sent.getString("Phone"));
    }

    @Test
    public void shareToWeChatCarriesTheExhibitionAndItsThumbnail() throws Exception {
        // SHARED collects the share actions recorded by the ShareAction class in use, so it is
        // cleared before each share test.
        ShareAction.SHARED.clear();
        Activity detail = openExhibition(0);
        // Host.share taps the share button and then the WeChat target, and returns what was
        // shared.
        ShareAction shared = Host.share(detail.findViewById(R.id.rl_share), R.id.ll_share_wx);
        assertEquals(SHARE_MEDIA.WEIXIN, shared.platform);
        assertEquals(Api.BaseUrl + "/share?type=ex&id=1", shared.media.url);
        assertEquals("2024 航空论坛", shared.media.title);
        assertEquals("Aviation Forum 2024", shared.media.description);
        // ex_top.png (300 x 150) made into a thumbnail of 80 x 40
        assertEquals(80, shared.media.thumb.bitmap.getWidth());
        assertEquals(40, shared.media.thumb.bitmap.getHeight());
        assertTrue(Host.idleUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()), 2000));
    }

    @Test
    public void olderDetailScreenWithFixedTabsPdfsFeedbackAndShare() throws Exception {
        ShareAction.SHARED.clear();
        // exhibition 2 has no C section and its top image is missing from the server
        Host.server.store.getJSONArray("exhibitions").getJSONObject(1).put("TopImg", "/img/none.png");
        assertTrue(Host.logIn("13800000001", "123456"));
        Activity old = Robolectric.buildActivity(MeetingShowActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MeetingShowActivity.class).putExtra("id", "2")).setup().get();
        // The older screen takes the exhibition id as a string extra.
        assertTrue(Host.idleUntil(() -> "2023 航空论坛".equals(text(old, R.id.tv_title)), 5000));
        ListView list = old.findViewById(R.id.lv_list);
        ListView pdfs = old.findViewById(R.id.lv_pdf_list);
        // Exhibition 2 has one PDF for this VIP account.
        assertTrue(Host.idleUntil(() -> pdfs.getCount() == 1, 5000));
        // rows B, C (an empty stand-in with its title), D
        assertEquals("活动议程", text(row(list, 2), R.id.tv_ctitle));
        // rl_3 is the third fixed tab; it scrolls to row 2 and shows v_line3.
        old.findViewById(R.id.rl_3).performClick();
        assertTrue(Host.idleUntil(() -> list.getFirstVisiblePosition() == 2, 2000));
        assertTrue(old.findViewById(R.id.v_line3).isShown());

        old.findViewById(R.id.tv_feedback).performClick();
        Activity feedback = Host.next(2000);
        assertEquals(SingleFeedBackActivity.class, feedback.getClass());
        // Feedback gets the same exhibition id that this screen was given.
        assertEquals("2", feedback.getIntent().getStringExtra("id"));

        // without the image the app logo is the thumbnail
        ShareAction shared = Host.share(old.findViewById(R.id.rl_share), R.id.ll_share_friend);
        assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, shared.platform);
        assertEquals(Api.BaseUrl + "/share?type=ex&id=2", shared.media.url);
        // With no image available, the thumbnail is the app logo, compared by width.
        Bitmap logo = BitmapFactory.decodeResource(old.getResources(), R.mipmap.ic_logo);
        assertEquals(logo.getWidth(), shared.media.thumb.bitmap.getWidth());
    }

    /** From the conference tab: brand 1, then its exhibition at row. */
    static Activity openExhibition(int row) throws Exception {
        // Each call builds a new MainActivity and walks grid → brand list → detail, the way a user
        // would.
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_tab2).performClick();
        RecyclerView grid = fragment(main, Fragment2.class).getView().findViewById(R.id.rv_list);
        // until the brands come the grid holds its empty view
        assertTrue(Host.idleUntil(() -> grid.getChildCount() > 0 && grid.getChildAt(0).findViewById(R.id.tv_cate_name) != null, 5000));
        grid.getChildAt(0).performClick();
        Activity brand = Host.next(2000);
        ListView rows = brand.findViewById(R.id.lv_list);
        // The requested row must be laid out, so the list needs more than row children.
        assertTrue(Host.idleUntil(() -> rows.getChildCount() > row, 5000));
        // The title is read from the row's News item so the detail screen can be checked against
        // it.
        String title = ((News) rows.getItemAtPosition(row)).title;
        rows.performItemClick(rows.getChildAt(row), row, row);
        Activity detail = Host.next(2000);
        assertEquals(MeetingShowActivity_2.class, detail.getClass());
        // The detail screen fills its title after its own request; it is returned only once that
        // title matches.
        assertTrue(Host.idleUntil(() -> title.equals(text(detail, R.id.tv_title)), 5000));
        return detail;
    }

    /** Draws frames of v for half a second, as the screen would, so that scroll animations run. */
    static void frames(View v) {
        // The canvas matches v's size, so v must already be laid out with a nonzero size.
        Canvas canvas = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
        // Thirty frames of 16 ms, about 480 ms in all, each advancing the looper and then drawing.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            v.draw(canvas);
        }
    }

    /** The list row at position, laid out. */
    static View row(ListView list, int position) {
        // Selecting the position and idling 100 ms lays the row out. The child index is the
        // position minus the first visible position, for example 7 − 5 = 2.
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static void grantStorage() {
        // Grants both the older write permission and the newer media permissions, so the storage
        // checks pass on either kind of SDK.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
    }

    static void fillFeedback(Activity feedback, String... values) {
        // This order differs from the order the screen checks fields in. values needs at least six
        // entries, one per field.
        int[] ids = {R.id.et_fill_name, R.id.et_qu_mobile, R.id.et_fill_mobile, R.id.et_fill_email,
                R.id.et_fill_company, R.id.et_fill_leave_message};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) feedback.findViewById(ids[i])).setText(values[i]);
        }
    }

    /** Taps share, then the given target in the share sheet; returns what was shared. */
    /** What the server replacement last kept of a form sent to it. */
    static JSONObject lastSubmission() throws Exception {
        // Throws if nothing has been submitted yet, since index −1 is out of range.
        JSONArray all = Host.server.submissions;
        return all.getJSONObject(all.length() - 1);
    }

    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Idling the main looper first lets pending fragment transactions commit. The first
        // fragment of the given type is returned; if there is none, the test fails.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Scrolls the list to its end (1) or its top (-1). */
    private static void scroll(ListView list, int direction) {
        // At most 50 steps, each moving half the list's height in the given direction. The loop
        // stops early once the list cannot scroll further, and idles the looper after each step so
        // that paging requests start.
        for (int i = 0; i < 50 && list.canScrollVertically(direction); i++) {
            list.scrollListBy(direction * list.getHeight() / 2);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

}
