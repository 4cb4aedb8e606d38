/*
 * End-to-end tests for the publications features reached from MainActivity. They cover the paged,
 * refreshable and searchable magazine grid behind a login gate, issue lists opened by push
 * intents, issue detail with download, sharing and a page viewer, and the my-downloads screens.
 * Tests change the stub server's data through Host.server.store before a screen loads it, then
 * drive views and wait with Host.idleUntil or Host.next. The static helpers at the end are also
 * used by PdfRulesTest, so changing how they find rows or screens affects both classes.
 */
package com.selnolin.zhonghang.publication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.selnolin.zhonghang.Host;
import com.selnolin.zhonghang.R;
import com.selnolin.zhonghang.activity.LoginActivity;
import com.selnolin.zhonghang.activity.MagazineDetailActivity;
import com.selnolin.zhonghang.activity.MagazineListActivity;
import com.selnolin.zhonghang.activity.MainActivity;
import com.selnolin.zhonghang.activity.MyDownloadPdfActivity;
import com.selnolin.zhonghang.activity.PdfActivity;
import com.selnolin.zhonghang.activity.PdfActivity2;
import com.selnolin.zhonghang.fragment.Fragment3;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PublicationJobsTest {

    /**
     * The saved file name expected for issue 1. It matches the detail's tv_name, a hyphen, tv_num
     * and ".pdf".
     */
    static final String ISSUE_1 = "航空周刊 Aviation Weekly-2024年第1期 No. 1.pdf";

    @Before
    public void setUp() throws Exception {
        Host.start();
        // 存储权限已由用户授予
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO);
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    @Test
    public void magazinesArePagedRefreshedSearchedAndOpenTheirIssuesAfterLogin() throws Exception {
        JSONArray mags = Host.server.store.getJSONArray("magazines");
        // Adds ten magazines (ids 3 to 12). With the two already in the store that makes twelve: a
        // first page of 10, then a second page of 2.
        for (int i = 3; i <= 12; i++) {
            mags.put(new JSONObject().put("MagId", "" + i).put("MagName", "刊物 " + i).put("SmallPic", "/img/mag1.png"));
        }
        Fragment3 f = publicationsTab();
        AbsListView grid = f.getView().findViewById(R.id.gv_pdf_grid);
        assertTrue(Host.idleUntil(() -> grid.getAdapter().getCount() == 10, 5000));
        // Selecting the last loaded cell stands for scrolling to the bottom, which should append
        // the second page.
        grid.setSelection(9); // 滑到底：第二页接在后面
        assertTrue(Host.idleUntil(() -> grid.getAdapter().getCount() == 12, 5000));
        grid.setSelection(0);
        // A condition that is never true just runs the loop for 200 ms, so the grid settles at the
        // top before the pull.
        Host.idleUntil(() -> false, 200);
        // Pulls down 600 px, so the grid is expected to drop back to only the first page of 10.
        pull(f.getView().findViewById(R.id.refresh), 600); // 下拉刷新：回到第一页
        assertTrue(Host.idleUntil(() -> grid.getAdapter().getCount() == 10, 5000));

        EditText search = f.getView().findViewById(R.id.et_search);
        // The query is padded with spaces and still expected to match exactly one magazine. Both
        // the down and the up of Enter are sent.
        search.setText(" Tech ");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertTrue(Host.idleUntil(() -> grid.getAdapter().getCount() == 1 && grid.getChildCount() == 1, 5000));
        View cell = grid.getChildAt(0);
        assertEquals("技术评论 Tech Review", ((TextView) cell.findViewById(R.id.tv_name)).getText().toString());

        // While logged out, opening a magazine shows the login toast and starts LoginActivity.
        cell.performClick();
        assertEquals("请先进行登录/Please Login", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class, Host.next(500).getClass());
        assertTrue(Host.logIn("13800000001", "123456"));
        cell.performClick();
        // After login, the same cell opens that magazine's issue list, with the magazine's id "2"
        // as the id extra.
        Activity issues = Host.next(2000);
        assertEquals(MagazineListActivity.class, issues.getClass());
        assertEquals("2", issues.getIntent().getStringExtra("id"));
    }

    @Test
    public void issuesFromAPushArePagedAndOpenTheirDetail() throws Exception {
        JSONArray issues = Host.server.store.getJSONArray("magazines").getJSONObject(0).getJSONArray("issues");
        for (int i = 4; i <= 12; i++) {
            // Each copy is made by re-parsing issue 0's text, so changing it leaves the original
            // intact. PerId is "1" + i, giving "14" to "112". Magazine 1 starts with three issues,
            // so the total is twelve.
            issues.put(new JSONObject(issues.getJSONObject(0).toString()).put("PerId", "1" + i).put("PerDes", "No. " + i));
        }
        ListView list = pushedIssues().findViewById(R.id.lv_list);
        assertTrue(Host.idleUntil(() -> list.getAdapter().getCount() == 10 && list.getChildCount() > 1, 5000));
        assertEquals("2024年第2期 No. 2", ((TextView) list.getChildAt(1).findViewById(R.id.tv_num)).getText().toString());
        // 断网时加载更多失败；联网后再加载更多，取到的仍是第二页
        Host.network(false);
        list.setSelection(9);
        assertTrue(Host.idleUntil(() -> list.getContext().getString(R.string.neterror).equals(ShadowToast.getTextOfLatestToast()), 5000));
        Host.network(true);
        // Scrolling away and back triggers load more again. A count of 12 shows the failed second
        // page was requested once more, not skipped.
        list.setSelection(0);
        Host.idleUntil(() -> false, 200);
        list.setSelection(9);
        assertTrue(Host.idleUntil(() -> list.getAdapter().getCount() == 12, 5000));

        list.setSelection(0);
        Host.idleUntil(() -> false, 200);
        // The row at position 1 is expected to carry PerId "12", which the detail receives as pid.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Activity detail = Host.next(1000);
        assertEquals(MagazineDetailActivity.class, detail.getClass());
        assertEquals("12", detail.getIntent().getStringExtra("pid"));

        // 带 site=1 的推送用 type 4
        Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("site", 1).putExtra("type", "4")
                .putExtra("id", "2")).setup();
        assertEquals(MagazineListActivity.class, Host.next(1000).getClass());
    }

    @Test
    public void issueDetailDownloadsItsPdfOnceThenOpensTheSavedCopy() throws Exception {
        ListView list = pushedIssues().findViewById(R.id.lv_list);
        // Without extra data, magazine 1 shows its three issues.
        assertTrue(Host.idleUntil(() -> list.getChildCount() == 3, 5000));
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity detail = Host.next(1000);
        assertTrue(Host.idleUntil(() -> text(detail, R.id.tv_name).length() > 0, 5000));
        assertEquals("航空周刊 Aviation Weekly", text(detail, R.id.tv_name));
        assertEquals("2024年第1期 No. 1", text(detail, R.id.tv_num));
        assertEquals("主办：行业协会/Industry Association", text(detail, R.id.tv_zhuban));
        assertEquals("出版周期：月刊/Monthly", text(detail, R.id.tv_duration));
        assertEquals("出版地：北京/Beijing", text(detail, R.id.tv_from));
        assertEquals("语种：中文/English", text(detail, R.id.tv_language));
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.web_content)).getLastLoadDataWithBaseURL().data
                .contains("<p>航空周刊 Aviation Weekly 第1期目录。Contents of issue 1.</p>"));
        // 加载后标题栏的分享按钮出现，可分享到朋友圈
        ShareAction.SHARED.clear();
        assertTrue(detail.findViewById(R.id.iv_rightimg).isShown());
        assertEquals(Host.server.baseUrl() + "/share?type=pdf&id=11",
                Host.share(detail.findViewById(R.id.iv_rightimg), R.id.ll_share_friend).media.url);

        // Clicking the cover starts the download. The progress dialog is expected to be dismissed,
        // with its view's private progress field, read by reflection, at 100.
        detail.findViewById(R.id.bg).performClick();
        Activity pdf = Host.next(5000);
        assertEquals(PdfActivity.class, pdf.getClass());
        Dialog downloading = ShadowDialog.getLatestDialog();
        assertFalse(downloading.isShowing());
        assertEquals(100, (int) ReflectionHelpers.getField(downloading.findViewById(R.id.custom_progress), "progress"));
        // Downloads go under zh_download in a folder named after the magazine.
        File saved = new File(detail.getExternalFilesDir(""), "zh_download/航空周刊 Aviation Weekly/" + ISSUE_1);
        assertEquals(saved.getAbsolutePath(), pdf.getIntent().getStringExtra("path"));
        // The viewer's title shows page/total. A finger moving up from y=300 to y=100 should turn
        // to page 2.
        assertTrue(Host.idleUntil(() -> text(pdf, R.id.tv_title).equals("1/3"), 5000));
        View pages = pdf.findViewById(R.id.pdfView);
        pages.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 100, 0));
        assertEquals("2/3", text(pdf, R.id.tv_title));

        // 第二次：直接打开已存的文件，不再下载
        detail.findViewById(R.id.bg).performClick();
        // The second open is synchronous, because the saved copy exists.
        Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(saved.getAbsolutePath(), again.getStringExtra("path"));
    }

    @Test
    public void myDownloadsOpenFoldersAndFilesAndDeleteAfterConfirming() throws Exception {
        // The downloads root is filled with a magazine folder holding ISSUE_1 and a top-level
        // guide.pdf, both copied from the stub server's files.
        File root = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(""), "zh_download");
        File folder = new File(root, "航空周刊 Aviation Weekly");
        folder.mkdirs();
        Files.copy(new File("stubs/server/files/pdf/magazine.pdf").toPath(), new File(folder, ISSUE_1).toPath());
        Files.copy(new File("stubs/server/files/pdf/guide.pdf").toPath(), new File(root, "guide.pdf").toPath());

        // 新版系统从不授予旧的读存储权限；应用自己的下载目录无需它
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        publicationsTab().getView().findViewById(R.id.iv_rightimg).performClick();
        Activity downloads = Host.next(1000);
        assertEquals(MyDownloadPdfActivity.class, downloads.getClass());
        ListView list = downloads.findViewById(R.id.lv_list);
        assertTrue(Host.idleUntil(() -> list.getChildCount() == 2, 2000));

        // Tapping a folder row's ll_content opens PdfActivity2, titled with the folder name and
        // listing its single file.
        row(list, "航空周刊 Aviation Weekly").findViewById(R.id.ll_content).performClick();
        Activity inFolder = Host.next(1000);
        assertEquals(PdfActivity2.class, inFolder.getClass());
        assertEquals("航空周刊 Aviation Weekly", text(inFolder, R.id.tv_title));
        ListView pdfs = inFolder.findViewById(R.id.lv_list);
        assertTrue(Host.idleUntil(() -> pdfs.getChildCount() == 1, 2000));
        assertNotNull(row(pdfs, ISSUE_1));
        // Tapping a file row opens the viewer directly.
        row(list, "guide.pdf").findViewById(R.id.ll_content).performClick();
        assertEquals(PdfActivity.class, Host.next(1000).getClass());

        ViewGroup folderRow = (ViewGroup) row(list, "航空周刊 Aviation Weekly");
        // Swipes left at the row's vertical middle: down at x=300, ten moves from 280 to 100 in 20
        // px steps, then up at x=100.
        int y = folderRow.getTop() + folderRow.getHeight() / 2;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, y, 0));
        for (int x = 280; x >= 100; x -= 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, y, 0));
        assertTrue(folderRow.getScrollX() > 0); // 左滑露出删除
        folderRow.findViewById(R.id.btnDelete).performClick();
        Dialog sure = ShadowDialog.getLatestDialog();
        sure.findViewById(R.id.tv_sure).performClick();
        // Confirming removes the folder with its file and shows the success toast. The list then
        // shrinks to the guide alone.
        assertEquals("删除成功/Success!", ShadowToast.getTextOfLatestToast());
        assertFalse(folder.exists());
        assertTrue(Host.idleUntil(() -> list.getChildCount() == 1, 2000));
        assertNull(row(list, "航空周刊 Aviation Weekly"));
    }

    /** MainActivity as the launcher starts it, on the publications tab once huikan shows it. */
    static Fragment3 publicationsTab() throws Exception {
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits up to 5 s for kanWu_layout to show before switching tabs. It then idles 200 ms so
        // the fragment transaction completes before the search.
        assertTrue(Host.idleUntil(main.findViewById(R.id.kanWu_layout)::isShown, 5000));
        main.findViewById(R.id.ll_tab3).performClick();
        Host.idleUntil(() -> false, 200);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof Fragment3) {
                return (Fragment3) f;
            }
        }
        // An AssertionError, rather than null, makes a missing tab fail the calling test at once.
        throw new AssertionError("no publications tab");
    }

    /** The issues of magazine 1, opened by a push of type 3. */
    static Activity pushedIssues() throws Exception {
        // The push carries type "3" and id "1", and no site extra. The issue list is started from
        // MainActivity's setup and picked up by Host.next.
        Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("type", "3").putExtra("id", "1")).setup();
        Activity issues = Host.next(1000);
        assertEquals(MagazineListActivity.class, issues.getClass());
        return issues;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Searches only the rendered children by their tv_pdf_name text. It returns null when no child
     * matches, so callers wait for rendering first.
     */
    static View row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.tv_pdf_name)).getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** A finger pulling the view down by dy from near its top. */
    static void pull(View v, int dy) {
        // Starts at y=10 and moves in 20 px steps to 10 + dy. For dy=600 that is 30 moves, from
        // y=30 to y=610.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 30; y <= 10 + dy; y += 20) {
            v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 50, 10 + dy, 0));
    }
}
