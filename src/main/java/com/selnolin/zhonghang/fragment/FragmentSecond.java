/*
 * Shows a paged list of exhibition entries filtered by id_2 under the title name, with
 * pull-to-refresh and load-more provided by a TwinklingRefreshLayout; tapping a row opens
 * MeetingShowActivity_2 with that entry's id. getList posts action, pageIndex and brandId to
 * Api.IP, and its handler replaces (page 1) or appends to datas, which MeetShowAdapter then shows.
 * pageIndex is shared: refresh resets it to 1, load-more raises it, and an empty or failed later
 * page lowers it again.
 */
package com.selnolin.zhonghang.fragment;

import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.selnolin.zhonghang.R;
import com.selnolin.zhonghang.activity.MeetingShowActivity_2;
import com.selnolin.zhonghang.adapter.listview.MeetShowAdapter;
import com.selnolin.zhonghang.dialog.DialogCallback;
import com.selnolin.zhonghang.dialog.Sure2Dialog;
import com.selnolin.zhonghang.domain.News;
import com.selnolin.zhonghang.framework.BaseFragment;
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

public class FragmentSecond extends BaseFragment {

    private int pageIndex = 1;
    /**
     * Read once in initViews as the screen title, so it has to be assigned before the views are
     * built.
     */
    public String name;
    private List<News> datas = new ArrayList<>();
    private MeetShowAdapter adapter;
    /**
     * Sent as brandId through "" + id_2, so a null value goes out as the text "null".
     */
    public String id_2;

    @Override
    public View onCreateThisFragment(LayoutInflater inflater, ViewGroup container) {
        return View.inflate(context, R.layout.fragment_2, null);
    }

    @Override
    public void initViews(View view) {
        setTitlePadding();
        ((TextView) view.findViewById(R.id.tv_title)).setText(name);
        TwinklingRefreshLayout refreshLayout = view.findViewById(R.id.refresh);
        refreshLayout.setHeaderView(new ProgressLayout(context));
        refreshLayout.setEnableLoadmore(true);
        refreshLayout.setOverScrollRefreshShow(false);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // Reset before the one-second delay, so the request made in the runnable is for
                // page 1 and its response clears datas.
                pageIndex = 1;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getList();
                        // finishRefreshing is called right after the request is queued, so the
                        // spinner ends one second after the pull whether or not the response has
                        // arrived.
                        refreshLayout.finishRefreshing();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                // Raised before the request; the response handlers lower it again if the new page
                // is empty or the request fails.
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

        ListView lv_list = view.findViewById(R.id.lv_list);
        lv_list.setAdapter(adapter = new MeetShowAdapter(context, datas));
        // position is used directly as an index into datas, which works because no header views
        // are added to this ListView.
        lv_list.setOnItemClickListener((parent, view1, position, id) -> {
            startActivity(new Intent(context, MeetingShowActivity_2.class)
                    .putExtra("id", datas.get(position).id)
            );
        });
    }

    @Override
    public void initData() {
        pageIndex = 1;
        getList();
    }

    private void getList() {
        // Captured so the callback decides clear or append by the page requested, not by pageIndex
        // at the moment the response arrives.
        final int page = pageIndex;
        Request<String> request = NoHttp.createStringRequest(Api.IP, RequestMethod.POST);
        try {
            request.add("action", Api.ExhibitionList_V3)
                    .add("pageIndex", "" + pageIndex)
                    .add("brandId",""+id_2 );
        } catch (Exception e) {
            e.printStackTrace();
        }

        CallServer.getRequestInstance().add(context, request, new HttpListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                MyUtils.log("返回的:" + response.responseCode() + "\n" + "数据：：" + response.get());
                if (page == 1) {
                    datas.clear();
                }
                try {
                    JSONObject obj = new JSONObject(response.get());
                    if (obj.getInt("msgcode") == 1) {
                        JSONArray array = obj.getJSONArray("data");
                        datas.addAll(ParseProtocol.parseExhibitionList(array));
                    } else {
                        // A msgcode other than 1 on a later page means no more data: for example,
                        // load-more from page 2 requests 3, gets msgcode 0, shows the toast and
                        // sets pageIndex back to 2. On page 1 the list simply stays cleared.
                        if (page != 1) {
                            MyUtils.showToast(context, "没有更多了/NO MORE");
                            if (pageIndex > 1) pageIndex--;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Also after an error, so a cleared page 1 shows as empty.
                adapter.setData(datas);
                // Adapter and list are the same instance, so the refresh is what makes the
                // ListView redraw the new rows.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                MyUtils.log("失败" + " 返回的:" + response.responseCode() + "\n" + "数据：：" + response.getException().toString());
                // 失败的一页不算，下次加载更多再请求它
                if (pageIndex > 1) pageIndex--;

                MyUtils.showToast(context, getResources().getString(R.string.neterror));
                // The dialog's callback is empty; it only tells the user, after the toast, and
                // leaves the list unchanged.
                new Sure2Dialog(context, getResources().getString(R.string.Systemmaintenance), new DialogCallback() {
                    @Override
                    public void onCallBack(int result, Object... data) {

                    }
                }).showDialog();
            }
        }, true);
    }
}
