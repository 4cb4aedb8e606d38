/*
 * Shows a pull-to-refresh, load-more list of News items fetched page by page from the server with
 * Api.getCaseList, plus a header with two entries. pageIndex is shared state: refresh resets it to
 * 1, load-more increments it, and the response handlers roll it back when a later page fails or
 * comes back empty. Each reply either replaces newsList (page 1) or appends to it, and the same
 * list is handed back to the adapter. The header entries open category selection or the needs
 * form, but only once a user_id is stored.
 */
package com.selnolin.zhonghang.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.selnolin.zhonghang.R;
import com.selnolin.zhonghang.adapter.listview.BusinessListAdapter;
import com.selnolin.zhonghang.domain.News;
import com.selnolin.zhonghang.framework.BaseActivity;
import com.selnolin.zhonghang.http.CallServer;
import com.selnolin.zhonghang.http.HttpListener;
import com.selnolin.zhonghang.net.Api;
import com.selnolin.zhonghang.protocol.ParseProtocol;
import com.selnolin.zhonghang.utils.MyUtils;
import com.selnolin.zhonghang.utils.SpUtils;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商务合作
 */

public class BusinessActivity extends BaseActivity implements View.OnClickListener{
    private BusinessListAdapter adapter;

    /**
     * Next page to request, starting at 1. Refresh, load-more and the rollbacks in getList's
     * callbacks all change it.
     */
    private int pageIndex = 1;  //加载页码
    private List<News> newsList = new ArrayList<>();

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_news_list);
        setTitlePadding();

        setTitleText("供应商/Supplier");
    }

    @Override
    public void initViews() {
        final TwinklingRefreshLayout refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refresh);
        refreshLayout.setHeaderView(new ProgressLayout(mActivity));
        refreshLayout.setEnableLoadmore(true);
        refreshLayout.setOverScrollRefreshShow(false); //隐藏越界回弹
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                pageIndex = 1;  //重新设置当前页
                // The request is sent after a 1 s delay, and finishRefreshing runs right after it
                // is queued, so the spinner closes before the reply arrives. The list only updates
                // later, in onSucceed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getList();
                        refreshLayout.finishRefreshing();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                // Incremented before the request. If the page turns out empty or the request
                // fails, getList's callbacks decrement it again.
                pageIndex++;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getList();
                        refreshLayout.finishLoadmore();
                    }
                }, 1000);
            }
        });

        ListView lv_list = (ListView) findViewById(R.id.lv_list);
        adapter = new BusinessListAdapter(mActivity, newsList);
        lv_list.setAdapter(adapter);

        // The header is a list row, so ListView positions include it and it scrolls with the
        // items.
        View header = View.inflate(mActivity, R.layout.business_top, null);
        header.findViewById(R.id.ll_product_type).setOnClickListener(this);
        header.findViewById(R.id.ll_product_need).setOnClickListener(this);
        lv_list.addHeaderView(header);
    }

    @Override
    public void initData() {
        pageIndex = 1;
        getList();
    }

    /**
     * 获取列表
     */
    private void getList() {
        // The requested page is captured so that the callback judges the reply by the page it
        // asked for, even if pageIndex changes while the request is in flight, for example a
        // refresh during a load-more.
        final int page = pageIndex;
        Request<String> mRequest = NoHttp.createStringRequest(Api.IP, RequestMethod.POST);
        try {
            mRequest.add("action", Api.getCaseList)
                    .add("pageIndex", pageIndex + "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        CallServer.getRequestInstance().add(mActivity, mRequest, new HttpListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                MyUtils.log("返回的:" + response.responseCode() + "\n数据：："+ response.get());
                // Page 1 clears the list before parsing, so a rejected or unparseable first page
                // leaves the list empty rather than showing stale items.
                if (page == 1) {
                    newsList.clear();
                }

                try {
                    JSONObject jsonObject = new JSONObject(response.get());
                    if (jsonObject.getInt("msgcode") == 1) {
                        JSONArray array = jsonObject.getJSONArray("data");
                        newsList.addAll(ParseProtocol.parseNewsList2(array));
                    } else {
                        // A non-success code on page 1 means there is nothing to show; on a later
                        // page it means the end. Example: pages 1 to 3 are loaded and load-more
                        // asks for 4. The server rejects it, so the toast shows "NO MORE" and
                        // pageIndex goes back to 3, and the next load-more asks for 4 again. The
                        // pageIndex > 1 guard keeps it from dropping below 1.
                        if (page == 1) {
                            MyUtils.showToast(mActivity, "暂无数据/NO DATA");
                        } else {
                            MyUtils.showToast(mActivity, "没有更多了/NO MORE");
                            if (pageIndex > 1) pageIndex--;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs after both a success and a parse failure, so after every reply the view
                // matches newsList.
                adapter.setData(newsList);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                // On network failure the list is left untouched and a load-more's pageIndex is
                // rolled back, so the next load-more asks for the failed page again.
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：："+ response.getException().toString());
                if (pageIndex > 1) pageIndex--;
                MyUtils.showToast(mActivity, getResources().getString(R.string.neterror));
            }
        }, true);
    }

    @Override
    public void onClick(View v) {
        // Both header entries need a logged-in user; without a stored user_id the tap opens
        // LoginActivity instead.
        if (TextUtils.isEmpty(SpUtils.getString(mActivity, "user_id", ""))) {
            MyUtils.showToast(mActivity, "请先登录");
            startActivity(new Intent(mActivity, LoginActivity.class));
            return;
        }

        switch (v.getId()) {
            case R.id.ll_product_type:
                // needback is passed as false to SelectCategoryActivity, and that activity reads
                // it.
                startActivity(new Intent(mActivity, SelectCategoryActivity.class)
                        .putExtra("needback", false));
                break;
            case R.id.ll_product_need:
                //跳转确认需求页面
                startActivity(new Intent(mActivity, ConfirmNeedsActivity.class));
                break;
        }
    }

    /**
     * 验证
     */
    private void checkVip(final int type) {
        Request<String> mRequest = NoHttp.createStringRequest(Api.IP, RequestMethod.POST);
        try {
            mRequest.add("action", Api.getUser)
                    .add("UserId", SpUtils.getString(mActivity, "user_id", ""))
                    .add("type", SpUtils.getString(mActivity, "AUTH_TYPE", "0"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        CallServer.getRequestInstance().add(mActivity, mRequest, new HttpListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                MyUtils.log("返回的:" + response.responseCode() + "\n数据：："+ response.get());

                try {
                    JSONObject object = new JSONObject(response.get());
                    if (object.getInt("msgcode") == 1) {
                        String vipStatus = object.getJSONObject("data").optString("VipStatus");
                        if (!vipStatus.equals("1")) {
                            MyUtils.showToast(mActivity, "仅VIP用户可提交需求");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailed(int what, Response<String> response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：："+ response.getException().toString());
                MyUtils.showToast(mActivity, getResources().getString(R.string.neterror));
            }
        }, true);
    }

}
