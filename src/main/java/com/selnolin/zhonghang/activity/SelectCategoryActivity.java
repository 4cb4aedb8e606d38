/*
 * First of three screens that narrow a product category down level by level. It loads the
 * top-level categories once; tapping one opens SelectCategoryActivity2 with that id as "id1" and
 * the same needback flag, waiting on request code 25. When a non-null result comes back, this
 * screen passes the same Intent up with result code 25 and finishes. That is how a pick made on
 * the third screen travels back to the activity that started this one.
 */
package com.selnolin.zhonghang.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.selnolin.zhonghang.R;
import com.selnolin.zhonghang.adapter.listview.CategoryAdapter;
import com.selnolin.zhonghang.domain.Category;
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

public class SelectCategoryActivity extends BaseActivity {

    private List<Category> datas = new ArrayList<>();
    private CategoryAdapter adapter;
    /**
     * Taken from the launching Intent (default false) and used here only to pass on to the next
     * level; SelectCategoryActivity3 acts on it.
     */
    private boolean needback;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_news_list);
        setTitlePadding();
        setTitleText("产品类型/All Categories");
    }

    @Override
    public void initViews() {
        needback = getIntent().getBooleanExtra("needback", false);

        final TwinklingRefreshLayout refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refresh);
        refreshLayout.setHeaderView(new ProgressLayout(mActivity));
        // Both gestures are turned off, so the list is loaded only by initData and cannot be
        // reloaded by the user.
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOverScrollRefreshShow(false);

        ListView lv_list = (ListView) findViewById(R.id.lv_list);
        lv_list.setAdapter(adapter = new CategoryAdapter(mActivity, datas));
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Request code 25 is the one onActivityResult below reacts to.
                startActivityForResult(new Intent(mActivity, SelectCategoryActivity2.class)
                        .putExtra("needback", needback)
                        .putExtra("id1", datas.get(position).id), 25);
            }
        });
    }

    @Override
    public void initData() {
        //实例化请求对象
        Request<String> request = NoHttp.createStringRequest(Api.IP, RequestMethod.POST);
        try {
            // The top-level list needs no parameters beyond the action.
            request.add("action", Api.ProductFirst);
        } catch (Exception e) {
            e.printStackTrace();
        }
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                MyUtils.log("返回的:" + response.responseCode() + "\n" + "数据：：" + response.get());
                try {
                    JSONObject object = new JSONObject(response.get());
                    if (object.getInt("msgcode") == 1) {
                        JSONArray jsonArray = object.getJSONArray("data");
                        // Results are appended without clearing first, so the list reflects every
                        // successful load.
                        datas.addAll(ParseProtocol.parseCategory(jsonArray));
                    } else {
                        // Any msgcode other than 1 leaves the list empty and shows a no-data
                        // toast.
                        MyUtils.showToast(mActivity, "暂无数据/NO DATA");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The adapter already holds datas; this call and notify make the ListView redraw
                // with the appended rows.
                adapter.setData(datas);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n" + "数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, getResources().getString(R.string.neterror));
            }
        }, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the category chain's request code is handled, and resultCode is not checked. A null
        // Intent, such as from the back key, keeps this screen open for another pick.
        if (requestCode == 25) {
            if (data == null)
                return;
            // Passes the child's Intent on unchanged, so id1, id2, id3 and name reach the caller.
            // When needback is false the third screen sends an empty but non-null Intent, so this
            // screen still finishes.
            setResult(25,data);
            finish();
        }
    }
}
