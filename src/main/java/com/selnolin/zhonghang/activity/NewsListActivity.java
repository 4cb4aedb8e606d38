/*
 * Shows a paged list of headlines (type "0") or news (type "1") with pull-to-refresh and
 * load-more. Both gestures set pageIndex and, after a one-second delay, call getNewsList, which
 * posts the page number and type to the topList action. A page-1 reply replaces newsList and later
 * pages append to it. The adapter is given the same list and redrawn after every reply.
 */
package com.selnolin.zhonghang.activity;

import android.os.Handler;
import android.widget.ListView;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.selnolin.zhonghang.R;
import com.selnolin.zhonghang.adapter.listview.NewsListAdapter;
import com.selnolin.zhonghang.domain.News;
import com.selnolin.zhonghang.framework.BaseActivity;
import com.selnolin.zhonghang.http.CallServer;
import com.selnolin.zhonghang.http.HttpListener;
import com.selnolin.zhonghang.net.Api;
import com.selnolin.zhonghang.protocol.ParseProtocol;
import com.selnolin.zhonghang.utils.MyUtils;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsListActivity extends BaseActivity {
    /**
     * One-based number of the newest page requested. It is stepped back when a later page returns
     * nothing or fails, so the next load-more asks for that page again.
     */
    private int pageIndex = 1;
    private String type;
    private NewsListAdapter adapter;
    private List<News> newsList = new ArrayList<>();

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_news_list);
        setTitlePadding();
    }

    @Override
    public void initViews() {
        type = getIntent().getStringExtra("type");
        if (type.equals("0")) {//头条
            setTitleText("头条/Headline");
        } else if (type.equals("1")) {//资讯
            setTitleText("资讯/News");
        }

        TwinklingRefreshLayout refreshLayout = findViewById(R.id.refresh);
        refreshLayout.setHeaderView(new ProgressLayout(mActivity));
        refreshLayout.setEnableLoadmore(true);
        refreshLayout.setOverScrollRefreshShow(false);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                pageIndex = 1;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getNewsList();
                        // finishRefreshing runs right after the request is queued, so the spinner
                        // stops before the reply arrives.
                        refreshLayout.finishRefreshing();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                pageIndex++;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getNewsList();
                        refreshLayout.finishLoadmore();
                    }
                }, 1000);
            }
        });
        ListView lv_list = findViewById(R.id.lv_list);
        // The flag tells the adapter whether the list holds headlines.
        adapter = new NewsListAdapter(mActivity, newsList, type.equals("0"));
        lv_list.setAdapter(adapter);
    }

    @Override
    public void initData() {
        pageIndex = 1;
        getNewsList();
    }

    private void getNewsList() {
        // The page is captured when the request is sent, so the reply is judged by the page it was
        // for even if pageIndex changed meanwhile.
        final int page = pageIndex;
        Request<String> request = NoHttp.createStringRequest(Api.IP, RequestMethod.POST);
        try {
            // The request field flage carries the list type.
            request.add("action", Api.topList)
                    .add("pageIndex", "" + pageIndex)
                    .add("flage", type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                MyUtils.log("返回的:" + response.responseCode() + "\n数据：：" + response.get());

                // Page 1 clears the list before parsing, so a refresh whose reply has no data
                // leaves the list empty.
                if (page == 1) {
                    newsList.clear();
                }
                try {
                    JSONObject json = new JSONObject(response.get());
                    if (json.getInt("msgcode") == 1) {
                        JSONArray data = json.getJSONArray("data");
                        newsList.addAll(ParseProtocol.parseNewsList(data));
                    } else {
                        if (page == 1) {
                            MyUtils.showToast(mActivity, "暂无数据/NO DATA");
                        } else {
                            MyUtils.showToast(mActivity, "没有更多了/NO MORE");
                            // Example: load-more moves pageIndex from 2 to 3; if page 3 has no
                            // data it returns to 2, and the next load-more asks for 3 again. The
                            // guard keeps it from going below 1.
                            if (pageIndex > 1) pageIndex--;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after success, no data and parse errors alike, so the view always matches
                // newsList.
                adapter.setData(newsList);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                // 失败的一页不算，下次加载更多再请求它
                if (pageIndex > 1) pageIndex--;
                MyUtils.showToast(mActivity, getResources().getString(R.string.neterror));
            }
        }, true);
    }
}
