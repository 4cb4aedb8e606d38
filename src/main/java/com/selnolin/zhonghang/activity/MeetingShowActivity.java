/*
 * Shows the detail page for one exhibition whose id arrives as the "id" intent extra, with a
 * scrolling header above a MeetingDetailFragment that holds five tabbed sections. initViews wires
 * the views and fragment, then initData posts the id, parses the first record into newsDetail,
 * fills the header and asks the fragment to fill itself. Tab clicks go through select, which
 * restyles the tabs and scrolls the fragment to the matching section. Sharing is a chain: share()
 * fetches the link, title and description, downloadBitmap builds a thumbnail off the UI thread,
 * and share(Bitmap) opens a dialog that posts to WeChat, WeChat Moments or LinkedIn.
 */
package com.selnolin.zhonghang.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.selnolin.zhonghang.R;
import com.selnolin.zhonghang.dialog.DialogCallback;
import com.selnolin.zhonghang.dialog.ShareDialog;
import com.selnolin.zhonghang.dialog.WaitDialog;
import com.selnolin.zhonghang.domain.News;
import com.selnolin.zhonghang.fragment.MeetingDetailFragment;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single click listener serves the tabs, feedback and share views, dispatching on view id in
 * onClick.
 */
public class MeetingShowActivity extends BaseActivity implements View.OnClickListener{

    private ImageView iv_top_img;
    private TextView tv_title,tv_english_title;
    /**
     * Each tab has two text views plus an underline view; select styles them together, with
     * position i from 0 to 4 mapping to the views numbered i+1.
     */
    private TextView tv_tab1,tv_tab2,tv_tab3,tv_tab4,tv_tab5;
    private TextView tv_tab11,tv_tab22,tv_tab33,tv_tab44,tv_tab55;
    private View v_line1,v_line2,v_line3,v_line4,v_line5;

    /**
     * Read from the intent in initViews and sent as ExId in both the detail and share requests and
     * to the feedback screen; it stays null when the extra is missing.
     */
    public String id_2;
    /**
     * Null until the detail request succeeds; setUIData, downloadBitmap and share(Bitmap) all
     * dereference it, so they must only run after that point.
     */
    public News newsDetail;

    /**
     * Created once in initViews and also registered as the layout's scroll container, so the outer
     * header collapse and the fragment's own scrolling work together.
     */
    private MeetingDetailFragment fragment;
    private ScrollableLayout sl_root;


    @Override
    public void onCreateThisActivity() {
        setContentView(View.inflate(mActivity, R.layout.activity_meeting_show,null));
    }


    @Override
    public void initViews() {

        // Must be read before initData runs, since the request sends this value.
        id_2 = getIntent().getStringExtra("id");

        fragment = new MeetingDetailFragment();
        // commitAllowingStateLoss lets the transaction go through even if instance state was
        // already saved, instead of throwing.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content,fragment).commitAllowingStateLoss();
        sl_root = findViewById(R.id.sl_root);
        // Tells the scrollable layout which child to check when deciding whether the header or the
        // inner content should consume a scroll.
        sl_root.getHelper().setCurrentScrollableContainer(fragment);

        tv_tab1 = (TextView) findViewById(R.id.tv_tab1);
        tv_tab2 = (TextView) findViewById(R.id.tv_tab2);
        tv_tab3 = (TextView) findViewById(R.id.tv_tab3);
        tv_tab4 = (TextView) findViewById(R.id.tv_tab4);
        tv_tab5 = (TextView) findViewById(R.id.tv_tab5);
        
        tv_tab11 = (TextView) findViewById(R.id.tv_tab11);
        tv_tab22 = (TextView) findViewById(R.id.tv_tab22);
        tv_tab33 = (TextView) findViewById(R.id.tv_tab33);
        tv_tab44 = (TextView) findViewById(R.id.tv_tab44);
        tv_tab55 = (TextView) findViewById(R.id.tv_tab55);

        // Replaces the layout text of the second tab's label with a two-line version so the long
        // label wraps at a fixed point.
        tv_tab22.setText("Traffic &\nAccommodation");

        v_line1 = findViewById(R.id.v_line1);
        v_line2 = findViewById(R.id.v_line2);
        v_line3 = findViewById(R.id.v_line3);
        v_line4 = findViewById(R.id.v_line4);
        v_line5 = findViewById(R.id.v_line5);

        // rl_1 through rl_5 map to positions 0 through 4 in onClick.
        findViewById(R.id.rl_1).setOnClickListener(this);
        findViewById(R.id.rl_2).setOnClickListener(this);
        findViewById(R.id.rl_3).setOnClickListener(this);
        findViewById(R.id.rl_4).setOnClickListener(this);
        findViewById(R.id.rl_5).setOnClickListener(this);
        findViewById(R.id.tv_feedback).setOnClickListener(this);

        iv_top_img = (ImageView) findViewById(R.id.iv_top_img);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_english_title = (TextView) findViewById(R.id.tv_english_title);
    }

    /**
     * Sets all five tabs on every call, so only the one at position is dark and underlined and the
     * rest turn grey with their underline gone; a position outside 0 to 4 leaves every tab grey.
     * Passing false only restyles the tabs without moving any content.
     */
    public void select(int position,boolean needChange) {
        tv_tab1.setTextColor(position==0?Color.parseColor("#333333"):Color.parseColor("#888888"));
        tv_tab2.setTextColor(position==1?Color.parseColor("#333333"):Color.parseColor("#888888"));
        tv_tab3.setTextColor(position==2?Color.parseColor("#333333"):Color.parseColor("#888888"));
        tv_tab4.setTextColor(position==3?Color.parseColor("#333333"):Color.parseColor("#888888"));
        tv_tab5.setTextColor(position==4?Color.parseColor("#333333"):Color.parseColor("#888888"));


        tv_tab11.setTextColor(position==0?Color.parseColor("#333333"):Color.parseColor("#888888"));
        tv_tab22.setTextColor(position==1?Color.parseColor("#333333"):Color.parseColor("#888888"));
        tv_tab33.setTextColor(position==2?Color.parseColor("#333333"):Color.parseColor("#888888"));
        tv_tab44.setTextColor(position==3?Color.parseColor("#333333"):Color.parseColor("#888888"));
        tv_tab55.setTextColor(position==4?Color.parseColor("#333333"):Color.parseColor("#888888"));


        v_line1.setVisibility(position==0?View.VISIBLE:View.GONE);
        v_line2.setVisibility(position==1?View.VISIBLE:View.GONE);
        v_line3.setVisibility(position==2?View.VISIBLE:View.GONE);
        v_line4.setVisibility(position==3?View.VISIBLE:View.GONE);
        v_line5.setVisibility(position==4?View.VISIBLE:View.GONE);
        if(needChange){
            //让内部滚动到顶部
            sl_root.scrollTo(0,sl_root.getChildAt(1).getTop());
            fragment.scrollTo(position);
        }

    }

    @Override
    public void initData() {
        // initData: posts the detail action with the exhibition id, and on msgcode 1 stores the
        // parsed record and refreshes the screen.
        Request<String> request = NoHttp.createStringRequest(Api.IP, RequestMethod.POST);
        try {
            request.add("action", Api.ExhiTextImg)
                    .add("ExId",id_2);
        } catch (Exception e) {
            e.printStackTrace();
        }

        CallServer.getRequestInstance().add(mActivity, request, new HttpListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                MyUtils.log("返回的:"+response.responseCode()+"\n数据：："+response.get());
                try {
                    JSONObject jsonObject = new JSONObject(response.get());
                    // A missing msgcode or malformed body throws JSONException, which is only
                    // printed, so the user sees no message.
                    int code = jsonObject.getInt("msgcode");

                    if (code == 1) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // Only the first element of the data array is used; an empty array throws
                        // and is swallowed by the catch below.
                        newsDetail = ParseProtocol.parseExhibitionDetail(jsonArray.getJSONObject(0));
                        // Must come after newsDetail is assigned, since setUIData reads it
                        // straight away.
                        setUIData();
                    } else {
                        MyUtils.showToast(mActivity, jsonObject.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                // Transport failures land here and only show the generic network error. newsDetail
                // stays null, so sharing remains blocked.
                MyUtils.log("失败 返回的:"+response.responseCode()+"\n数据：："+response.getException().toString());
                MyUtils.showToast(mActivity, getResources().getString(R.string.neterror));
            }
        },true);
    }

    /**
     * Must run only after newsDetail is set. The image path is relative and gets Api.BaseUrl
     * prepended for loading.
     */
    private void setUIData() {

        // The same default banner serves as placeholder and error image, so a failed load still
        // shows a banner.
        Glide
                .with(mActivity)
                .load(Api.BaseUrl+newsDetail.img)
                .placeholder(R.drawable.default_banner)
                .error(R.drawable.default_banner)
                .into(iv_top_img);
        iv_top_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the relative image path, without Api.BaseUrl, to the full-screen photo
                // view.
                startActivity(new Intent(mActivity,WatchPhotoActivityNet.class).putExtra("path",newsDetail.img));
            }
        });

        tv_title.setText(newsDetail.title);
        tv_english_title.setText(newsDetail.SubTitle);
        // The fragment is told to fill its sections only here, once the header data exists.
        fragment.setData();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_1:select(0,true);break;
            case R.id.rl_2:select(1,true);break;
            case R.id.rl_3:select(2,true);break;
            case R.id.rl_4:select(3,true);break;
            case R.id.rl_5:select(4,true);break;
            case R.id.tv_feedback:
                // An empty stored user_id is treated as logged out, which sends the user to login
                // with a bilingual prompt; otherwise the feedback screen opens with this
                // exhibition's id.
                if(TextUtils.isEmpty(SpUtils.getString(mActivity,"user_id",""))){
                    startActivity(new Intent(mActivity, LoginActivity.class));
                    MyUtils.showToast(mActivity,"请先进行登录/Please Login");
                }else{
                    startActivity(new Intent(mActivity, SingleFeedBackActivity.class)
                            .putExtra("id", id_2));
                }
                break;
            case R.id.rl_share:
                // Sharing needs newsDetail.img and the title, so it stays inactive until initData
                // has succeeded.
                if(newsDetail==null){
                    return;
                }
                share();
                break;
        }
    }

    /**
     * share(): fetches share metadata for the exhibition, stores it in url, title and subtitle,
     * then starts downloadBitmap to build the thumbnail.
     */
    private void share() {
        Request<String> request = NoHttp.createStringRequest(Api.IP, RequestMethod.POST);
        try {
            request.add("action", Api.shareEx)
                    .add("ExId",id_2);
        } catch (Exception e) {
            e.printStackTrace();
        }

        CallServer.getRequestInstance().add(mActivity, request, new HttpListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                MyUtils.log("返回的:"+response.responseCode()+"\n数据：："+response.get());
                try {
                    JSONObject jsonObject = new JSONObject(response.get());
                    int code = jsonObject.getInt("msgcode");

                    if (code == 1) {
                        // A relative Url gets Api.BaseUrl prepended at share time.
                        url = jsonObject.getJSONObject("data").optString("Url");
                        title = jsonObject.getJSONObject("data").optString("Title");
                        subtitle = jsonObject.getJSONObject("data").optString("Content");
                        // Runs only after the three fields are set, because the share dialog
                        // callback reads them.
                        downloadBitmap();
                    } else {
                        MyUtils.showToast(mActivity, jsonObject.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                MyUtils.log("失败 返回的:"+response.responseCode()+"\n数据：："+response.getException().toString());
                MyUtils.showToast(mActivity, getResources().getString(R.string.neterror));
            }
        },true);
    }
    /**
     * Written by the share response and read later inside the share dialog callback; url is null
     * before the first successful share response.
     */
    private String url;
    private String title;
    private String subtitle;
    /**
     * Shows a cancelable wait dialog, then on a worker thread downloads the header image and
     * scales the saved file with get80Bitmap. If the first download fails it tries once more, and
     * if that also fails it falls back to share(null). Every dialog dismissal and share call is
     * posted back to the UI thread.
     */
    private void downloadBitmap() {
        final WaitDialog waitDialog = new WaitDialog(mActivity);
        waitDialog.setCancelable(true);
        waitDialog.show();

        ThreadUtils.runInThread(new Runnable() {
            @Override
            public void run() {
                // The download and the getImgFile lookup use the identical BaseUrl plus img
                // string, so the file found is the one just saved.
                if (DownloadImgUtil.downloadImageByUrl(Api.BaseUrl+newsDetail.img)) {
                    final Bitmap smbp = ImageSizeUtil.get80Bitmap(DownloadImgUtil.getImgFile(Api.BaseUrl+newsDetail.img).getAbsolutePath());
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
                    // Second and last attempt before giving up on the downloaded thumbnail.
                    if (DownloadImgUtil.downloadImageByUrl(Api.BaseUrl+newsDetail.img)) {
                        final Bitmap smbp = ImageSizeUtil.get80Bitmap(DownloadImgUtil.getImgFile(Api.BaseUrl+newsDetail.img).getAbsolutePath());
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
                                // A null bitmap makes share(Bitmap) use the app logo instead.
                                share(null);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * share(Bitmap): opens the share dialog; the chosen position selects the target, 0 for
     * LinkedIn, 1 for WeChat and 2 for WeChat Moments. Other positions build the web object but
     * send nothing.
     */
    private void share(final Bitmap bitmap) {
        new ShareDialog(mActivity, new DialogCallback() {
            @Override
            public void onCallBack(int position, Object... objects) {
                Bitmap thumbBitmap = bitmap;
                if (thumbBitmap == null) {
                    // The logo is scaled to 80 by 80, matching the downloaded thumbnail's target
                    // size.
                    thumbBitmap = ImageSizeUtil.getSmallBitmap(getResources(), R.mipmap.ic_logo, 80, 80);
                }
                
                UMImage netImage = new UMImage(mActivity, Api.BaseUrl+newsDetail.img);//网络图片
                UMImage thumb = new UMImage(mActivity, thumbBitmap);
                MyUtils.log(Api.BaseUrl+newsDetail.img);
                
                // Any url not starting with "http" is treated as relative and gets Api.BaseUrl
                // prepended; https links pass unchanged since they also start with "http".
                UMWeb web = new UMWeb(url.startsWith("http") ? url : Api.BaseUrl+url);
                web.setTitle(title);//标题
                // Position 0 (LinkedIn) uses the remote image URL as thumbnail; the WeChat targets
                // get the local bitmap.
                if(position == 0){
                    web.setThumb(netImage);  //网络缩略图
                }else{
                    web.setThumb(thumb);  //本地缩略图
                }
                web.setDescription(subtitle);//描述

                switch (position) {
                    case 2:
                        new ShareAction(mActivity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                .withMedia(web).setCallback(shareListener).share();
                        break;
                    case 1:
                        new ShareAction(mActivity).setPlatform(SHARE_MEDIA.WEIXIN)
                                .withMedia(web).setCallback(shareListener).share();
                        break;
                    case 0:
                        // LinkedIn needs a session with basic profile and share scopes; the share
                        // body is only built and posted once authorization succeeds.
                        LISessionManager.getInstance(mActivity).init(mActivity, Scope.build(Scope.R_BASICPROFILE, Scope.W_SHARE), new AuthListener() {
                            @Override public void onAuthSuccess() {
                                MyUtils.log("领英 授权成功");
                                // JSONObject.quote escapes each value, so quotes or backslashes in
                                // a title or URL cannot break the hand-built JSON. The title fills
                                // the comment (with a trailing space), the title and the
                                // description, and the visibility code is "anyone".
                                String data = "{\"comment\":" + JSONObject.quote(newsDetail.title + " ")
                                        +",\"content\": {\n"
                                        + "\"title\": " + JSONObject.quote(newsDetail.title) + ",\n"
                                        + "\"description\": " + JSONObject.quote(newsDetail.title) + ",\n"
                                        + "\"submitted-url\": " + JSONObject.quote(url.startsWith("http") ? url : Api.BaseUrl + url) + ",\n"
                                        + "\"submitted-image-url\": " +
                                        JSONObject.quote(Api.BaseUrl
                                        + newsDetail.img) + "\n"
                                        + " },"
                                        + "\"visibility\":{"
                                        + "    \"code\":\"anyone\""
                                        + "}"
                                        + "}";
                                APIHelper.getInstance(getApplicationContext());
                                try {
                                    // The string is parsed back into a JSONObject for the request;
                                    // a parse failure is caught below and only printed, so no
                                    // toast appears.
                                    APIHelper.getInstance(mActivity).postRequest(mActivity,
                                            "https://api.linkedin.com/v1/people/~/shares", new JSONObject(data), new ApiListener() {
                                                @Override public void onApiSuccess(ApiResponse result) {
                                                    MyUtils.showToast(mActivity, "分享成功");
                                                }

                                                @Override public void onApiError(LIApiError error) {
                                                    MyUtils.showToast(mActivity, "分享失败");
                                                }
                                            });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override public void onAuthError(LIAuthError error) {

                            }
                        });
                        break;
                }
            }
        },true).showDialog();
    }

    /**
     * Reports the result of the WeChat shares only; the LinkedIn path shows its own success and
     * failure toasts. Start is ignored, and errors append the throwable's message.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA media) {

        }
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(mActivity, "分享成功", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(mActivity,"分享失败" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(mActivity, "取消分享", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Posts the stored user_id and AUTH_TYPE (default "0") to fetch the user record; when msgcode
     * is 1 and VipStatus is not "1" it shows a toast saying only VIP users may give feedback, but
     * it blocks nothing itself.
     */
    private void checkVip() {
        Request<String> request = NoHttp.createStringRequest(Api.IP, RequestMethod.POST);
        try {
            request.add("action", Api.getUser)
                    .add("UserId", SpUtils.getString(mActivity, "user_id",""))
                    .add("type", SpUtils.getString(mActivity, "AUTH_TYPE","0"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        CallServer.getRequestInstance().add(mActivity, request, new HttpListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                MyUtils.log("返回的:" + response.responseCode() + "\n数据：：" + response.get());
                try {
                    JSONObject jsonObject = new JSONObject(response.get());
                    int code = jsonObject.getInt("msgcode");
                    if (code == 1) {
                        if(!jsonObject.getJSONObject("data").optString("VipStatus").equals("1")){
                            MyUtils.showToast(mActivity, "仅VIP用户可进行反馈");
                        }
                    }
                } catch (JSONException e) {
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

    @Override
    protected void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
        super.onActivityResult(aRequestCode, aResultCode, aData);
        // Hands every activity result to the LinkedIn session manager so the authorization started
        // in share(Bitmap) can finish and reach onAuthSuccess.
        LISessionManager.getInstance(getApplicationContext()).onActivityResult(aRequestCode, aResultCode, aData);
    }
}
