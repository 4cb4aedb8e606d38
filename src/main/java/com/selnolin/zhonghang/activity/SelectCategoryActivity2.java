/*
 * Second level of the category picker. It takes the chosen top-level id ("id1") and needback from
 * its Intent, loads the subcategories of id1, and opens SelectCategoryActivity3 for a tapped row
 * with id1, the row's id as "id2", and needback, waiting on request code 25. When a non-null
 * result comes back, it is passed up unchanged with result code 25 and this screen finishes, so
 * the first screen can close as well.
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

public class SelectCategoryActivity2 extends BaseActivity {

    private List<Category> datas = new ArrayList<>();
    private CategoryAdapter adapter;
    /**
     * Passed in by SelectCategoryActivity and only passed on; the third screen acts on it.
     */
    private boolean needback;
    /**
     * Id of the top-level category chosen on the first screen; it filters this list and is passed
     * on so the last screen can return the full path.
     */
    private String id1;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_news_list);
        setTitlePadding();
        setTitleText("产品类型/All Categories");
    }

    @Override
    public void initViews() {
        needback = getIntent().getBooleanExtra("needback", false);
        // getStringExtra gives null if the extra is absent; that null would then be sent as
        // FirstId and passed on as id1.
        id1 = getIntent().getStringExtra("id1");

        final TwinklingRefreshLayout refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refresh);
        refreshLayout.setHeaderView(new ProgressLayout(mActivity));
        // Refresh and load-more are off, so initData's single request is the only load.
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOverScrollRefreshShow(false);

        ListView lv_list = (ListView) findViewById(R.id.lv_list);
        lv_list.setAdapter(adapter = new CategoryAdapter(mActivity, datas));
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // id1 is passed through with the new id2 so that SelectCategoryActivity3 holds the
                // whole path when it returns or opens the confirm screen.
                startActivityForResult(new Intent(mActivity, SelectCategoryActivity3.class)
                        .putExtra("needback", needback)
                        .putExtra("id1", id1)
                        .putExtra("id2", datas.get(position).id), 25);
            }
        });
    }

    @Override
    public void initData() {
        //实例化请求对象
        Request<String> request = NoHttp.createStringRequest(Api.IP, RequestMethod.POST);
        try {
            // FirstId restricts the reply to subcategories of the chosen top-level category.
            request.add("action", Api.ProductSecond)
                    .add("FirstId", id1);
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
                        // Appended without clearing, as on the first screen.
                        datas.addAll(ParseProtocol.parseCategory(jsonArray));
                    } else {
                        // Any msgcode other than 1 leaves the list empty with a no-data toast.
                        MyUtils.showToast(mActivity, "暂无数据/NO DATA");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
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
        // As on the first screen, a null Intent (for example from the back key) keeps this list
        // open, and any non-null Intent closes it.
        if (requestCode == 25) {
            if (data == null)
                return;
            // Forwarding the same Intent keeps id1, id2, id3 and name intact on their way to the
            // first screen.
            setResult(25,data);
            finish();
        }
    }
}
