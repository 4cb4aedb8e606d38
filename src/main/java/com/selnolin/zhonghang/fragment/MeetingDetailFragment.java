/*
 * Shows a meeting from the host MeetingShowActivity in one ListView and loads that meeting's PDFs
 * into a second ListView inside the footer. The host must call setData once newsDetail is ready.
 * setData builds the header, row adapter and footer, hooks up the search dialog, loads the PDFs
 * with an empty keyword and installs the scroll listener. The field first is shared by scrollTo
 * and the scroll listener. PDFs load only when a user_id is stored. Tapping one checks login, then
 * asks getUser for VIP status before the PDF opens or the user is offered the VIP application
 * screen.
 */
package com.selnolin.zhonghang.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnolin.zhonghang.R;
import com.selnolin.zhonghang.activity.ApplyVIPActivity;
import com.selnolin.zhonghang.activity.LoginActivity;
import com.selnolin.zhonghang.activity.MeetingShowActivity;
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
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows MeetingShowActivity.newsDetail as one list. Position 0 is the header (time, place,
 * content), rows 1..n are meetingDList, and position n+1 is the footer holding the searchable PDF
 * list. Tab selection in the activity and list scrolling are kept in step both ways.
 */
public class MeetingDetailFragment extends BaseFragmentContainer implements View.OnClickListener {

    /**
     * lv_list is the main header/rows/footer list, and lv_pdf_list is the nested list found in the
     * footer.
     */
    private ListView lv_list, lv_pdf_list;
    private View headView, footView;
    /**
     * Stays null until the first PDF reply arrives. After that the same adapter is refreshed
     * instead of replaced.
     */
    private MeetingDetailPdfListAdapter adapter;
    private TextView et_search;
    private MeetingShowActivity meetingShowActivity;
    /**
     * Holds the last first-visible position seen by onScroll, and scrollTo overwrites it with the
     * section number it was given. onScroll acts only when the position differs from this value.
     */
    private int first = 0;
    /**
     * Created on the first tap of the search field and reused after that, so later searches keep
     * the same callback.
     */
    private SearchDialog searchDialog;
    /**
     * This same list instance is passed to the adapter, and each reply clears and refills it.
     */
    private List<Pdf> pdfs = new ArrayList<>();

    @Override
    public View onCreateThisFragment(LayoutInflater inflater, ViewGroup container) {
        // Every other method reads newsDetail or id_2 from this host, so the fragment must live in
        // a MeetingShowActivity.
        meetingShowActivity = (MeetingShowActivity) context;
        return View.inflate(context, R.layout.fragment_listview, null);
    }

    @Override
    public void initViews(View rootView) {
        lv_list = (ListView) rootView.findViewById(R.id.lv_list);
    }

    @Override
    public void initData() {

    }

    @Override
    public View getScrollableView() {
        return lv_list;
    }

    /**
     * Maps a section number to a list position. 0 goes to the header, 4 goes to the last adapter
     * position, which is the footer, and any other value goes to the first row whose index
     * matches. Example: with row indexes [1,0,2], scrollTo(2) matches i=2 and selects position 3.
     * If no row matches, nothing moves. For 4 it needs setData first, because getAdapter() is null
     * before then.
     */
    public void scrollTo(int result) {
        this.first = result;
        if (first == 0) {
            lv_list.setSelection(first);
        } else if (result == 4) {
            lv_list.setSelection(lv_list.getAdapter().getCount() - 1);
        } else if(meetingShowActivity.newsDetail != null && meetingShowActivity.newsDetail.meetingDList.size() > 0) {
            for (int i = 0; i < meetingShowActivity.newsDetail.meetingDList.size(); i++) {
                if (meetingShowActivity.newsDetail.meetingDList.get(i).index == result) {
                    // list positions are shifted by one because of the header view
                    lv_list.setSelection(i + 1);
                    break;
                }
            }
        }
    }

    /**
     * Must run after newsDetail is set, since it is dereferenced without a check. Each call adds
     * another header and footer, so it is meant to run once. The header is added before the
     * adapter.
     */
    public void setData() {
        // Assigns headView inline. Each call inflates a fresh header.
        lv_list.addHeaderView(headView = View.inflate(context, R.layout.listitem_meeting_head, null));
        TextView tv_active_time = (TextView) headView.findViewById(R.id.tv_active_time);
        TextView tv_location = (TextView) headView.findViewById(R.id.tv_location);
        TextView tv_produce = (TextView) headView.findViewById(R.id.tv_produce);

        tv_active_time.setText(meetingShowActivity.newsDetail.Time);
        tv_location.setText(meetingShowActivity.newsDetail.Place);
        tv_produce.setText(meetingShowActivity.newsDetail.CommContent);

        // The adapter is built over meetingDList, so row i of that list sits at list position i+1.
        lv_list.setAdapter(new MeetingDetailAdapter(context, meetingShowActivity.newsDetail.meetingDList));

        // Putting the footer after the rows places it at position meetingDList.size()+1, which
        // onScroll matches to section 4.
        lv_list.addFooterView(footView = View.inflate(context, R.layout.listitem_meeting_foot, null));
        lv_pdf_list = (ListView) footView.findViewById(R.id.lv_pdf_list);
        et_search = (TextView) footView.findViewById(R.id.et_search);
        et_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback reads the search text from values[0], shows it in the field and
                // reloads the PDFs filtered by it.
                if (searchDialog == null)
                    searchDialog = new SearchDialog(context, new DialogCallback() {
                        @Override
                        public void onCallBack(int result, Object... values) {
                            String content = (String) values[0];
                            et_search.setText(content);
                            getPdfList(content);
                        }
                    });

                searchDialog.showDialog();
            }
        });

        // The first load uses an empty keyword.
        getPdfList("");

        lv_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // onScroll fires repeatedly while scrolling, and this check skips calls whose
                // first visible position has not changed.
                if (firstVisibleItem == first) return;
                MyUtils.log("当前：：" + firstVisibleItem);
                first = firstVisibleItem;
                // keep the activity's section tabs in sync with the visible list item
                if (firstVisibleItem == 0) {
                    meetingShowActivity.select(first, false);
                } else if (meetingShowActivity.newsDetail != null && firstVisibleItem == meetingShowActivity.newsDetail.meetingDList.size() + 1) {
                    meetingShowActivity.select(4, false);
                } else if(meetingShowActivity.newsDetail != null && meetingShowActivity.newsDetail.meetingDList.size() > 0) {
                    // A row with index 0 takes the last nonzero index found at or above it.
                    // Example: with indexes [1,0,0,2,0] and firstVisibleItem 3, the loop stops at
                    // i=2 while index is still 1, so tab 1 is selected.
                    int index = 0;
                    for (int i = 0; i < meetingShowActivity.newsDetail.meetingDList.size(); i++) {
                        if (meetingShowActivity.newsDetail.meetingDList.get(i).index != 0)
                            index = meetingShowActivity.newsDetail.meetingDList.get(i).index;
                        if (i == firstVisibleItem - 1) {
                            meetingShowActivity.select(index, false);
                            break;
                        }
                    }
                }
            }
        });
    }

    private void getPdfList(String keyword) {
        String userId = SpUtils.getString(context, "user_id", "");
        // With no stored user_id no request is sent, so the footer list and its adapter are never
        // set up.
        if (TextUtils.isEmpty(userId)) return;
        Request<String> mRequest = NoHttp.createStringRequest(Api.IP, RequestMethod.POST);
        try {
            mRequest.add("action", Api.ExhiPdfs)
                    .add("ExId", meetingShowActivity.id_2)
                    .add("UserId", userId)
                    .add("KeyWord", keyword);
        } catch (Exception e) {
            e.printStackTrace();
        }

        CallServer.getRequestInstance().add(context, mRequest, new HttpListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                MyUtils.log("返回的:" + response.responseCode() + "\n" + "数据：：" + response.get());
                // The list is cleared before parsing, so a msgcode other than 1 or bad JSON leaves
                // an empty list shown. A network failure leaves the old list as it was.
                pdfs.clear();
                try {
                    JSONObject object = new JSONObject(response.get());
                    if (object.getInt("msgcode") == 1) {
                        JSONArray data = object.getJSONArray("data");
                        pdfs.addAll(ParseProtocol.parsePDF2(data));
                    } else {
                        MyUtils.showToast(context, object.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs on every successful reply, including rejected ones, so the display always
                // matches pdfs.
                setPdfList();
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n" + "数据：：" + response.getException().toString());
                MyUtils.showToast(context, getResources().getString(R.string.neterror));
            }
        }, true);
    }

    /**
     * The first call attaches the adapter and click listener, and later calls pass the same pdfs
     * list to setData and redraw.
     */
    private void setPdfList() {
        if (adapter == null) {
            lv_pdf_list.setAdapter(adapter = new MeetingDetailPdfListAdapter(context, pdfs));
            lv_pdf_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Login is checked again on each tap, so a user_id cleared after the list
                    // loaded sends the user to LoginActivity.
                    if (TextUtils.isEmpty(SpUtils.getString(context, "user_id", ""))) {
                        startActivity(new Intent(context, LoginActivity.class));
                        MyUtils.showToast(context, "请先进行登录/Please Login");
                    } else {
                        checkVip(i);
                    }
                }
            });
        } else {
            adapter.setData(pdfs);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The entry is taken from pdfs at tap time, so a new search that replaces the list before the
     * reply arrives does not change which PDF opens.
     */
    private void checkVip(final int position) {
        // The nested list has no header, so the tapped position indexes pdfs directly.
        final Pdf pdf = pdfs.get(position);
        Request<String> mRequest = NoHttp.createStringRequest(Api.IP, RequestMethod.POST);
        try {
            mRequest.add("action", Api.getUser)
                    .add("UserId", SpUtils.getString(context, "user_id", ""))
                    .add("type", SpUtils.getString(context, "AUTH_TYPE", "0"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        CallServer.getRequestInstance().add(context, mRequest, new HttpListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                MyUtils.log("返回的:" + response.responseCode() + "\n数据：：" + response.get());

                try {
                    JSONObject object = new JSONObject(response.get());
                    // A msgcode other than 1 gives no message and no action.
                    if (object.getInt("msgcode") == 1) {
                        JSONObject data = object.getJSONObject("data");
                        // Only a VipStatus of exactly "1" opens the PDF, titled with the meeting
                        // title. Any other value, including a missing one that optString turns
                        // into "", shows the apply dialog.
                        if(data.optString("VipStatus").equals("1")){
                            PdfUtils.viewPdf(meetingShowActivity, pdf.name, pdf.url, meetingShowActivity.newsDetail.title);
                        }else{
                            new Sure2ApplyDialog(context, "", new DialogCallback() {
                                @Override
                                public void onCallBack(int what, Object... values) {
                                    // Only callback code 1 opens ApplyVIPActivity, and any other
                                    // code just closes the dialog.
                                    if(what == 1)
                                        startActivity(new Intent(context, ApplyVIPActivity.class));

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

    @Override
    public void onClick(View view) {

    }
}
