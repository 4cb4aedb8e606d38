/*
 * Shows the detail page of one event: a header image and titles, a horizontal row of section tabs,
 * and a detail fragment below them. The event id arrives in the launching Intent. initData posts
 * it to the server and parses the reply into newsDetail, then setUIData fills the header, builds
 * the tabs and tells the fragment to render. Tapping a tab highlights it and scrolls the fragment
 * to that section. Sharing makes a second request for the share link, downloads an 80-pixel
 * thumbnail on a worker thread, and opens a dialog that posts to LinkedIn or sends to WeChat
 * through the Umeng share library.
 */
package com.selnolin.zhonghang.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.selnolin.zhonghang.R;
import com.selnolin.zhonghang.dialog.DialogCallback;
import com.selnolin.zhonghang.dialog.ShareDialog;
import com.selnolin.zhonghang.dialog.WaitDialog;
import com.selnolin.zhonghang.domain.MessageEvent;
import com.selnolin.zhonghang.domain.News;
import com.selnolin.zhonghang.fragment.MeetingDetailFragment2;
import com.selnolin.zhonghang.framework.BaseActivity;
import com.selnolin.zhonghang.http.CallServer;
import com.selnolin.zhonghang.http.HttpListener;
import com.selnolin.zhonghang.net.Api;
import com.selnolin.zhonghang.protocol.ParseProtocol;
import com.selnolin.zhonghang.utils.MyUtils;
import com.selnolin.zhonghang.utils.SpUtils;
import com.selnolin.zhonghang.utils.ThreadUtils;
import com.selnolin.zhonghang.utils.aimg.DownloadImgUtil;
import com.selnolin.zhonghang.utils.aimg.ImageSizeUtil;
import com.scrollablelayout.ScrollableLayout;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.linkin.APIHelper;
import com.umeng.socialize.linkin.LISessionManager;
import com.umeng.socialize.linkin.errors.LIApiError;
import com.umeng.socialize.linkin.errors.LIAuthError;
import com.umeng.socialize.linkin.listeners.ApiListener;
import com.umeng.socialize.linkin.listeners.ApiResponse;
import com.umeng.socialize.linkin.listeners.AuthListener;
import com.umeng.socialize.linkin.utils.Scope;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both EventBus registration and the section tabs depend on lifecycle order: initViews must run
 * before initData, because the network callbacks write into the views and the fragment that it
 * creates.
 */
public class MeetingShowActivity_2 extends BaseActivity implements View.OnClickListener {

    /**
     * Created in initViews. It receives the login event, section scrolls and the setData call once
     * the detail has loaded.
     */
    private MeetingDetailFragment2 fragment;
    private ScrollableLayout sl_root;
    private ImageView iv_top_img,iv_right_arrow, iv_left_arrow;
    /**
     * Stays null until the detail request succeeds. share, the tab builder and the header click
     * handler all dereference it.
     */
    public News newsDetail;
    /**
     * Event id read from the Intent extra "id". It is sent as ExId on both the detail request and
     * the share request, and it is passed on to the feedback screen.
     */
    public String id_2;
    /**
     * Filled only by the share-link response. share(Bitmap) reads them later, so they must be set
     * before the share dialog opens.
     */
    private String url,title,subtitle;
    private TextView tv_title, tv_english_title;
    private HorizontalScrollView hsv_scroll;
    private LinearLayout ll_scroll_layout;
    /**
     * Parallel to enTitle: both hold nine labels, and the entries of newsDetail.typeIndex are used
     * as indices into them.
     */
    private final String[] zhTitle = {"活动介绍", "交通住宿", "活动议程", "会场布置", "赞助商", "现场掠影", "线上论坛", "电子会刊", "演讲资料"};
    /**
     * Embedded newlines split the longer English labels over two lines inside a tab.
     */
    private final String[] enTitle = {"Introduction", "Traffic\nAccommodation", "Conference\nAgenda", "Place\nSetting", "Sponsors", "Photo\nGallery", "Online\nConference", "Electronic\nProceedings", "Speech\nContent"};
    /**
     * Remains -1 until initScrolls copies newsDetail.totalTypeCount. It decides whether the arrows
     * and the scroll listener are used.
     */
    public int menuCount = -1;
    @Override
    public void onCreateThisActivity() {
        setContentView(View.inflate(mActivity, R.layout.activity_meeting_show2, null));
        // Paired with the unregister in onDestroy. Without it, onLogin would never be delivered.
        EventBus.getDefault().register(this);
    }

    /**
     * Runs on the main thread because it touches the fragment's UI. Only events of type 11 are
     * forwarded; all others are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(MessageEvent event) {
        if (event.type == 11){
            fragment.onLogin();
        }
    }


    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void initViews() {
        id_2 = getIntent().getStringExtra("id");
        fragment = new MeetingDetailFragment2();
        // commitAllowingStateLoss lets the commit go through even after the state has been saved,
        // at the cost of possibly losing this transaction on restore.
        getSupportFragmentManager().beginTransaction().replace( R.id.fl_content, fragment).commitAllowingStateLoss();

        sl_root = (ScrollableLayout) findViewById(R.id.sl_root);
        // Registers the fragment as the layout's current scrollable container, so the outer layout
        // coordinates its scrolling with the fragment's content.
        sl_root.getHelper().setCurrentScrollableContainer(fragment);

        findViewById(R.id.tv_feedback).setOnClickListener(this);

        iv_top_img = (ImageView) findViewById(R.id.iv_top_img);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_english_title = (TextView) findViewById(R.id.tv_english_title);

        hsv_scroll = (HorizontalScrollView) findViewById(R.id.hsv_scroll);
        ll_scroll_layout = (LinearLayout) findViewById(R.id.ll_scroll_layout);

        iv_left_arrow = (ImageView) findViewById(R.id.iv_left_arrow);
        iv_right_arrow = (ImageView) findViewById(R.id.iv_right_arrow);

        iv_left_arrow.setOnClickListener(this);
        iv_right_arrow.setOnClickListener(this);
    }

    /**
     * Highlights the tab at position and greys out every other tab. When isScroll is true it also
     * collapses the header and scrolls the fragment to that section. position is the tab's order
     * in the row, not its title index.
     */
    public void select(int position, boolean isScroll){
        for (int i = 0; i < ll_scroll_layout.getChildCount(); i++) {
            View view = ll_scroll_layout.getChildAt(i);
            TextView tv_tab_zh = (TextView) view.findViewById(R.id.tv_tab_zh);
            TextView tv_tab_en = (TextView) view.findViewById(R.id.tv_tab_en);
            View v_line = view.findViewById(R.id.v_line);

            if (i == position){
                tv_tab_zh.setTextColor(Color.parseColor("#333333"));
                tv_tab_en.setTextColor(Color.parseColor("#333333"));
                v_line.setVisibility(View.VISIBLE);
            }else {
                tv_tab_zh.setTextColor(Color.parseColor("#888888"));
                tv_tab_en.setTextColor(Color.parseColor("#888888"));
                v_line.setVisibility(View.GONE);
            }
        }
        if (isScroll){
            // Scrolls the root so that its second child, the tab bar and content, sits at the top.
            // This hides the header before the fragment jumps to the section.
            sl_root.scrollTo(0, sl_root.getChildAt(1).getTop());
            fragment.scrollTo(position);
        }

        // Each tab is one fifth of the window wide, and the strip is scrolled so the chosen tab
        // sits in the third visible slot. For example, with a 1080 px window and position 4, it
        // scrolls to (4-2)*216 = 432. Positions 0 and 1 would give a negative offset, so they pin
        // the strip to 0.
        if (position - 2 < 0){
            hsv_scroll.smoothScrollTo(0, 0);
        }else {
            hsv_scroll.smoothScrollTo((position - 2) * (MyUtils.getWindowWidth(mActivity) / 5), 0);
        }
    }

    @Override
    public void initData() {
        // Posts the ExhiTextImg action with the event id. The response is handled asynchronously
        // on the listener below.
        Request<String> request = NoHttp.createStringRequest(Api.IP, RequestMethod.POST);
        try {
            // Any exception while adding parameters is only printed, so the request is still sent
            // with whatever was added.
            request.add("action", Api.ExhiTextImg)
                .add("ExId", id_2);
        } catch (Exception e) {
            e.printStackTrace();
        }

        CallServer.getRequestInstance().add(mActivity, request, new HttpListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {

                MyUtils.log("返回的:" + response.responseCode() + "\n数据：：" + response.get());

                try {
                    JSONObject jsonObject = new JSONObject(response.get());

                    // A msgcode of 1 marks success. Any other value shows the server's msg text as
                    // a toast and leaves the page unfilled.
                    if (jsonObject.getInt("msgcode") == 1) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        // Only the first element of data is used. An empty array makes
                        // getJSONObject(0) throw a JSONException, which the catch below logs
                        // without updating the UI.
                        newsDetail = ParseProtocol.parseExhibitionDetail2(data.getJSONObject(0));

                        // setUIData reads newsDetail, so it must run only after the assignment
                        // above.
                        setUIData();
                    }else {
                        MyUtils.showToast(mActivity, jsonObject.optString("msg"));
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                // Any transport failure shows the generic network-error string. The page keeps its
                // empty layout.
                MyUtils.showToast(mActivity, getResources().getString(R.string.neterror));
            }
        }, true);
    }

    private void setUIData() {
        // The server returns a relative image path, so it is prefixed with Api.BaseUrl. The
        // default banner shows while loading and also on error.
        Glide.with(mActivity)
            .load(Api.BaseUrl + newsDetail.img)
            .placeholder(R.drawable.default_banner)
            .error(R.drawable.default_banner)
            .into(iv_top_img);

        iv_top_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the unprefixed img path to the photo viewer, not the full URL used for
                // Glide.
                startActivity(new Intent(mActivity, WatchPhotoActivityNet.class).putExtra("path", newsDetail.img));
            }
        });


        // Tabs must be built before fragment.setData, so that section selection has tab views to
        // highlight.
        initScrolls();

        tv_title.setText(newsDetail.title);
        tv_english_title.setText(newsDetail.SubTitle);

        fragment.setData();
    }

    /**
     * Builds one tab view per entry of newsDetail.typeIndex. It also shows the right arrow and
     * watches the scroll position when there are more sections than fit on screen.
     */
    private void initScrolls() {
        menuCount = newsDetail.totalTypeCount;

        // Five tabs fit across the window, so arrows are needed only beyond five.
        if (menuCount > 5){
            iv_right_arrow.setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < newsDetail.typeIndex.size(); i++) {
            int index = newsDetail.typeIndex.get(i);

            View view = View.inflate(mActivity, R.layout.scroll_item, null);
            // The tag holds the loop position, which is what select and fragment.scrollTo expect.
            // The title index is used only to pick labels.
            view.setTag(i);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (int) v.getTag();
                    select(pos, true);
                }
            });

            ll_scroll_layout.addView(view);

            TextView tv_tab_zh = (TextView) view.findViewById(R.id.tv_tab_zh);
            TextView tv_tab_en = (TextView) view.findViewById(R.id.tv_tab_en);
            View v_line = view.findViewById(R.id.v_line);
            
            tv_tab_zh.setText(zhTitle[index]);
            // The first tab starts out highlighted, matching the colours that select applies.
            tv_tab_zh.setTextColor(Color.parseColor(i == 0 ? "#333333" : "#888888"));
            tv_tab_en.setText(enTitle[index]);
            tv_tab_en.setTextColor(Color.parseColor(i == 0 ? "#333333" : "#888888"));
            v_line.setVisibility(i == 0 ? View.VISIBLE : View.GONE);

            // Read the layout params only after the addView above. A view inflated with a null root
            // has no params until its LinearLayout parent assigns them, so reading them earlier
            // returns null.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            // One fifth of the window width per tab, the same unit that select and the arrow
            // threshold use.
            params.width = MyUtils.getWindowWidth(mActivity) / 5;
            view.setLayoutParams(params);
        }

        // View.OnScrollChangeListener exists only from API 23. On older devices the arrows never
        // change visibility after setup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (menuCount > 5){
                hsv_scroll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        // Shows the left arrow once the strip has moved more than 10 px from its
                        // start.
                        if (scrollX > 10){
                            iv_left_arrow.setVisibility(View.VISIBLE);
                        }else {
                            iv_left_arrow.setVisibility(View.GONE);
                        }

                        // The widest scroll is about (menuCount - 5) tab widths. For example, 9
                        // sections on a 1080 px window give 4*216 = 864, so the right arrow stays
                        // visible while scrollX is below 854.
                        if (scrollX < (menuCount - 5) * (MyUtils.getWindowWidth(mActivity) / 5) - 10){
                            iv_right_arrow.setVisibility(View.VISIBLE);
                        }else {
                            iv_right_arrow.setVisibility(View.GONE);
                        }
                    }
                });
            }


        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left_arrow:
                hsv_scroll.smoothScrollTo(0, 0);
                break;

            case R.id.iv_right_arrow:
                // Asks for the full content width. HorizontalScrollView clamps this to its maximum
                // scroll, which lands on the last tabs.
                hsv_scroll.smoothScrollTo(ll_scroll_layout.getWidth(), 0);
                break;

            case R.id.tv_feedback:
                // An empty stored user_id counts as logged out. The user is sent to the login
                // screen, and feedback is not opened.
                if (TextUtils.isEmpty(SpUtils.getString(mActivity, "user_id", ""))) {
                    startActivity(new Intent(mActivity, LoginActivity.class));
                    MyUtils.showToast(mActivity, "请先进行登录/Please Login");
                    return;
                }

                startActivity(new Intent(mActivity, SingleFeedBackActivity.class).putExtra("id", id_2));

                break;
            case R.id.rl_share:
                // newsDetail stays null until initData succeeds, and sharing needs its img and
                // title.
                if (newsDetail == null){
                    return;
                }
                share();
                break;

        }
    }

    /**
     * Fetches the share link, title and description for this event, stores them in url, title and
     * subtitle, and then starts the thumbnail download. A msgcode other than 1 shows the server
     * message instead.
     */
    private void share() {
        Request<String> request = NoHttp.createStringRequest(Api.IP, RequestMethod.POST);
        try {
            request.add("action", Api.shareEx)
                    .add("ExId", id_2);
        } catch (Exception e) {
            e.printStackTrace();
        }

        CallServer.getRequestInstance().add(mActivity, request, new HttpListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {

                MyUtils.log("返回的:" + response.responseCode() + "\n数据：：" + response.get());

                try {
                    JSONObject jsonObject = new JSONObject(response.get());

                    if (jsonObject.getInt("msgcode") == 1) {
                        url = jsonObject.getJSONObject("data").optString("Url");
                        title = jsonObject.getJSONObject("data").optString("Title");
                        subtitle = jsonObject.getJSONObject("data").optString("Content");
                        downloadBitmap();
                    }else {
                        MyUtils.showToast(mActivity, jsonObject.optString("msg"));
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailed(int what, Response<String> response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, getResources().getString(R.string.neterror));
            }
        }, true);
    }

    /**
     * Shows a cancelable wait dialog, downloads the event image off the main thread, and scales it
     * to an 80-pixel bitmap. The result goes back to the UI thread to open the share dialog.
     */
    private void downloadBitmap() {
        final WaitDialog waitDialog = new WaitDialog(mActivity);
        waitDialog.setCancelable(true);
        waitDialog.show();
        ThreadUtils.runInThread(new Runnable() {
            @Override
            public void run() {
                // Both the download and the file lookup use the same full URL, so getImgFile finds
                // the file that was just saved.
                boolean isNetSuccess = DownloadImgUtil.downloadImageByUrl(Api.BaseUrl + newsDetail.img);
                if (isNetSuccess) {
                    String imgPath = DownloadImgUtil.getImgFile(Api.BaseUrl + newsDetail.img).getAbsolutePath();
                    final Bitmap smbp = ImageSizeUtil.get80Bitmap(imgPath);
                    if (smbp != null) {
                        ThreadUtils.runUIThread(new Runnable() {
                            @Override
                            public void run() {
                                waitDialog.dismiss();
                                share(smbp);
                            }
                        });
                    }
                } else {
                    // Retry the download once before sharing without a thumbnail
                    isNetSuccess = DownloadImgUtil.downloadImageByUrl(Api.BaseUrl + newsDetail.img);
                    if (isNetSuccess) {
                        String imgPath = DownloadImgUtil.getImgFile(Api.BaseUrl + newsDetail.img).getAbsolutePath();
                        final Bitmap smbp = ImageSizeUtil.get80Bitmap(imgPath);
                        if (smbp != null) {
                            ThreadUtils.runUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    waitDialog.dismiss();
                                    share(smbp);
                                }
                            });
                        }

                    } else {
                        ThreadUtils.runUIThread(new Runnable() {
                            @Override
                            public void run() {
                                waitDialog.dismiss();
                                // After two failed downloads, the dialog still opens with a null
                                // bitmap, and share(Bitmap) replaces it with the app logo.
                                share(null);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Opens the share dialog. The callback's position picks the target: 0 posts to LinkedIn, 1
     * sends to a WeChat chat, and 2 posts to WeChat Moments.
     */
    private void share(final Bitmap bitmap) {

        new ShareDialog(mActivity, new DialogCallback() {

            @Override
            public void onCallBack(int position, Object... arg) {

                Bitmap bitmapShare;
                if (bitmap == null) {
                    // Falls back to the launcher logo scaled to 80x80, so a thumbnail always
                    // exists for the WeChat targets.
                    bitmapShare = ImageSizeUtil.getSmallBitmap(getResources(), R.mipmap.ic_logo, 80, 80);
                } else {
                    bitmapShare = bitmap;
                }

                UMImage thumb = new UMImage(mActivity, Api.BaseUrl + newsDetail.img);
                UMImage thumb2 = new UMImage(mActivity, bitmapShare);



                MyUtils.log(Api.BaseUrl + newsDetail.img);
                // A link that already starts with "http" is used as it is. Anything else,
                // including an empty string from optString, is treated as relative and prefixed
                // with Api.BaseUrl.
                UMWeb web = new UMWeb(url.startsWith("http") ? url : Api.BaseUrl + url);
                web.setTitle(title);

                // LinkedIn gets the thumbnail as a remote URL. The WeChat targets get the locally
                // scaled bitmap.
                if (position == 0){
                    web.setThumb(thumb);
                }else {
                    web.setThumb(thumb2);
                }

                web.setDescription(subtitle);

                switch (position) {
                    case 0:
                        // Requests the basic-profile and share scopes. The share post is made only
                        // inside onAuthSuccess, after the user has authorized.
                        LISessionManager.getInstance(mActivity)
                                .init(mActivity, Scope.build(Scope.R_BASICPROFILE, Scope.W_SHARE),
                                        new AuthListener() {
                                            @Override
                                            public void onAuthSuccess() {
                                                MyUtils.log("领英 授权成功");

                                                // JSONObject.quote escapes quotes and backslashes in
                                                // titles and URLs, so shareText is valid JSON.
                                                String shareText = "{\"comment\":" +
                                                        JSONObject.quote(newsDetail.title + " ") +
                                                        ",\"content\": {\n" +
                                                        "\"title\": " + JSONObject.quote(newsDetail.title) + ",\n" +
                                                        "\"description\": " + JSONObject.quote(newsDetail.title) + ",\n" +
                                                        "\"submitted-url\": " + JSONObject.quote(url.startsWith("http") ? url : Api.BaseUrl + url) + ",\n" +
                                                        "\"submitted-image-url\": " + JSONObject.quote(Api.BaseUrl + newsDetail.img) + "\n" +
                                                        " },\"visibility\":{" +
                                                        "    \"code\":\"anyone\"" +
                                                        "}}";

                                                APIHelper.getInstance(getApplicationContext());

                                                JSONObject jsonObject = null;
                                                try {
                                                    // Parsing the assembled text back into a JSONObject
                                                    // lets postRequest send it as the request body. A
                                                    // parse failure is caught and only printed.
                                                    jsonObject = new JSONObject(shareText);
                                                    APIHelper.getInstance(mActivity)
                                                            .postRequest(mActivity, "https://api.linkedin.com/v1/people/~/shares", jsonObject,
                                                                    new ApiListener() {
                                                                        @Override
                                                                        public void onApiSuccess(ApiResponse apiResponse) {
                                                                            MyUtils.showToast(mActivity, "分享成功");
                                                                        }

                                                                        @Override
                                                                        public void onApiError(LIApiError liApiError) {
                                                                            MyUtils.showToast(mActivity, "分享失败");
                                                                        }
                                                                    });
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                            }

                                            @Override
                                            public void onAuthError(LIAuthError error) {

                                            }
                                        });

                        break;

                    case 1:
                        // Both WeChat targets use the same web object and report their outcome
                        // through shareListener.
                        new ShareAction(mActivity).setPlatform(SHARE_MEDIA.WEIXIN)
                                .withMedia(web)
                                .setCallback(shareListener)
                                .share();
                        break;

                    case 2:
                        new ShareAction(mActivity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                .withMedia(web)
                                .setCallback(shareListener)
                                .share();
                        break;
                }
            }

        }, false).showDialog();

    }

    private void checkVip() {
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

                MyUtils.log("返回的:" + response.responseCode() + "\n数据：：" + response.get());

                try {
                    JSONObject jsonObject = new JSONObject(response.get());

                    if (jsonObject.getInt("msgcode") == 1) {
                        if (!jsonObject.getJSONObject("data").optString("VipStatus").equals("1")){
                            MyUtils.showToast(mActivity, "仅VIP用户可进行反馈");
                            return;
                        }

                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailed(int what, Response<String> response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, getResources().getString(R.string.neterror));
            }
        }, true);
    }

    /**
     * Reports WeChat share outcomes as long toasts: success, failure with the error message, and
     * cancellation. Nothing is shown when a share starts.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(mActivity,"分享成功",Toast.LENGTH_LONG).show();

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(mActivity,"分享失败"+t.getMessage(),Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

            Toast.makeText(mActivity,"取消分享",Toast.LENGTH_LONG).show();

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        // Forwards every activity result to the LinkedIn session manager, so the authorization
        // started in share can complete and reach its AuthListener.
        LISessionManager.getInstance(getApplicationContext()).onActivityResult(requestCode,
                responseCode, data);
    }
}
