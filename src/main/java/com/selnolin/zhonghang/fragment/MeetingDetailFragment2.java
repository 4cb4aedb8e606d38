/*
 * Shows one meeting's detail in a list and keeps it in step with the hosting
 * MeetingShowActivity_2's menu, then lists the meeting's PDFs for a logged-in user. setData builds
 * the list: a header with time, place and description, the meeting items, and a footer with a
 * login notice, a search field and a PDF list. The shared field first ties scrolling in both
 * directions: scrollTo sets it before moving the list, and onScroll compares against it before
 * calling the activity's select. Tapping a PDF checks login, asks for storage permissions, then
 * asks the server for the user's VIP status before opening the file or offering a VIP application.
 */
package com.selnolin.zhonghang.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnolin.zhonghang.R;
import com.selnolin.zhonghang.activity.ApplyVIPActivity;
import com.selnolin.zhonghang.activity.LoginActivity;
import com.selnolin.zhonghang.activity.MeetingShowActivity_2;
import com.selnolin.zhonghang.adapter.listview.MeetingDetailAdapter;
import com.selnolin.zhonghang.adapter.listview.MeetingDetailPdfListAdapter;
import com.selnolin.zhonghang.dialog.DialogCallback;
import com.selnolin.zhonghang.dialog.SearchDialog;
import com.selnolin.zhonghang.dialog.Sure2ApplyDialog;
import com.selnolin.zhonghang.domain.Pdf;
import com.selnolin.zhonghang.framework.BaseFragmentContainer;
import com.selnolin.zhonghang.http.CallServer;
import com.selnolin.zhonghang.http.HttpListener;
import com.selnolin.zhonghang.net.Api;
import com.selnolin.zhonghang.protocol.ParseProtocol;
import com.selnolin.zhonghang.utils.MyUtils;
import com.selnolin.zhonghang.utils.PdfUtils;
import com.selnolin.zhonghang.utils.SpUtils;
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

public class MeetingDetailFragment2 extends BaseFragmentContainer implements View.OnClickListener {

    /**
     * Taken from context in onCreateThisFragment; supplies newsDetail, menuCount, id_2 and select.
     */
    private MeetingShowActivity_2 meetingShowActivity;
    private ListView lv_list;
    private View headView;
    private View footView;
    private TextView tv_notice_login;
    private TextView et_search;
    /**
     * Last first-visible row seen by onScroll or set by scrollTo; it starts at 0, the header row.
     */
    private int first=0;

    private ListView lv_pdf_list;
    /**
     * This same list object is handed to the PDF adapter, so it is cleared and refilled in place
     * rather than replaced.
     */
    private List<Pdf> pdfs = new ArrayList<>();
    private MeetingDetailPdfListAdapter meetingDetailPdfListAdapter;

    private SearchDialog searchDialog;

    /**
     * Row tapped in lv_pdf_list, kept so onRequestPermissionsResult can still reach checkVip.
     */
    private int currentPos;

    @Override
    public View onCreateThisFragment(LayoutInflater inflater, ViewGroup container) {
        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        meetingShowActivity = (MeetingShowActivity_2) context;
        return View.inflate(context, R.layout.fragment_listview, null);
    }

    @Override
    public void initViews(View view) {
        lv_list = (ListView) view.findViewById(R.id.lv_list);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public View getScrollableView() {
        return lv_list;
    }

    public void scrollTo(int pos) {
        // This is the same field onScroll compares against, so when the list lands on the row
        // selected here the scroll is not reported back to the activity through select. Menu 0 is
        // row 0; the other branches store their row.
        first=pos;
        if (pos == 0) {
            lv_list.setSelection(pos);
        } else if (pos == meetingShowActivity.menuCount - 1) {
            // After headers or footers are added, ListView.getAdapter returns a wrapper that
            // counts them too, so the last row is the footer: with 3 meeting items the count is 5
            // and row 4 is the footer. This needs setData to have run, or getAdapter is null.
            first = lv_list.getAdapter().getCount() - 1;
            lv_list.setSelection(lv_list.getAdapter().getCount() - 1);
        } else {
            // If no item carries this menu index, the list does not move, but first already holds
            // pos.
            if (meetingShowActivity.newsDetail != null && meetingShowActivity.newsDetail.meetingDList.size() > 0) {
                for (int i = 0; i < meetingShowActivity.newsDetail.meetingDList.size(); i++) {
                    if (meetingShowActivity.newsDetail.meetingDList.get(i).index == pos) {
                        // +1 skips the header view
                        first = i + 1;
                        lv_list.setSelection(i + 1);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Call this once, after newsDetail has loaded. Each call adds another header and footer to
     * lv_list.
     */
    public void setData() {
        // The header is added before setAdapter, so it is row 0 and meeting item i sits at row i +
        // 1.
        lv_list.addHeaderView(headView = View.inflate(context,  R.layout.listitem_meeting_head, null));
        TextView tv_active_time = (TextView) headView.findViewById(R.id.tv_active_time);
        TextView tv_location = (TextView) headView.findViewById(R.id.tv_location);
        TextView tv_produce = (TextView) headView.findViewById(R.id.tv_produce);

        tv_active_time.setText(meetingShowActivity.newsDetail.Time);
        tv_location.setText(meetingShowActivity.newsDetail.Place);
        tv_produce.setText(meetingShowActivity.newsDetail.CommContent);

        lv_list.setAdapter(new MeetingDetailAdapter(context, meetingShowActivity.newsDetail.meetingDList));

        lv_list.addFooterView(footView = View.inflate(context, R.layout.listitem_meeting_foot, null));
        tv_notice_login = footView.findViewById(R.id.tv_notice_login);
        lv_pdf_list = footView.findViewById(R.id.lv_pdf_list);
        // With no stored user_id the footer shows the login notice; onLogin reruns this check
        // later.
        if (TextUtils.isEmpty(SpUtils.getString(context, "user_id", ""))) {
            tv_notice_login.setVisibility(View.VISIBLE);
        } else {
            tv_notice_login.setVisibility(View.GONE);
        }

        et_search = footView.findViewById(R.id.et_search);
        et_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Created on first tap and reused for every later search.
                if (searchDialog == null) {
                    searchDialog = new SearchDialog(context, new DialogCallback() {
                        @Override
                        public void onCallBack(int flag, Object... params) {
                            // The dialog is expected to pass the search word as a String in
                            // params[0]; it is shown in the field and used as the keyword.
                            String word = (String) params[0];
                            et_search.setText(word);
                            getPdfList(word);
                        }
                    });
                }
                searchDialog.showDialog();
            }
        });

        // Loads the full list with an empty keyword; with no stored user_id getPdfList returns at
        // once and the list stays empty.
        getPdfList("");

        lv_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Skips repeat callbacks for the same row, and the row scrollTo just stored, so
                // select is not called again for them.
                if (firstVisibleItem == first) {
                    return;
                }
                MyUtils.log("当前：："+firstVisibleItem);
                first=firstVisibleItem;
                if (firstVisibleItem == 0) {
                    meetingShowActivity.select(first, false);
                } else if (meetingShowActivity.newsDetail != null && firstVisibleItem == (meetingShowActivity.newsDetail.meetingDList.size() + 1)) {
                    meetingShowActivity.select(meetingShowActivity.menuCount - 1, false);
                } else if (meetingShowActivity.newsDetail != null && meetingShowActivity.newsDetail.meetingDList.size() > 0) {
                    // select the last non-zero menu index up to the visible item
                    int index = 0;
                    for (int i = 0; i < meetingShowActivity.newsDetail.meetingDList.size(); i++) {
                        if (meetingShowActivity.newsDetail.meetingDList.get(i).index != 0) {
                            index = meetingShowActivity.newsDetail.meetingDList.get(i).index;
                            MyUtils.log("当前item index::"+index);
                        }
                        // Worked case: item indices [1, 0, 2, 0] and firstVisibleItem 4 give i =
                        // 3, where index is still 2, so menu 2 is selected; firstVisibleItem 2
                        // gives menu 1.
                        if (i == firstVisibleItem - 1) {
                            meetingShowActivity.select(index, false);
                            break;
                        }
                    }
                }

            }
        });
    }

    private void getPdfList(String search) {
        String id = SpUtils.getString(context, "user_id", "");
        // Without a logged-in user no request is sent and pdfs keeps whatever it held.
        if (TextUtils.isEmpty(id)) return;
        Request<String> request = NoHttp.createStringRequest(Api.IP, RequestMethod.POST);
        try {
            request.add("action", Api.ExhiPdfs)
                    .add("ExId", meetingShowActivity.id_2)
                    .add("UserId", id)
                    .add("KeyWord", search);
        } catch (Exception e) {
            e.printStackTrace();
        }

        CallServer.getRequestInstance().add(context, request, new HttpListener<String>() {

            @Override
            public void onSucceed(int what, Response<String> response) {
                MyUtils.log("返回的:" + response.responseCode() + "\n数据：：" + response.get());
                // Cleared before parsing, so a msgcode other than 1 or bad JSON leaves the list
                // empty; setPdfList still runs so the screen shows that.
                pdfs.clear();
                try {
                    JSONObject object = new JSONObject(response.get());
                    if (object.getInt("msgcode") == 1) {
                        JSONArray jsonArray = object.getJSONArray("data");
                        pdfs.addAll(ParseProtocol.parsePDF2(jsonArray));
                    } else {
                        MyUtils.showToast(context, object.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                setPdfList();
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                // A network failure leaves pdfs and the shown list unchanged.
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(context, getResources().getString(R.string.neterror));
            }
        }, true);
    }

    private void setPdfList() {
        // The first result creates the adapter and the tap handler; later results only pass the
        // refilled list and redraw.
        if (meetingDetailPdfListAdapter == null) {
            meetingDetailPdfListAdapter = new MeetingDetailPdfListAdapter(context, pdfs);
            lv_pdf_list.setAdapter(meetingDetailPdfListAdapter);
            lv_pdf_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // Login is checked again at tap time, since the user may have logged out after
                    // the list loaded.
                    if (TextUtils.isEmpty(SpUtils.getString(context, "user_id", ""))) {
                        startActivity(new Intent(context, LoginActivity.class));
                        MyUtils.showToast(context, "请先进行登录/Please Login");
                        return;
                    }

                    // No header is added to lv_pdf_list here, so position indexes pdfs directly.
                    currentPos=position;

                    List<String> permissions=new ArrayList<>();
                    // On Android 13 and later the media read permissions are asked for as well;
                    // write storage is asked for on every version.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        permissions.add("android.permission.READ_MEDIA_IMAGES");
                        permissions.add("android.permission.READ_MEDIA_VIDEO");
                    }
                    permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
                    PermissionUtils permissionUtils=new PermissionUtils(context);
                    permissionUtils.setCallBack(new PermissionUtils.CallBack() {
                        @Override
                        public void onGrant() {
                            checkVip(position);
                        }

                        @Override
                        public void onDenied() {
                            Toast.makeText(context,
                                    "权限未开启，如需使用该功能，可在应用设置中手动开启。", Toast.LENGTH_SHORT).show();
                        }
                    });
                    permissionUtils.startPermission(permissions);
                }
            });
        } else {
            meetingDetailPdfListAdapter.setData(pdfs);
            meetingDetailPdfListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results for request code 10 are handled; every requested permission must be
        // granted.
        if (requestCode == 10) {
            boolean isGranted = true;
            for (int grantResult : grantResults) {
                // == binds tighter than &, so each result is compared first and then ANDed in; an
                // empty grantResults leaves isGranted true.
                isGranted = isGranted & grantResult == PackageManager.PERMISSION_GRANTED;
            }
            if (isGranted) {
                checkVip(currentPos);
            } else {
                Toast.makeText(context,
                        "权限未开启，如需使用该功能，可在应用设置中手动开启。", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void checkVip(int position) {
        // The tapped PDF is read from pdfs before the request is sent.
        final Pdf pdf = pdfs.get(position);
        Request<String> request = NoHttp.createStringRequest(Api.IP, RequestMethod.POST);
        try {
            request.add("action", Api.getUser)
                    .add("UserId", SpUtils.getString(context, "user_id", ""))
                    .add("type", SpUtils.getString(context, "AUTH_TYPE", "0"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        CallServer.getRequestInstance().add(context, request, new HttpListener<String>() {

            @Override
            public void onSucceed(int what, Response<String> response) {
                MyUtils.log("返回的:" + response.responseCode() + "\n数据：：" + response.get());
                try {
                    JSONObject object = new JSONObject(response.get());
                    // Any msgcode other than 1 ends here with nothing shown to the user.
                    if (object.getInt("msgcode") == 1) {
                        JSONObject data = object.getJSONObject("data");
                        String status = data.optString("VipStatus");
                        // Only the exact string "1" opens the file; any other value, including a
                        // missing VipStatus that optString returns as "", leads to the apply
                        // dialog.
                        if (status.equals("1")) {
                            // pdf was taken from pdfs when the row was tapped, so a new search
                            // meanwhile does not change which PDF opens.
                            PdfUtils.viewPdf(meetingShowActivity, pdf.name, pdf.url, meetingShowActivity.newsDetail.title);
                        } else {
                            new Sure2ApplyDialog(context, "", new DialogCallback() {
                                @Override
                                public void onCallBack(int flag, Object... params) {
                                    // Only flag 1 from the dialog opens the VIP application
                                    // screen.
                                    if (flag == 1) {
                                        startActivity(new Intent(context, ApplyVIPActivity.class));
                                    }
                                }
                            }).showDialog();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(context, getResources().getString(R.string.neterror));
            }
        }, true);
    }

    /**
     * Refreshes the login notice and reloads the PDFs with the current search word after a login
     * change. et_search is assigned only in setData, so this relies on setData having run.
     */
    public void onLogin() {
        if (tv_notice_login != null) {
            if (TextUtils.isEmpty(SpUtils.getString(context, "user_id", ""))) {
                tv_notice_login.setVisibility(View.VISIBLE);
            } else {
                tv_notice_login.setVisibility(View.GONE);
            }
        }
        // The shown search text is trimmed before use, so surrounding spaces do not reach the
        // server.
        getPdfList(et_search.getText().toString().trim());
    }

}
