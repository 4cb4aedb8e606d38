/*
 * Builds the home tab: a news RecyclerView with a header layout and a tap-to-load-more footer,
 * alongside an ad banner, an auto-scrolling message list, a search box and four menu entries.
 * initData sends three independent POST requests to Api.IP, told apart by their action parameter.
 * Each success handler parses a JSON body and uses its data array only when msgcode is 1. News
 * paging shares pageIndex between pull-to-refresh (reset to 1), the footer (increment) and the
 * response handlers, which undo the increment when a later page is empty or fails. initViews has
 * to run before initData, because the callbacks use the views and adapter it sets up.
 */
package com.selnolin.zhonghang.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.bumptech.glide.Glide;
import com.selnolin.zhonghang.R;
import com.selnolin.zhonghang.activity.BusinessActivity;
import com.selnolin.zhonghang.activity.LoginActivity;
import com.selnolin.zhonghang.activity.MainActivity;
import com.selnolin.zhonghang.activity.MessageDetailActivity;
import com.selnolin.zhonghang.activity.NewsListActivity;
import com.selnolin.zhonghang.activity.SearchActivity;
import com.selnolin.zhonghang.adapter.listview.ScrollMsgAdapter;
import com.selnolin.zhonghang.adapter.recylerview.MainNewsListAdapter;
import com.selnolin.zhonghang.application.MyApplication;
import com.selnolin.zhonghang.dialog.DialogCallback;
import com.selnolin.zhonghang.dialog.Sure2Dialog;
import com.selnolin.zhonghang.domain.Ad;
import com.selnolin.zhonghang.domain.News;
import com.selnolin.zhonghang.framework.BaseFragment;
import com.selnolin.zhonghang.http.CallServer;
import com.selnolin.zhonghang.http.HttpListener;
import com.selnolin.zhonghang.net.Api;
import com.selnolin.zhonghang.protocol.ParseProtocol;
import com.selnolin.zhonghang.utils.MyUtils;
import com.selnolin.zhonghang.utils.SpUtils;
import com.selnolin.zhonghang.widget.AutoScrollListview;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentFirst extends BaseFragment implements View.OnClickListener {

    private RecyclerView rv_list;
    /**
     * The adapter holds this same list instance; pages are appended to it, and it is cleared only
     * when a page-1 response arrives.
     */
    private List<News> newsList = new ArrayList<>();
    private MainNewsListAdapter newsListAdapter;

    private List<Ad> adList = new ArrayList<>();
    private BGABanner sy_banner;
    /**
     * 1-based number of the news page last requested; it is raised before a load-more request and
     * lowered back if that page turns out empty or fails.
     */
    private int pageIndex;

    /**
     * Footer label, hidden until the first news response decides whether it reads "load more" or
     * "all loaded".
     */
    private TextView tv_fresh_text;

    private SwipeRefreshLayout SwipeRefreshLayout;

    /**
     * Filled from the loadLeft response and wrapped by a new ScrollMsgAdapter on each success.
     */
    private List<Ad> scrollMsgList = new ArrayList<>();
    private AutoScrollListview alv_msg;

    @Override
    public View onCreateThisFragment(LayoutInflater inflater, ViewGroup container) {
        // Inflating with a null parent means layout_ attributes on the layout's root are not
        // resolved against the container.
        return View.inflate(context, R.layout.fragment_1, null);
    }

    @Override
    public void initViews(View view) {
        setTitlePadding();

        rv_list = view.findViewById(R.id.rv_list);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(RecyclerView.VERTICAL);
        rv_list.setLayoutManager(manager);

        // The adapter gets the newsList instance itself, so later setList calls pass the same
        // object back in.
        newsListAdapter = new MainNewsListAdapter(R.layout.listitem_main_news, newsList);
        View headView = View.inflate(context, R.layout.main_listview_top, null);
        newsListAdapter.addHeaderView(headView);
        rv_list.setAdapter(newsListAdapter);

        sy_banner = view.findViewById(R.id.sy_banner);

        SwipeRefreshLayout = view.findViewById(R.id.SwipeRefreshLayout);
        SwipeRefreshLayout.setColorSchemeResources(R.color.blueStatus, R.color.colorAccent, R.color.colorPrimary, R.color.colorPrimaryDark2);
        SwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The request starts after a one-second delay; pageIndex is set to 1 inside the
                // runnable so that the success handler clears the list instead of appending.
                MyApplication.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageIndex = 1;
                        getNewsList();
                    }
                }, 1000);
            }
        });

        //设置Banner
        sy_banner.setAdapter(new BGABanner.Adapter<View, Ad>() {
            @Override
            public void fillBannerItem(BGABanner banner, View view, Ad ad, int position) {
                ImageView imageView = view.findViewById(R.id.iv_img);
                // The URL is Api.BaseUrl plus ad.img, so ad.img has to be a path relative to that base.
                Glide.with(context)
                        .load(Api.BaseUrl + ad.img)
                        .placeholder(R.drawable.default_banner)
                        .error(R.drawable.default_banner)
                        .centerCrop()
                        .dontAnimate()
                        .into(imageView);
            }
        });

        view.findViewById(R.id.cv_search).setOnClickListener(v -> {
            // Searching needs a stored user_id; a missing or empty one shows a "please log in"
            // toast and opens LoginActivity instead.
            if (TextUtils.isEmpty(SpUtils.getString(context, "user_id", ""))) {
                MyUtils.showToast(context, "请先登录");
                startActivity(new Intent(context, LoginActivity.class));
                return;
            }
            startActivity(new Intent(context, SearchActivity.class));
        });

        view.findViewById(R.id.ll_menu_1).setOnClickListener(this);
        view.findViewById(R.id.ll_menu_2).setOnClickListener(this);
        view.findViewById(R.id.ll_menu_3).setOnClickListener(this);
        view.findViewById(R.id.ll_menu_4).setOnClickListener(this);

        alv_msg = view.findViewById(R.id.alv_msg);

        // The footer is added after the header, so it sits below the news rows; its text stays
        // GONE until getNewsList sets a label.
        View footView = View.inflate(context, R.layout.foot_refresh, null);
        newsListAdapter.addFooterView(footView);
        tv_fresh_text = footView.findViewById(R.id.tv_fresh_text);
        tv_fresh_text.setVisibility(View.GONE);
        tv_fresh_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Optimistic increment: if pageIndex is 3, a tap requests page 4, and an empty or
                // failed answer puts it back to 3, so the next tap asks for page 4 again.
                pageIndex++;
                getNewsList();
            }
        });
    }

    @Override
    public void initData() {
        // The three requests are independent and their responses may arrive in any order; only the
        // news request depends on pageIndex.
        pageIndex = 1;
        getNewsList();
        getAds();
        getScrollMsg();
    }


    private void getScrollMsg() {
        // Only the action parameter is sent; the response is expected to carry msgcode and a data
        // array of ad-shaped items.
        Request<String> request = NoHttp.createStringRequest(Api.IP, RequestMethod.POST);
        try {
            request.add("action", Api.loadLeft);
        } catch (Exception e) {
            e.printStackTrace();
        }

        CallServer.getRequestInstance().add(context, request, new HttpListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                // Cleared on every successful response, so a repeated call replaces the messages
                // instead of duplicating them.
                scrollMsgList.clear();
                MyUtils.log("返回的:" + response.responseCode() + "\n" + "数据：：" + response.get());

                try {
                    JSONObject obj = new JSONObject(response.get());
                    if (obj.getInt("msgcode") == 1) {
                        JSONArray array = obj.getJSONArray("data");
                        scrollMsgList.addAll(ParseProtocol.parseAdList2(array));
                        // A fresh adapter is built on each success, wrapping the same
                        // scrollMsgList.
                        alv_msg.setMyAdapter(new ScrollMsgAdapter(context, scrollMsgList));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                // On failure the list and the view are left as they were; only a log line and a
                // network-error toast result.
                MyUtils.log("失败" + " 返回的:" + response.responseCode() + "\n" + "数据：：" + response.getException().toString());
                MyUtils.showToast(context, getResources().getString(R.string.neterror));

            }
        }, false);
    }


    private void setAds() {
        // adList is passed in directly, so banner positions line up with adList indexes, which the
        // click delegate below relies on.
        sy_banner.setData(R.layout.viewpage_banner, adList, Arrays.asList("", "", ""));
        sy_banner.setDelegate((banner, view, model, position) -> {
            // position indexes straight into adList, the same list given to setData.
            Ad ad = adList.get(position);
            // The detail screen gets a true "ad" flag, the ad's id and its relative image path as
            // "logo".
            startActivity(new Intent(context, MessageDetailActivity.class)
                    .putExtra("ad", true)
                    .putExtra("id", ad.id)
                    .putExtra("logo", ad.img)
            );
        });
    }

    private void getAds() {
        Request<String> request = NoHttp.createStringRequest(Api.IP, RequestMethod.POST);
        try {
            request.add("action", Api.loadBroad);
        } catch (Exception e) {
            e.printStackTrace();
        }

        CallServer.getRequestInstance().add(context, request, new HttpListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                // Cleared before parsing; setAds runs only when msgcode is 1, so a rejected
                // response leaves adList empty without rebinding the banner.
                adList.clear();
                MyUtils.log("返回的:" + response.responseCode() + "\n" + "数据：：" + response.get());

                try {
                    JSONObject obj = new JSONObject(response.get());
                    if (obj.getInt("msgcode") == 1) {
                        JSONArray array = obj.getJSONArray("data");
                        adList.addAll(ParseProtocol.parseAdList(array));
                        setAds();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                MyUtils.log("失败" + " 返回的:" + response.responseCode() + "\n" + "数据：：" + response.getException().toString());
                MyUtils.showToast(context, getResources().getString(R.string.neterror));

            }
        }, false);
    }

    private void getNewsList() {
        // Captured at request time so the callback clears or appends according to the page this
        // request asked for, even if pageIndex changes while it is in flight.
        final int page = pageIndex;
        Request<String> request = NoHttp.createStringRequest(Api.IP, RequestMethod.POST);
        try {
            request.add("action", Api.getNewsList)
                        .add("pageIndex", "" + pageIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }

        CallServer.getRequestInstance().add(context, request, new HttpListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                // The refresh spinner is stopped on both success and failure.
                SwipeRefreshLayout.setRefreshing(false);

                MyUtils.log("返回的:" + response.responseCode() + "\n" + "数据：：" + response.get());
                // Page 1 means a fresh load or pull-to-refresh, so earlier rows are dropped before
                // the new ones are added.
                if (page == 1) {
                    newsList.clear();
                }

                try {
                    JSONObject obj = new JSONObject(response.get());
                    if (obj.getInt("msgcode") == 1) {
                        JSONArray array = obj.getJSONArray("data");
                        newsList.addAll(ParseProtocol.parseNewsList(array));

                        newsListAdapter.setList(newsList);
                        // The footer shows "click to load more" after any page that returned data.
                        tv_fresh_text.setVisibility(View.VISIBLE);
                        tv_fresh_text.setText("点击加载更多");
                    } else {
                        tv_fresh_text.setVisibility(View.VISIBLE);
                        tv_fresh_text.setText("已加载全部");
                        if (page != 1) {
                            MyUtils.showToast(context, "没有更多了/NO MORE");
                            // The guard keeps pageIndex at 1 or above.
                            if (pageIndex > 1) pageIndex--;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                SwipeRefreshLayout.setRefreshing(false);
                MyUtils.log("失败" + " 返回的:" + response.responseCode() + "\n" + "数据：：" + response.getException().toString());
                // 失败的一页不算，下次加载更多再请求它
                if (pageIndex > 1) pageIndex--;

                MyUtils.showToast(context, getResources().getString(R.string.neterror));
                // The dialog's callback does nothing, so it only informs the user after the toast.
                new Sure2Dialog(context, getResources().getString(R.string.Systemmaintenance), new DialogCallback() {
                    @Override
                    public void onCallBack(int result, Object... data) {

                    }
                }).showDialog();
            }
        }, true);
    }


    @Override
    public void onClick(View view) {
        // Menus 1 and 2 open NewsListActivity with type "0" and "1"; menu 3 switches tabs through
        // MainActivity.toOtherFragment(1), which requires the host context to be a MainActivity or
        // the cast throws ClassCastException; menu 4 opens BusinessActivity.
        int id = view.getId();
        if (id == R.id.ll_menu_1) {
            startActivity(new Intent(context, NewsListActivity.class)
                    .putExtra("type","0"));
        } else if (id == R.id.ll_menu_2) {
            startActivity(new Intent(context, NewsListActivity.class)
                    .putExtra("type","1"));
        } else if (id == R.id.ll_menu_3) {
            ((MainActivity) context).toOtherFragment(1);
        } else if (id == R.id.ll_menu_4) {
            startActivity(new Intent(context, BusinessActivity.class));
        }
    }

}
