/*
 * Shows the conference list as a two-column grid of Category items loaded from the server.
 * initViews builds the grid and its BankCardAdapter around the shared datas list. initData then
 * calls getList, whose response callback fills datas and hands it to that adapter, so the adapter
 * must exist before the callback runs. Pull-to-refresh waits one second and calls getList again.
 * Load-more is turned off, so every request replaces the whole list.
 */
package com.selnolin.zhonghang.fragment;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.selnolin.zhonghang.R;
import com.selnolin.zhonghang.adapter.recylerview.BankCardAdapter;
import com.selnolin.zhonghang.dialog.DialogCallback;
import com.selnolin.zhonghang.dialog.Sure2Dialog;
import com.selnolin.zhonghang.domain.Category;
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

public class Fragment2 extends BaseFragment {

    @Override
    public View onCreateThisFragment(LayoutInflater inflater, ViewGroup container) {

        // The layout is inflated with no parent, so the container argument is not used.
        return View.inflate(context, R.layout.fragment_recycler, null);
    }

    @Override
    public void initViews(View view) {
        view.findViewById(R.id.iv_back).setVisibility(View.GONE);
        setTitlePadding();
        ((TextView) view.findViewById(R.id.tv_title)).setText("论坛/Conference");

        TwinklingRefreshLayout refresh = (TwinklingRefreshLayout) view.findViewById(R.id.refresh);
        final ProgressLayout header = new ProgressLayout(context);
        refresh.setHeaderView(header);
        // Only pull-down refresh is offered because getList fetches one unpaged list.
        refresh.setEnableLoadmore(false);
        refresh.setOverScrollRefreshShow(false);
        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // The reload is posted one second later on a Handler bound to the calling thread's
                // looper. finishRefreshing hides the header as soon as the request is queued, not
                // when its answer arrives.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getList();
                        refreshLayout.finishRefreshing();
                    }
                }, 1000);
            }
        });

        RecyclerView recycler = (RecyclerView) view.findViewById(R.id.rv_list);
        recycler.setLayoutManager(new GridLayoutManager(context, 2));
        // The adapter keeps the same datas list that getList later clears and refills, and an
        // empty view is registered for when that list has no items.
        recycler.setAdapter(bankCardAdapter = new BankCardAdapter(datas));
        bankCardAdapter.setEmptyView(View.inflate(context, R.layout.view_comm_empty, null));
    }

    /**
     * Holds the items from the latest successful response; every response clears it first.
     */
    private List<Category> datas = new ArrayList<>();
    private BankCardAdapter bankCardAdapter;

    @Override
    public void initData() {
        getList();
    }

    private void getList() {
        // Sends a POST to Api.IP carrying only the action parameter; the try block only logs if
        // adding the parameter throws.
        Request<String> request = NoHttp.createStringRequest(Api.IP, RequestMethod.POST);
        try {
            request.add("action", Api.brandExhibition);

        } catch (Exception e) {
            e.printStackTrace();
        }

        CallServer.getRequestInstance().add(context, request, new HttpListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                MyUtils.log("返回的:" + response.responseCode() + "\n数据：：" + response.get());
                // The list is cleared before parsing, so a msgcode other than 1 or a JSONException
                // leaves the grid empty rather than showing stale items.
                datas.clear();
                try {
                    JSONObject datajson = new JSONObject(response.get());
                    // A msgcode of 1 marks success, and data holds the array that ParseProtocol
                    // turns into Category objects; any other code only shows a toast.
                    if (datajson.getInt("msgcode") == 1) {
                        JSONArray data = datajson.getJSONArray("data");
                        datas.addAll(ParseProtocol.parseShowCategory(data));
                    } else {
                        MyUtils.showToast(context, "没有更多了/NO MORE");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after every response, including failed parses, so the grid shows the
                // cleared or refilled list.
                bankCardAdapter.setList(datas);
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                // On a network failure datas is left as it was. The user gets both a toast and a
                // dialog whose callback does nothing, so closing it starts no retry.
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(context, getResources().getString(R.string.neterror));
                new Sure2Dialog(context, getResources().getString(R.string.Systemmaintenance), new DialogCallback() {
                    @Override
                    public void onCallBack(int index, Object... result) {
                    }
                }).showDialog();
            }
        }, true);
    }

}
