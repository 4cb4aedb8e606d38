/*
 * Loads and shows one publication, then lets the user open its PDF or share it. initData posts a
 * PerDetail request with the intent's "pid", parses the "data" array into the pdf field, fills the
 * views through setData and reveals the share button. A tap on the bg view asks for
 * external-storage write permission and then opens the PDF through PdfUtils. A tap on the share
 * button fetches a share URL, downloads the cover as a thumbnail on a worker thread, and opens a
 * ShareDialog that posts a web link through Umeng. The pdf field is shared by all of these paths,
 * and both taps are ignored while it is still null.
 */
package com.selnolin.zhonghang.activity;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dinuscxj.progressbar.CircleProgressBar;
import com.selnolin.zhonghang.R;
import com.selnolin.zhonghang.dialog.DialogCallback;
import com.selnolin.zhonghang.dialog.ShareDialog;
import com.selnolin.zhonghang.dialog.WaitDialog;
import com.selnolin.zhonghang.domain.Pdf;
import com.selnolin.zhonghang.framework.BaseActivity;
import com.selnolin.zhonghang.http.CallServer;
import com.selnolin.zhonghang.http.HttpListener;
import com.selnolin.zhonghang.net.Api;
import com.selnolin.zhonghang.protocol.ParseProtocol;
import com.selnolin.zhonghang.utils.MyUtils;
import com.selnolin.zhonghang.utils.PdfUtils;
import com.selnolin.zhonghang.utils.SpUtils;
import com.selnolin.zhonghang.utils.ThreadUtils;
import com.selnolin.zhonghang.utils.WebUtils;
import com.selnolin.zhonghang.utils.aimg.DownloadImgUtil;
import com.selnolin.zhonghang.utils.aimg.ImageSizeUtil;
import com.selnolin.zhonghang.utils.permission.PermissionUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
* 刊物详细
* Shows one publication fetched by pid. The cover area opens its PDF and the title-bar button
* shares it. Both actions do nothing until the detail has loaded.
* */
public class MagazineDetailActivity extends BaseActivity implements View.OnClickListener {

    private WebView web_content;

    private String id_2, pid;
    private TextView tv_name, tv_num, tv_zhuban, tv_duration, tv_from, tv_language;
    private Pdf pdf;
    private ImageView iv_download_img, iv_face_img;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_magazine_detail);

        setTitlePadding();
        setTitleText("刊物详情/Publication Information");

        ImageView iv_rightimg = (ImageView) findViewById(R.id.iv_rightimg);
        iv_rightimg.setImageResource(R.drawable.share_logo);
        iv_rightimg.setVisibility(View.GONE);
        iv_rightimg.setOnClickListener(this);
    }

    @Override
    public void initViews() {
        custom_progress =(CircleProgressBar) findViewById(R.id.custom_progress);
        iv_download_img = (ImageView) findViewById(R.id.iv_download_img);
        iv_face_img = (ImageView) findViewById(R.id.iv_face_img);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_num = (TextView) findViewById(R.id.tv_num);
        tv_zhuban = (TextView) findViewById(R.id.tv_zhuban);
        tv_duration = (TextView) findViewById(R.id.tv_duration);
        tv_from = (TextView) findViewById(R.id.tv_from);
        tv_language = (TextView) findViewById(R.id.tv_language);
        web_content = (WebView) findViewById(R.id.web_content);
        // The bg view is the tap target for opening the PDF, handled in onClick.
        findViewById(R.id.bg).setOnClickListener(this);
    }

    /**
     * Requires pdf to be non-null, so it is called only after a successful parse. The cover URL is
     * Api.BaseUrl followed by pdf.img. The default magazine drawable shows both while loading and
     * on error.
     */
    private void setData() {
        Glide.with(mActivity)
                .load(Api.BaseUrl + pdf.img)
                .placeholder(R.drawable.default_magezine)
                .error(R.drawable.default_magezine)
                .into(iv_face_img);

        tv_name.setText(pdf.name);
        tv_num.setText(pdf.PerDes);
        tv_zhuban.setText("主办：" + pdf.Host);
        tv_duration.setText("出版周期：" + pdf.Cycle);
        tv_from.setText("出版地：" + pdf.Press);
        tv_language.setText("语种：" + pdf.Lan);

        // The publication's Content text is rendered into the WebView through WebUtils.
        WebUtils.loadData(web_content, pdf.Content);
    }

    @Override
    public void initData() {
        id_2 = getIntent().getStringExtra("id");
        // pid is the publication id sent as PerId by both the detail request and share().
        pid = getIntent().getStringExtra("pid");

        Request<String> request = NoHttp.createStringRequest(Api.IP, RequestMethod.POST);
        // If adding a parameter throws, the trace is printed and the request is still sent.
        try {
            request.add("action", Api.PerDetail)
                    .add("PerId", pid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        CallServer.getRequestInstance().add(mActivity, request, new HttpListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                MyUtils.log("返回的:" + response.responseCode() + "\n数据：：" + response.get());

                try {
                    JSONObject object = new JSONObject(response.get());

                    // Only msgcode 1 counts as success. Any other code shows the server's msg as a
                    // toast and leaves pdf null, so both click actions stay inert.
                    if (object.getInt("msgcode") == 1) {
                        JSONArray jsonArray = object.getJSONArray("data");
                        pdf = ParseProtocol.parseMagazineDetail(jsonArray);

                        setData();
                        // This is the only place the share button becomes visible, and it happens
                        // after setData has used pdf.
                        findViewById(R.id.iv_rightimg).setVisibility(View.VISIBLE);
                    } else {
                        MyUtils.showToast(mActivity, object.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                // On a network failure pdf stays null and the user sees the shared neterror
                // string.
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, getResources().getString(R.string.neterror));
            }
        }, true);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    private CircleProgressBar custom_progress;
    /**
     * Sweeps custom_progress from 0 to 100 over 4000 ms and restarts without end. custom_progress
     * must already be bound by initViews, because each animation frame writes to it.
     */
    private void simulateProgress() {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 100);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int progress = (int) animation.getAnimatedValue();
                custom_progress.setProgress(progress);
            }
        });
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setDuration(4000);
        valueAnimator.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bg:
                // pdf is null until the detail response succeeds, so taps before then, or after a
                // failed load, do nothing.
                if (pdf == null) {
                    return;
                } else {
                    ArrayList<String> mPermissionList = new ArrayList<>();
                    mPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    PermissionUtils permissionUtils = new PermissionUtils(this);
                    permissionUtils.setCallBack(new PermissionUtils.CallBack() {
                        @Override
                        public void onGrant() {

                            // The first argument joins the name and PerDes with a dash. For
                            // example, name "Journal" and PerDes "No.3" give "Journal-No.3".
                            // downurl and the bare name are passed after it.
                            PdfUtils.viewPdf(mActivity, pdf.name + "-" + pdf.PerDes, pdf.downurl, pdf.name);

                        }

                        @Override
                        public void onDenied() {
                            Toast.makeText(mActivity, "权限未开启，如需使用该功能，可在应用设置中手动开启。", Toast.LENGTH_SHORT).show();
                        }
                    });
                    // The result arrives through onGrant or onDenied on the callback set just
                    // above.
                    permissionUtils.startPermission(mPermissionList);
                }
                break;

            case R.id.iv_rightimg:

                if (pdf == null) {
                    return;
                } else {
                    share();
                }

                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean isPermission = true;
        switch (requestCode) {
            case 10:

                for (int i = 0; i < grantResults.length; i++) {
                    // == binds tighter than &, so each step ANDs the running flag with one grant
                    // check. For example, [GRANTED, DENIED] ends false. An empty results array
                    // leaves the flag true.
                    isPermission = isPermission & grantResults[i] == PackageManager.PERMISSION_GRANTED;
                }

                if (isPermission) {
                    PdfUtils.viewPdf(mActivity, pdf.name + "-" + pdf.PerDes, pdf.downurl, pdf.name);
                } else {
                    Toast.makeText(mActivity, "权限未开启，如需使用该功能，可在应用设置中手动开启。", Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    /**
     * Posts sharePdf with the same PerId. On msgcode 1 it stores data.shareUrl in url and
     * continues to downloadBitmap. Any other code shows the server's msg and no dialog opens.
     */
    private void share() {
        Request<String> request = NoHttp.createStringRequest(Api.IP, RequestMethod.POST);
        try {
            request.add("action", Api.sharePdf)
                    .add("PerId", pid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        MyUtils.log(request);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                MyUtils.log("返回的:" + response.responseCode() + "\n数据：：" + response.get());

                try {
                    JSONObject object = new JSONObject(response.get());

                    if (object.getInt("msgcode") == 1) {
                        // optString yields an empty string when shareUrl is missing. share(Bitmap)
                        // then prefixes Api.BaseUrl, because that value does not start with
                        // "http".
                        url = object.getJSONObject("data").optString("shareUrl");
                        downloadBitmap();
                    } else {
                        MyUtils.showToast(mActivity, object.optString("msg"));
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

    /**
     * Written by share() before downloadBitmap runs, and read later inside the share dialog's
     * callback.
     */
    private String url;
    private void downloadBitmap() {
        // The check runs on the concatenated URL, so the no-thumbnail branch is taken only when
        // Api.BaseUrl and pdf.img are both empty.
        if (TextUtils.isEmpty(Api.BaseUrl + pdf.img)) {

            share(null);

        } else {

            // The wait dialog is shown on the UI thread before the background download, and each
            // posted result dismisses it. Setting it cancelable lets the user back out of a slow
            // download.
            final WaitDialog waitDialog = new WaitDialog(mActivity);
            waitDialog.setCancelable(true);
            waitDialog.show();

            // The download and decode run off the UI thread. Every dialog dismissal and share call
            // is posted back with runUIThread, because those touch views.
            ThreadUtils.runInThread(new Runnable() {
                @Override
                public void run() {
                    if (DownloadImgUtil.downloadImageByUrl(Api.BaseUrl + pdf.img)) {
                        // After a successful download, the cached file for the same URL is decoded
                        // through get80Bitmap into the thumbnail.
                        final Bitmap smbp = ImageSizeUtil.get80Bitmap(DownloadImgUtil.getImgFile(Api.BaseUrl + pdf.img).getAbsolutePath());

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

                        // one retry before falling back to the default thumbnail
                        if (DownloadImgUtil.downloadImageByUrl(Api.BaseUrl + pdf.img)) {
                            final Bitmap smbp = ImageSizeUtil.get80Bitmap(DownloadImgUtil.getImgFile(Api.BaseUrl + pdf.img).getAbsolutePath());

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

                            // After the second download failure the dialog still opens, and
                            // share(null) makes the callback fall back to the app logo.
                            ThreadUtils.runUIThread(new Runnable() {
                                @Override
                                public void run() {

                                    waitDialog.dismiss();

                                    share(null);

                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * Opens a ShareDialog whose callback builds the link only when the user picks a target, so url
     * and pdf are read at that moment. The web link carries pdf.name as its title, PerDes as its
     * description and the thumbnail.
     */
    private void share(final Bitmap thumbnail) {
        ShareDialog shareDialog = new ShareDialog(mActivity, new DialogCallback() {

            @Override
            public void onCallBack(int which, Object... obj) {
                Bitmap bitmap = thumbnail;
                if (bitmap == null) {
                    // With no downloaded cover, the launcher logo scaled to 80x80 is used as the
                    // thumbnail.
                    bitmap = ImageSizeUtil.getSmallBitmap(getResources(), R.mipmap.ic_logo, 80, 80);
                }

                UMImage thumb = new UMImage(mActivity, bitmap);
                // A url beginning with "http" is used unchanged. Anything else, such as
                // "/share/5", becomes Api.BaseUrl + "/share/5".
                UMWeb web = new UMWeb(url.startsWith("http") ? url : Api.BaseUrl + url);
                web.setTitle(pdf.name);//标题
                web.setThumb(thumb);  //缩略图
                web.setDescription(pdf.PerDes);//描述

                // which 1 shares to SHARE_MEDIA.WEIXIN and which 2 to WEIXIN_CIRCLE. Any other
                // value builds the link but shares nothing.
                switch (which) {
                    case 2:

                        new ShareAction(mActivity)
                                .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                .withMedia(web)
                                .setCallback(shareListener)
                                .share();


                        break;

                    case 1:


                        new ShareAction(mActivity)
                                .setPlatform(SHARE_MEDIA.WEIXIN)
                                .withMedia(web)
                                .setCallback(shareListener)
                                .share();


                        break;
                }
            }
        }, false);

        shareDialog.showDialog();
    }

    /**
     * Shared by both share targets; each outcome shows a long toast, and onStart does nothing.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(mActivity, "分享成功", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // The error toast appends the throwable's message to the failure text.
            Toast.makeText(mActivity, "分享失败" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(mActivity,"取消分享", Toast.LENGTH_LONG).show();
        }
    };


    /**
     * Posts getUser with the stored user_id (default "") and AUTH_TYPE (default "0"). On msgcode
     * 1, it only shows a toast when VipStatus is not "1"; nothing is blocked.
     */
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
                    JSONObject object = new JSONObject(response.get());

                    if (object.getInt("msgcode") == 1) {
                        JSONObject obj = object.getJSONObject("data");

                        if (!obj.optString("VipStatus").equals("1")) {
                            MyUtils.showToast(mActivity, "仅VIP用户可查看");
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
}
