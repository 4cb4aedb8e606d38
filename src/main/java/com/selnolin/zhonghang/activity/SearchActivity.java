/*
 * Searches PDF documents by keyword, shows the results page by page, and opens a tapped document
 * only for VIP users. Pressing Enter or pulling to refresh sets pageIndex to 1 and calls search();
 * pulling up to load more raises pageIndex first. search() posts the keyword and page number, and
 * its reply either replaces datas (page 1) or appends to it; datas is the list the adapter shows.
 * Tapping a row calls checkVip(), which fetches the user profile and saves it to preferences, then
 * either opens the PDF or offers a dialog to apply for VIP.
 */
package com.selnolin.zhonghang.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.selnolin.zhonghang.R;
import com.selnolin.zhonghang.adapter.listview.PdfListAdapter;
import com.selnolin.zhonghang.dialog.DialogCallback;
import com.selnolin.zhonghang.dialog.Sure2ApplyDialog;
import com.selnolin.zhonghang.domain.Pdf;
import com.selnolin.zhonghang.framework.BaseActivity;
import com.selnolin.zhonghang.http.CallServer;
import com.selnolin.zhonghang.http.HttpListener;
import com.selnolin.zhonghang.net.Api;
import com.selnolin.zhonghang.protocol.ParseProtocol;
import com.selnolin.zhonghang.utils.AtyUtils;
import com.selnolin.zhonghang.utils.MyUtils;
import com.selnolin.zhonghang.utils.PdfUtils;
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

public class SearchActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_search;
    /**
     * Time in milliseconds of the last search that got past the throttle in search(); it starts at
     * 0, so the first call always passes.
     */
    private long time;
    /**
     * 1-based page that the next search() asks for. Refresh and Enter reset it, load-more raises
     * it, and empty or failed later pages lower it again.
     */
    private int pageIndex = 1;

    /**
     * The same list object is handed to the adapter, so clearing or appending here changes what
     * the ListView shows once notifyDataSetChanged runs.
     */
    private List<Pdf> datas = new ArrayList<>();
    private PdfListAdapter adapter;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_search);
        setTitlePadding();
    }

    @Override
    public void initViews() {
        final TwinklingRefreshLayout refresh = (TwinklingRefreshLayout) findViewById(R.id.refresh);
        refresh.setHeaderView(new ProgressLayout(mActivity));
        refresh.setEnableLoadmore(true);
        refresh.setOverScrollRefreshShow(false);
        refresh.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // Reset before the delayed search so the reply is treated as page 1 and replaces
                // the list.
                pageIndex = 1;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        search();
                        refresh.finishRefreshing();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                // Raised before search() runs so that the request asks for the next page; search()
                // lowers it again if that page is empty or fails.
                pageIndex++;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        search();
                        refresh.finishLoadmore();
                    }
                }, 1000);
            }
        });

        et_search = (EditText) findViewById(R.id.et_search);
        // Only changes which action key the keyboard shows; the search itself is started by the
        // key listener below.
        et_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        et_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter arrives as both a key-down and a key-up event, so this runs twice per
                // press; the one-second throttle in search() drops the second call. Returning
                // false leaves the key to the EditText's normal handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    pageIndex = 1;
                    search();
                    AtyUtils.closeSoftInput(mActivity);
                }
                return false;
            }
        });

        ListView lv_list = (ListView) findViewById(R.id.lv_list);
        // The field keeps the adapter so that the search callbacks can refresh it.
        lv_list.setAdapter(adapter = new PdfListAdapter(mActivity, datas));
        findViewById(R.id.tv_search).setOnClickListener(this);

        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the row position is passed on; the PDF is looked up in datas after the
                // profile reply comes back.
                checkVip(position);
            }
        });
    }

    @Override
    public void initData() {

    }

    /**
     * Asks the server for the stored user's profile (user_id, and AUTH_TYPE defaulting to "0") and
     * decides from VipStatus whether the tapped PDF may be opened. A msgcode other than 1 does
     * nothing, and a JSON error is only logged.
     */
    private void checkVip(final int position) {
        Request<String> request = NoHttp.createStringRequest(Api.IP, RequestMethod.POST);
        try {
            request.add("action", Api.getUser)
                    .add("UserId", SpUtils.getString(mActivity, "user_id", ""))
                    .add("type", SpUtils.getString(mActivity, "AUTH_TYPE", "0"));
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
                        JSONObject jsonObject = object.getJSONObject("data");
                        // Copies the profile into the default preferences under the app's own
                        // keys, for example Phone as "mobile" and VipStatus as "Status"; optString
                        // yields "" for missing keys, and commit writes synchronously before the
                        // branch below.
                        SpUtils.getDefaultSharedPreferences(mActivity).edit()
                                .putString("mobile", jsonObject.optString("Phone"))
                                .putString("Name", jsonObject.optString("Name"))
                                .putString("Company", jsonObject.optString("Company"))
                                .putString("Position", jsonObject.optString("Position"))
                                .putString("Email", jsonObject.optString("Email"))
                                .putString("Picture", jsonObject.optString("Picture"))
                                .putString("Status", jsonObject.optString("VipStatus"))
                                .commit();

                        // Only the exact string "1" counts as VIP; any other value, including a
                        // missing field, shows the apply dialog.
                        if (jsonObject.optString("VipStatus").equals("1"))
                            // VIP直接下载并查看
                            downloadAndLook(position);
                        else
                            new Sure2ApplyDialog(mActivity, "", new DialogCallback() {
                                @Override
                                public void onCallBack(int flag, Object... arg1) {
                                    // Only flag 1 opens the VIP application screen; any other flag
                                    // closes the dialog without further action.
                                    if (flag == 1) // 申请VIP
                                        startActivity(new Intent(mActivity, ApplyVIPActivity.class));
                                }
                            }).showDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n" + "数据：：" + response.getException().toString());
                // On a network failure the PDF is not opened; the user only sees the network-error
                // toast.
                MyUtils.showToast(mActivity, getResources().getString(R.string.neterror));
            }
        }, true);
    }

    /**
     * VIP直接下载并查看
     *
     * @param position
     */
    private void downloadAndLook(int position) {
        // Reads datas as it is when the profile reply arrives.
        Pdf pdf = datas.get(position);
        PdfUtils.viewPdf(mActivity, pdf.name, pdf.url, "");
    }

    /**
     * Sends one search request for the current keyword and pageIndex, ignoring calls less than a
     * second after the last accepted one. For example, calls at 5000 ms and 5600 ms: the second
     * returns at once because 600 < 1000.
     */
    private synchronized void search() {
        if (System.currentTimeMillis() - time < 1000)
            return;

        time = System.currentTimeMillis();
        // Captures the page this request is for, so the callback can tell a first-page reply from
        // a later one even if pageIndex changes in the meantime.
        final int page = pageIndex;
        //实例化请求对象
        Request<String> request = NoHttp.createStringRequest(Api.IP, RequestMethod.POST);
        try {
            request.add("action", Api.MainSearch)
                    .add("UserId", SpUtils.getString(mActivity, "user_id", ""))
                    .add("pageIndex", "" + pageIndex)
                    .add("KeyWord", et_search.getText().toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                MyUtils.log("返回的:" + response.responseCode() + "\n" + "数据：：" + response.get());

                // The list is cleared only when the reply arrives, so old results stay visible
                // until new ones replace them.
                if (page == 1)
                    datas.clear();
                try {
                    JSONObject object = new JSONObject(response.get());
                    if (object.getInt("msgcode") == 1) {
                        JSONArray jsonArray = object.getJSONArray("data");
                        datas.addAll(ParseProtocol.parsePDF(jsonArray));
                    } else {
                        // A non-success reply on page 1 shows the server's message. On a later
                        // page it means no more results, so pageIndex steps back. For example,
                        // page 3 empty gives pageIndex 2, and the next load-more asks for page 3
                        // again.
                        if (page == 1)
                            MyUtils.showToast(mActivity, object.getString("msg"));
                        else {
                            MyUtils.showToast(mActivity, "没有更多了/NO MORE");
                            // The guard keeps pageIndex from going below 1.
                            if (pageIndex > 1) pageIndex--;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even after a JSON error, so a page-1 reply that fails to parse leaves the
                // list cleared.
                adapter.setData(datas);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n" + "数据：：" + response.getException().toString());
                // 失败的一页不算，下次加载更多再请求它
                if (pageIndex > 1) pageIndex--;
                MyUtils.showToast(mActivity, getResources().getString(R.string.neterror));
            }
        }, true);
    }

    @Override
    public void onClick(View v) {
        // Tapping tv_search leaves the screen through onBackPressed; searching is started only by
        // Enter or by the refresh gestures.
        if (v.getId() == R.id.tv_search) {
            SearchActivity.this.onBackPressed();
        }
    }
}
