/*
 * Robolectric tests that drive the home feed, the headline and news lists, news detail pages, the
 * PDF search and push-opened web pages against the test server that Host starts before each test
 * and stops after it. Each test builds MainActivity and clicks views. It then waits with
 * Host.idleUntil or Host.next until server replies show up as list rows, toasts, dialogs or a
 * newly started activity. Some tests edit Host.server.store before or during a flow to change what
 * later requests return. The helpers at the end wrap repeated steps: opening search and pressing
 * Enter, waiting for the VIP dialog, reading the HTML a detail page loaded, and finding the
 * WebView that a pushed url produced.
 */
package com.selnolin.zhonghang.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.selnolin.zhonghang.Host;
import com.selnolin.zhonghang.R;
import com.selnolin.zhonghang.activity.ApplyVIPActivity;
import com.selnolin.zhonghang.activity.LoginActivity;
import com.selnolin.zhonghang.activity.MainActivity;
import com.selnolin.zhonghang.activity.MessageDetailActivity;
import com.selnolin.zhonghang.activity.NewsListActivity;
import com.selnolin.zhonghang.activity.PdfActivity;
import com.selnolin.zhonghang.activity.SearchActivity;
import com.selnolin.zhonghang.activity.WatchPhotoActivityNet;
import com.selnolin.zhonghang.activity.WebActivity;
import com.selnolin.zhonghang.net.Api;
import com.umeng.socialize.ShareAction;

import cn.bingoogolapple.bgabanner.BGABanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() throws Exception {
        // The server is started per test, so store edits made inside a test are made after its own
        // start.
        Host.start();
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    // ------------------------------------------------------------ jobs

    @Test
    public void homeFeedBannerTickerAndPagedNews() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = main.findViewById(R.id.rv_list);
        BaseQuickAdapter<?, ?> news = (BaseQuickAdapter<?, ?>) rv.getAdapter();
        BGABanner banner = main.findViewById(R.id.sy_banner);
        ListView ticker = main.findViewById(R.id.alv_msg);
        // The clicks below need all three loads done: 10 news rows on the first page, both banner
        // items, and at least one ticker row.
        assertTrue(Host.idleUntil(() -> news.getData().size() == 10 && banner.getItemCount() == 2
                && ticker.getChildCount() > 0, 5000));

        // 广告：详情取 scanDetail
        banner.getItemView(0).performClick();
        // The html helper also asserts that the click opened MessageDetailActivity.
        assertTrue(html(Host.next(2000)).contains("年度大会/Annual Conference"));

        // 滚动消息：公告详情
        TextView notice = ticker.getChildAt(0).findViewById(R.id.tv_text);
        // The title is read from the view rather than hard-coded, so the expected paragraph
        // follows whatever notice the server sent first.
        String noticeTitle = notice.getText().toString();
        notice.performClick();
        assertTrue(html(Host.next(2000)).contains("<p>" + noticeTitle + "</p>"));

        // 新闻：点击加载更多 → 第二页接在后面（断网时失败的一页，联网后再点仍取到）；行打开新闻详情
        TextView more = news.getFooterLayout().findViewById(R.id.tv_fresh_text);
        assertEquals("点击加载更多", more.getText().toString());
        // With the network off, the load-more click fails with the neterror toast. The second
        // click after reconnecting must still fetch page two, so the count goes from 10 to 12
        // instead of skipping that page.
        Host.network(false);
        more.performClick();
        assertTrue(Host.idleUntil(() -> main.getString(R.string.neterror).equals(ShadowToast.getTextOfLatestToast()), 3000));
        Host.network(true);
        more.performClick();
        assertTrue(Host.idleUntil(() -> news.getData().size() == 12, 3000));
        // Position 1 is the first news row, as the detail test also relies on. Scrolling back to
        // the top and waiting makes sure its holder is bound before it is read.
        rv.scrollToPosition(0);
        Host.idleUntil(() -> rv.findViewHolderForAdapterPosition(1) != null, 1000);
        View row = rv.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("行业新闻 1/Industry news 1", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        row.performClick();
        assertTrue(html(Host.next(2000)).contains("Body of news item 1."));

        // 下拉刷新：回到第一页
        SwipeRefreshLayout srl = main.findViewById(R.id.SwipeRefreshLayout);
        // A positive distance pulls downward, which starts the refresh.
        Host.pull(srl, 600);
        assertTrue(srl.isRefreshing());
        // 转圈动画的结束由绘制报给 View.onAnimationEnd，Robolectric 不绘制：照 Android 交给它
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        // Every ImageView child of the refresh layout gets the call, whichever index it sits at.
        for (int i = 0; i < srl.getChildCount(); i++) {
            if (srl.getChildAt(i) instanceof ImageView) end.invoke(srl.getChildAt(i));
        }
        // A finished refresh leaves only the first page, so the count goes back from 12 to 10.
        assertTrue(Host.idleUntil(() -> news.getData().size() == 10 && !srl.isRefreshing(), 5000));
    }

    @Test
    public void headlineAndNewsListsPageAndOpenTheDetail() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first menu entry opens NewsListActivity with the headline title, and that list holds
        // 4 entries.
        main.findViewById(R.id.ll_menu_1).performClick();
        Activity headline = Host.next(2000);
        assertEquals(NewsListActivity.class, headline.getClass());
        assertEquals("头条/Headline", ((TextView) headline.findViewById(R.id.tv_title)).getText().toString());
        ListView list = headline.findViewById(R.id.lv_list);
        assertTrue(Host.idleUntil(() -> list.getAdapter().getCount() == 4, 3000));

        // 资讯：12 条，两页
        for (int i = 0; i < 4; i++) Host.server.store.getJSONArray("news").getJSONObject(i).put("Top", "0");
        main.findViewById(R.id.ll_menu_2).performClick();
        Activity newsList = Host.next(2000);
        assertEquals("资讯/News", ((TextView) newsList.findViewById(R.id.tv_title)).getText().toString());
        ListView list2 = newsList.findViewById(R.id.lv_list);
        View refresh = newsList.findViewById(R.id.refresh);
        assertTrue(Host.idleUntil(() -> list2.getAdapter().getCount() == 10, 3000));
        // The list is scrolled to its last row and the test waits until it cannot scroll further
        // down, so that the upward pull that follows counts as load more.
        list2.setSelection(9);
        Host.idleUntil(() -> !list2.canScrollVertically(1), 1000);
        // The negative distance pulls upward, which appends page two (10 to 12).
        Host.pull(refresh, -400);
        assertTrue(Host.idleUntil(() -> list2.getAdapter().getCount() == 12, 3000));
        list2.setSelection(0);
        Host.idleUntil(() -> !list2.canScrollVertically(-1), 1000);
        // After returning to the top, a downward pull reloads page one only (12 to 10).
        Host.pull(refresh, 400);
        assertTrue(Host.idleUntil(() -> list2.getAdapter().getCount() == 10, 3000));

        list2.getChildAt(0).performClick();
        assertTrue(html(Host.next(2000)).contains("Body of news item 1."));
    }

    @Test
    public void detailShowsTitleDateAndContentAndAnImageOpensZoomable() throws Exception {
        // The content is set before MainActivity is built, so the first load of news item 1
        // already carries the image tag.
        Host.server.store.getJSONArray("news").getJSONObject(0).put("Content", "<p>图/Photo</p><img src=\"/img/news1.png\">");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = main.findViewById(R.id.rv_list);
        // Row 1 is the first news item once the list is loaded (before that it is the footer).
        assertTrue(Host.idleUntil(() -> rv.getAdapter().getItemCount() > 2 && rv.findViewHolderForAdapterPosition(1) != null, 5000));
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        Activity detail = Host.next(2000);
        String html = html(detail);
        assertTrue(html.contains("行业新闻 1/Industry news 1") && html.contains("2024-05-27")
                && html.contains("<img src=\"/img/news1.png\">"));
        // 标题栏的分享按钮：分享到微信的是这条新闻的页面
        ShareAction.SHARED.clear();
        assertTrue(detail.findViewById(R.id.iv_rightimg).isShown());
        // Host.share clicks the title-bar button and then the WeChat entry. The expected url is
        // the server base plus type=news and id=1. SHARED is cleared first, so the entry read back
        // comes from this click.
        assertEquals(Host.server.baseUrl() + "/share?type=news&id=1",
                Host.share(detail.findViewById(R.id.iv_rightimg), R.id.ll_share_wx).media.url);

        // 页面里点图片：注入的 js 调 imagelistener.openImage(this.src)，src 按页面的 base url 解析
        WebView web = detail.findViewById(R.id.web_agreement);
        Object js = shadowOf(web).getJavascriptInterface("imagelistener");
        // The bridge object is called by reflection, the same way a page script would call
        // openImage, with an absolute url.
        js.getClass().getMethod("openImage", String.class).invoke(js, Api.BaseUrl + "/img/news1.png");
        Activity photo = Host.next(2000);
        assertEquals(WatchPhotoActivityNet.class, photo.getClass());
        // The url passes to the photo screen unchanged in the "path" extra.
        assertEquals(Api.BaseUrl + "/img/news1.png", photo.getIntent().getStringExtra("path"));
        ImageView pv = photo.findViewById(R.id.pv_content);
        // The image loads asynchronously, so the matrix is read only after a drawable is set.
        assertTrue(Host.idleUntil(() -> pv.getDrawable() != null, 3000));
        // 双击放大一倍
        float before = scale(pv);
        // Two taps 100 ms apart at the view centre, each 50 ms long, form one double tap. The X
        // scale must then be twice as large, for example 1.0 becoming 2.0 within 0.001.
        float x = pv.getWidth() / 2f, y = pv.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        pv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        pv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        pv.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 100, MotionEvent.ACTION_DOWN, x, y, 0));
        pv.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 150, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(2 * before, scale(pv), 0.001f);
    }

    @Test
    public void pdfSearchNeedsLoginAndOpensThePdfForVip() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Before login, the search box shows the login toast and starts LoginActivity instead of
        // SearchActivity.
        main.findViewById(R.id.cv_search).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class, Host.next(2000).getClass());

        // This number is the account that the PDF flow below opens as a VIP.
        assertTrue(Host.logIn("13800000001", "123456"));
        Activity search = openSearch(main, "20");
        ListView list = search.findViewById(R.id.lv_list);
        assertTrue(Host.idleUntil(() -> list.getAdapter().getCount() == 10, 3000));
        // 上拉：第二页接在后面
        list.setSelection(9);
        Host.idleUntil(() -> !list.canScrollVertically(1), 1000);
        // search() 按系统时间一秒只放一次请求
        Thread.sleep(1000);
        Host.pull(search.findViewById(R.id.refresh), -400);
        assertTrue(Host.idleUntil(() -> list.getAdapter().getCount() == 12, 3000));
        // 同一页面换关键字：从第一页重新搜，只剩新关键字的结果
        Thread.sleep(1000);
        // A new keyword on the same page restarts at page one, so the 12 rows from before drop to
        // the 3 matches for "Agenda".
        enter(search, "Agenda");
        assertTrue(Host.idleUntil(() -> list.getAdapter().getCount() == 3, 3000));
        list.setSelection(0);
        Host.idleUntil(() -> list.getFirstVisiblePosition() == 0, 1000);
        assertEquals("Aviation Forum 2024 会议议程 Agenda",
                ((TextView) list.getChildAt(0).findViewById(R.id.tv_pdf_name)).getText().toString());

        // Storage and media permissions are granted before the row click, so opening the PDF can
        // reach PdfActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity pdf = Host.next(5000);
        assertEquals(PdfActivity.class, pdf.getClass());
        // A title beginning with "1/" is taken to mean the viewer is showing its first page.
        assertTrue(Host.idleUntil(() -> ((TextView) pdf.findViewById(R.id.tv_title)).getText().toString().startsWith("1/"), 3000));
    }

    @Test
    public void webViewerLoadsPagesAndHandsOnFiles() throws Exception {
        String page = Api.BaseUrl + "/page/forum.html";
        // An html url is loaded into the WebView as given.
        assertEquals(page, loaded(webFor(page)));

        String doc = Api.BaseUrl + "/files/a.docx";
        // A .docx url is wrapped in the Office online viewer, with the original url URL-encoded as
        // the src parameter.
        assertEquals("https://view.officeapps.live.com/op/view.aspx?src=" + URLEncoder.encode(doc, "UTF-8"), loaded(webFor(doc)));

        // An .mp4 is refused: the view stays on about:blank and a toast names the unsupported
        // format.
        assertEquals("about:blank", loaded(webFor(Api.BaseUrl + "/v.mp4")));
        assertEquals("不支持的文件格式！", ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        // A .pdf url is handed to PdfActivity with a local path under zh_download/ad, and the
        // WebActivity finishes.
        Activity web = webFor(Api.BaseUrl + "/pdf/agenda.pdf");
        Activity pdf = Host.next(5000);
        assertEquals(PdfActivity.class, pdf.getClass());
        assertTrue(pdf.getIntent().getStringExtra("path").endsWith("/zh_download/ad/agenda.pdf"));
        assertTrue(web.isFinishing());
    }

    // ------------------------------------------------------------ branches

    @Test
    public void vipGateAsksOtherUsersToApplyAndCancelOpensNothing() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This account is not a VIP, so opening a search result shows the apply dialog instead of
        // the PDF.
        assertTrue(Host.logIn("13800000002", "123456"));
        Activity search = openSearch(main, "Aviation");
        ListView list = search.findViewById(R.id.lv_list);
        assertTrue(Host.idleUntil(() -> list.getChildCount() > 0, 3000));

        list.performItemClick(list.getChildAt(0), 0, 0);
        applyDialog().findViewById(R.id.tv_cancel).performClick();
        // Cancel starts nothing: no activity arrives within 1.5 s.
        assertNull(Host.next(1500));

        list.performItemClick(list.getChildAt(0), 0, 0);
        applyDialog().findViewById(R.id.tv_sure).performClick();
        // Sure leads to ApplyVIPActivity.
        assertEquals(ApplyVIPActivity.class, Host.next(2000).getClass());
    }

    @Test
    public void listEndsAndEmptyResultsSayWhy() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 首页：第三页为空 → 已加载全部 + 没有更多了
        RecyclerView rv = main.findViewById(R.id.rv_list);
        BaseQuickAdapter<?, ?> news = (BaseQuickAdapter<?, ?>) rv.getAdapter();
        TextView more = news.getFooterLayout().findViewById(R.id.tv_fresh_text);
        assertTrue(Host.idleUntil(() -> news.getData().size() == 10, 5000));
        more.performClick();
        assertTrue(Host.idleUntil(() -> news.getData().size() == 12, 3000));
        more.performClick();
        // The third page comes back empty, so the footer switches to its all-loaded text and the
        // no-more toast is shown.
        assertTrue(Host.idleUntil(() -> "已加载全部".equals(more.getText().toString()), 3000));
        assertEquals("没有更多了/NO MORE", ShadowToast.getTextOfLatestToast());

        // 头条：一页就完，上拉 → 没有更多了
        main.findViewById(R.id.ll_menu_1).performClick();
        Activity headline = Host.next(2000);
        ListView list = headline.findViewById(R.id.lv_list);
        assertTrue(Host.idleUntil(() -> list.getChildCount() == 4, 3000));
        // The headline list fits on one page, so an upward pull only produces the no-more toast.
        Host.pull(headline.findViewById(R.id.refresh), -400);
        assertTrue(Host.idleUntil(() -> "没有更多了/NO MORE".equals(ShadowToast.getTextOfLatestToast()), 3000));

        // 资讯为空 → 暂无数据
        Host.server.store.put("news", new org.json.JSONArray());
        main.findViewById(R.id.ll_menu_2).performClick();
        Host.next(2000);
        assertTrue(Host.idleUntil(() -> "暂无数据/NO DATA".equals(ShadowToast.getTextOfLatestToast()), 3000));

        // 搜索无结果 → 服务器的 msg
        assertTrue(Host.logIn("13800000001", "123456"));
        openSearch(main, "nothing-like-this");
        // An empty search shows the text the server sent, which differs in case from the lists'
        // own no-data toast.
        assertTrue(Host.idleUntil(() -> "暂无数据/No data".equals(ShadowToast.getTextOfLatestToast()), 3000));
    }

    // ------------------------------------------------------------ helpers

    /** 首页搜索框 → 搜索页，输入关键字后按回车 */
    private static Activity openSearch(Activity main, String keyword) throws Exception {
        main.findViewById(R.id.cv_search).performClick();
        Activity search = Host.next(2000);
        assertEquals(SearchActivity.class, search.getClass());
        enter(search, keyword);
        return search;
    }

    /** 在搜索页输入关键字后按回车 */
    private static void enter(Activity search, String keyword) {
        EditText et = search.findViewById(R.id.et_search);
        et.setText(keyword);
        // Only the down event of Enter is dispatched, and the search is expected to start on it.
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** 等非 VIP 的申请框弹出 */
    private static android.app.Dialog applyDialog() throws Exception {
        // Both checks are needed: the dialog must be showing, and it must contain tv_sure, which
        // tells the apply dialog apart from other dialogs.
        assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure) != null, 3000));
        return ShadowDialog.getLatestDialog();
    }

    /** 详情页加载的 HTML（等到服务器的回答到了） */
    private static String html(Activity detail) throws Exception {
        assertEquals(MessageDetailActivity.class, detail.getClass());
        WebView web = detail.findViewById(R.id.web_agreement);
        // The page content arrives through loadDataWithBaseURL once the server answers, so the
        // test waits for that call and returns its data.
        assertTrue(Host.idleUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null, 3000));
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** MainActivity 收到推送的 url → WebActivity */
    private static Activity webFor(String url) throws Exception {
        // A second MainActivity is built with the url extra, as a push would deliver it. It must
        // start a WebActivity titled 详情.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("url", url);
        Robolectric.buildActivity(MainActivity.class, push).setup();
        Activity web = Host.next(2000);
        assertEquals(WebActivity.class, web.getClass());
        assertEquals("详情", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        return web;
    }

    private static String loaded(Activity web) {
        // The WebView sits somewhere inside ll_content, so it is found by search rather than by
        // id.
        return shadowOf(find((ViewGroup) web.findViewById(R.id.ll_content))).getLastLoadedUrl();
    }

    private static WebView find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof WebView) return (WebView) v;
            // The search is depth-first and returns the first WebView found. A nested group is
            // searched twice when it matches, and null comes back when there is none.
            if (v instanceof ViewGroup && find((ViewGroup) v) != null) return find((ViewGroup) v);
        }
        return null;
    }

    private static float scale(ImageView v) {
        float[] m = new float[9];
        v.getImageMatrix().getValues(m);
        // MSCALE_X is the horizontal scale of the image matrix. The double-tap check compares it
        // before and after.
        return m[Matrix.MSCALE_X];
    }

}
