/*
 * Shows a paged, searchable grid of Pdf publications and opens a downloads screen from the title
 * bar's right icon. getList posts the current pageIndex and search text. Its callback either
 * replaces datas (page 1) or appends to it, then refreshes the PdfFaceAdapter. Pull-to-refresh,
 * pressing Enter in the search field and initData all reset pageIndex to 1. Load-more increments
 * it, and the callback steps it back when a page comes back empty or the request fails. The
 * download icon first asks for storage write permission; both the permission callback and
 * onRequestPermissionsResult can start MyDownloadPdfActivity.
 */
package com.selnolin.zhonghang.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.selnolin.zhonghang.R;
import com.selnolin.zhonghang.activity.MyDownloadPdfActivity;
import com.selnolin.zhonghang.adapter.grid.PdfFaceAdapter;
import com.selnolin.zhonghang.dialog.DialogCallback;
import com.selnolin.zhonghang.dialog.Sure2Dialog;
import com.selnolin.zhonghang.domain.Pdf;
import com.selnolin.zhonghang.framework.BaseFragment;
import com.selnolin.zhonghang.http.CallServer;
import com.selnolin.zhonghang.http.HttpListener;
import com.selnolin.zhonghang.net.Api;
import com.selnolin.zhonghang.protocol.ParseProtocol;
import com.selnolin.zhonghang.utils.AtyUtils;
import com.selnolin.zhonghang.utils.MyUtils;
import com.selnolin.zhonghang.utils.permission.PermissionUtils;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment3 extends BaseFragment implements View.OnClickListener {
    @Override
    public View onCreateThisFragment(LayoutInflater inflater, ViewGroup container) {

        return View.inflate(context, R.layout.fragment_3, null);
    }

    @Override
    public void initViews(View view) {
        setTitlePadding();
        ((TextView) view.findViewById(R.id.tv_title)).setText("刊物/Publication");
        view.findViewById(R.id.iv_back).setVisibility(View.GONE);
        ImageView iv_rightimg = (ImageView) view.findViewById(R.id.iv_rightimg);
        iv_rightimg.setVisibility(View.VISIBLE);
        iv_rightimg.setImageResource(R.drawable.download_icon);
        // Clicks are handled in onClick, which dispatches on the view id.
        iv_rightimg.setOnClickListener(this);
        TwinklingRefreshLayout refresh = (TwinklingRefreshLayout) view.findViewById(R.id.refresh);
        final ProgressLayout header = new ProgressLayout(context);
        refresh.setHeaderView(header);
        // Load-more is enabled because getList pages through results using pageIndex.
        refresh.setEnableLoadmore(true);
        refresh.setOverScrollRefreshShow(false);
        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // Resetting before the delayed call makes getList request page 1, so its callback
                // clears the list instead of appending.
                pageIndex = 1;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The search text is reread when the delayed task runs, so a refresh keeps
                        // the active filter. The header is hidden once the request is queued.
                        getList(et_search.getText().toString().trim());
                        refreshLayout.finishRefreshing();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                // Incremented before the request, and getList undoes it if the page is empty or
                // fails. For example, 3 becomes 4, an empty page 4 sets it back to 3, and the next
                // load-more asks for 4 again.
                pageIndex++;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getList(et_search.getText().toString().trim());
                        refreshLayout.finishLoadmore();
                    }
                }, 1000);
            }
        });

        GridView gv_pdf_grid = (GridView) view.findViewById(R.id.gv_pdf_grid);
        gv_pdf_grid.setAdapter(adapter = new PdfFaceAdapter(context, datas));


        // Assigned here, before any refresh or load-more task can run, so those tasks can read the
        // search text.
        et_search = view.findViewById(R.id.et_search);
        et_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter starts a fresh search from page 1 and hides the keyboard. Returning false
                // lets the field handle the key as usual.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    pageIndex = 1;
                    getList(et_search.getText().toString().trim());
                    AtyUtils.closeSoftInput(context);
                }
                return false;
            }
        });

    }

    /**
     * One-based number of the last page requested. getList reads it, load-more advances it, and
     * the failure paths step it back.
     */
    private int pageIndex = 1;
    private EditText et_search;
    private PdfFaceAdapter adapter;
    /**
     * Backing list handed to PdfFaceAdapter. Page 1 responses replace its contents, and later
     * pages append to it.
     */
    private List<Pdf> datas = new ArrayList<>();

    @Override
    public void initData() {
        pageIndex = 1;
        // The first load passes no search text.
        getList("");
    }

    private void getList(String title) {
        // Captures the page this request asks for. The callback then decides between clear and
        // append by the requested page, even if pageIndex changes before the answer arrives.
        final int page = pageIndex;
        Request<String> request = NoHttp.createStringRequest(Api.IP, RequestMethod.POST);
        try {
            // Name carries the trimmed search text, and pageIndex is sent as a string.
            request.add("action", Api.getMagazineList)
                    .add("pageIndex", pageIndex + "")
                    .add("Name", title);

        } catch (Exception e) {
            e.printStackTrace();
        }

        CallServer.getRequestInstance().add(context, request, new HttpListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                MyUtils.log("返回的:" + response.responseCode() + "\n数据：：" + response.get());
                // Only a page-1 answer clears the list; for later pages the new items are appended
                // to what is already shown.
                if (page == 1) {
                    datas.clear();
                }
                try {
                    JSONObject datajson = new JSONObject(response.get());
                    if (datajson.getInt("msgcode") == 1) {
                        JSONArray data = datajson.getJSONArray("data");
                        datas.addAll(ParseProtocol.parseMagazineList(data));
                    } else {
                        // A non-success code on page 1 leaves an empty grid without a toast. On
                        // later pages it marks the end of the list, so a toast is shown and
                        // pageIndex is stepped back, never below 1.
                        if (page != 1) {
                            MyUtils.showToast(context, "没有更多了/NO MORE");
                            if (pageIndex > 1) pageIndex--;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // notifyDataSetChanged follows setData so the GridView redraws. This also runs
                // after a JSONException, showing whatever datas holds.
                adapter.setData(datas);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                // 失败的一页不算，下次加载更多再请求它
                if (pageIndex > 1) pageIndex--;
                // The list keeps what was already shown. The dialog's empty callback means closing
                // it starts no new request.
                MyUtils.showToast(context, getResources().getString(R.string.neterror));
                new Sure2Dialog(context, getResources().getString(R.string.Systemmaintenance), new DialogCallback() {
                    @Override
                    public void onCallBack(int index, Object... result) {
                    }
                }).showDialog();
            }
        }, true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_rightimg:
                // Only WRITE_EXTERNAL_STORAGE is requested. onGrant opens the downloads screen,
                // and onDenied shows a toast pointing to the app settings.
                ArrayList<String> permissions = new ArrayList<>();
                permissions.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                PermissionUtils permission = new PermissionUtils(context);
                permission.setCallBack(new PermissionUtils.CallBack() {
                    @Override
                    public void onGrant() {
                        startActivity(new Intent(context, MyDownloadPdfActivity.class));
                    }

                    @Override
                    public void onDenied() {
                        Toast.makeText(context, "权限未开启，如需使用该功能，可在应用设置中手动开启。", Toast.LENGTH_SHORT).show();
                    }
                });
                permission.startPermission(permissions);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 10 is handled here beyond the superclass call.
        switch (requestCode) {
            case 10:
                // 请求权限结果
                boolean allGranted = true;
                // allGranted starts true and is ANDed with each result, so one denial blocks the
                // activity, while an empty grantResults array counts as granted.
                for (int res : grantResults) {
                    allGranted = allGranted && (res == PackageManager.PERMISSION_GRANTED);
                }
                if (allGranted) {
                    startActivity(new Intent(context, MyDownloadPdfActivity.class));
                } else {
                    Toast.makeText(context, "权限未开启，如需使用该功能，可在应用设置中手动开启。", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
