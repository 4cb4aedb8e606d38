/*
 * Last level of the category picker. It loads the third-level categories under id2; a tap then
 * either returns the full choice (id1, id2, id3, name) or opens ConfirmNeedsActivity with those
 * same values, depending on needback. In both cases it finishes with result code 25 and a non-null
 * Intent, which makes SelectCategoryActivity2 and SelectCategoryActivity finish as well.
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

public class SelectCategoryActivity3 extends BaseActivity {

    private List<Category> datas = new ArrayList<>();
    private CategoryAdapter adapter;
    /**
     * Decides whether a tap returns the choice to the activity that started the picker (true) or
     * goes on to ConfirmNeedsActivity (false); the default is false.
     */
    private boolean needback;
    /**
     * The ids chosen on the two earlier screens; id2 filters this list, and both are returned or
     * passed on with the final choice.
     */
    private String id1, id2;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_news_list);
        setTitlePadding();
        setTitleText("产品类型/All Categories");
    }

    @Override
    public void initViews() {
        needback = getIntent().getBooleanExtra("needback", false);
        id1 = getIntent().getStringExtra("id1");
        id2 = getIntent().getStringExtra("id2");

        final TwinklingRefreshLayout refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refresh);
        refreshLayout.setHeaderView(new ProgressLayout(mActivity));
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setEnableRefresh(false);
        // Gestures are off, so the list comes only from initData's single request.
        refreshLayout.setOverScrollRefreshShow(false);

        ListView lv_list = (ListView) findViewById(R.id.lv_list);
        lv_list.setAdapter(adapter = new CategoryAdapter(mActivity, datas));
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With needback set, the result carries the whole path plus the chosen name. Each
                // earlier screen passes the Intent up in its onActivityResult until it reaches the
                // activity that started the picker.
                if (needback) {
                    setResult(25, new Intent()
                            .putExtra("id1", id1)
                            .putExtra("id2", id2)
                            .putExtra("id3", datas.get(position).id)
                            .putExtra("name", datas.get(position).name)
                    );
                } else {
                    // Without needback, the choice goes straight to the confirm screen instead of
                    // back up the chain.
                    startActivity(new Intent(mActivity, ConfirmNeedsActivity.class)
                            .putExtra("id1", id1)
                            .putExtra("id2", id2)
                            .putExtra("id3", datas.get(position).id)
                            .putExtra("name", datas.get(position).name));
                    // The empty Intent is still non-null, which makes the two earlier category
                    // screens finish too. Back from ConfirmNeedsActivity therefore skips the
                    // category lists.
                    setResult(25, new Intent());
                }
                // Finishing in both branches delivers the result set above to
                // SelectCategoryActivity2.
                finish();
            }
        });
    }

    @Override
    public void initData() {
        //实例化请求对象
        Request<String> request = NoHttp.createStringRequest(Api.IP, RequestMethod.POST);
        try {
            // Only SecondId is sent; id1 is not part of this query and is kept only to be returned
            // or passed on.
            request.add("action", Api.ProductThird)
                    .add("SecondId", id2);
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
                        datas.addAll(ParseProtocol.parseCategory(jsonArray));
                    } else {
                        // Any msgcode other than 1 leaves the list empty and shows the no-data
                        // toast.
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
}
