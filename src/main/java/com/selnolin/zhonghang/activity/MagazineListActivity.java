/*
 * Shows one page-by-page list of publications for the intent's "id" and opens
 * MagazineDetailActivity for a tapped item. getList posts magezineList with MagId and PageIndex,
 * then appends the parsed items to datas, which backs the adapter. Pull-to-refresh resets
 * pageIndex to 1, which clears the list on response, and load-more advances it. pageIndex is
 * shared by both gestures and the response handler, and it is stepped back when a later page fails
 * or comes back empty.
 */
package com.selnolin.zhonghang.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.selnolin.zhonghang.R;
import com.selnolin.zhonghang.adapter.listview.MagazineListAdapter;
import com.selnolin.zhonghang.domain.Pdf;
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

/*
* 刊物列表
* */
public class MagazineListActivity extends BaseActivity {

    private String id_2;

    private List<Pdf> datas = new ArrayList<>();
    private MagazineListAdapter adapter;
    /**
     * pageIndex is the page the next request asks for, starting at 1. Load-more raises it before
     * requesting, and a failed or empty later page lowers it again.
     */
    private int pageIndex = 1;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_news_list);

        setTitlePadding();
        setTitleText("刊物列表/Publication List");
    }

    @Override
    public void initViews() {
        // id_2 must be set before getList sends it as MagId, and it is passed on to the detail
        // screen.
        id_2 = getIntent().getStringExtra("id");

        TwinklingRefreshLayout refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refresh);
        refreshLayout.setHeaderView(new ProgressLayout(mActivity));
        refreshLayout.setEnableLoadmore(true);
        refreshLayout.setOverScrollRefreshShow(false);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                pageIndex = 1;

                // getList runs after a 1000 ms delay. finishRefreshing follows as soon as the
                // request is queued, not when its response arrives.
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
                // The page number is raised before the request, so a failed page must undo it. The
                // failure and no-more paths in getList do that.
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

        ListView listView = (ListView) findViewById(R.id.lv_list);
        listView.setAdapter(adapter = new MagazineListAdapter(mActivity, datas));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The detail screen gets the list's id unchanged and the tapped item's id as pid.
                startActivity(new Intent(mActivity, MagazineDetailActivity.class)
                        .putExtra("id", id_2)
                        .putExtra("pid", datas.get(position).id));
            }
        });
    }

    @Override
    public void initData() {
        pageIndex = 1;
        getList();
    }

    private void getList() {
        // The page value is captured when the request is made, so the response is handled for the
        // page actually asked for. For example, if load-more asked for page 3 and a refresh then
        // reset pageIndex to 1, the page-3 reply still appends instead of clearing.
        final int page = pageIndex;
        Request<String> request = NoHttp.createStringRequest(Api.IP, RequestMethod.POST);
        try {
            request.add("action", Api.magezineList)
                    .add("MagId", id_2)
                    .add("PageIndex", pageIndex + "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        CallServer.getRequestInstance().add(mActivity, request, new HttpListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                MyUtils.log("返回的:" + response.responseCode() + "\n数据：：" + response.get());

                // Only a page-1 reply clears the list, so a refresh replaces the items and later
                // pages append to them.
                if (page == 1) {
                    datas.clear();
                }

                try {
                    JSONObject object = new JSONObject(response.get());

                    if (object.getInt("msgcode") == 1) {
                        JSONArray jsonArray = object.getJSONArray("data");
                        datas.addAll(ParseProtocol.parseMagazineQList(jsonArray));
                    } else {
                        // A failure code on page 1 shows the server's msg. On later pages it means
                        // there is nothing more, and pageIndex steps back. For example, an empty
                        // page 3 sets pageIndex to 2, so the next load-more asks for page 3 again.
                        if (page == 1) {
                            MyUtils.showToast(mActivity, object.optString("msg"));
                        } else {
                            MyUtils.showToast(mActivity, "没有更多了/NO MORE");
                            if (pageIndex > 1) pageIndex--;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The adapter is refreshed on every reply, even after a JSONException, so a
                // cleared page-1 list shows as empty.
                adapter.setData(datas);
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
