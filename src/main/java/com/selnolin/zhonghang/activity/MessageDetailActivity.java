/*
 * Shows the detail page of an ad, notice or news item in a WebView and lets the user share it to
 * WeChat. The intent extras "ad" and "type" pick one of three detail actions. The JSON reply
 * becomes an HTML header of title and date, followed by the item's content, and is loaded into the
 * page. After each page load a script wires every image to a JavaScript bridge that opens a photo
 * viewer. Sharing runs as a chain: a share-info request fills url, title and subtitle, the logo is
 * downloaded off the UI thread, and only then is the platform picker shown.
 */
package com.selnolin.zhonghang.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.selnolin.zhonghang.R;
import com.selnolin.zhonghang.dialog.DialogCallback;
import com.selnolin.zhonghang.dialog.ShareDialog;
import com.selnolin.zhonghang.dialog.WaitDialog;
import com.selnolin.zhonghang.framework.BaseActivity;
import com.selnolin.zhonghang.http.CallServer;
import com.selnolin.zhonghang.http.HttpListener;
import com.selnolin.zhonghang.net.Api;
import com.selnolin.zhonghang.utils.MyUtils;
import com.selnolin.zhonghang.utils.ThreadUtils;
import com.selnolin.zhonghang.utils.WebUtils;
import com.selnolin.zhonghang.utils.aimg.DownloadImgUtil;
import com.selnolin.zhonghang.utils.aimg.ImageSizeUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class MessageDetailActivity extends BaseActivity implements View.OnClickListener {
    private WebView web_agreement;
    private ProgressBar progressBar1;
    /**
     * The key that id_2 is sent under depends on the kind of item: Id for ads, NoticeId when type
     * is "2", NewsId otherwise. It is also sent as the InfoId of the share request.
     */
    private String id_2, type;//详情的参数
    private boolean isAd;
    /**
     * Filled by the detail reply and then overwritten by the share reply. An empty title means no
     * detail has loaded yet, which blocks sharing in onClick. url holds a path that is joined to
     * Api.BaseUrl when the share link is built.
     */
    private String title, date, subtitle, url;
    /**
     * Either null, when the intent has no "logo" extra, or an address made by prefixing
     * Api.BaseUrl. downloadBitmap treats both null and empty as no logo.
     */
    private String logo = "";

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_agreement);
        setTitlePadding();
    }

    @Override
    public void initViews() {
        isAd = getIntent().getBooleanExtra("ad", false);
        type = getIntent().getStringExtra("type");
        // Set to "" so the later type.equals("2") checks cannot fail on a missing extra.
        if (TextUtils.isEmpty(type)) type = "";

        // The share button is added only for news items; ads and notices (type "2") never get it.
        if (!isAd && !type.equals("2")) {
            ImageView iv_right = findViewById(R.id.iv_rightimg);
            iv_right.setImageResource(R.drawable.share_logo);
            iv_right.setVisibility(View.VISIBLE);
            iv_right.setOnClickListener(this);
        }

        id_2 = getIntent().getStringExtra("id");
        progressBar1 = findViewById(R.id.progressBar1);

        web_agreement = findViewById(R.id.web_agreement);
        logo = getIntent().getStringExtra("logo");
        if (!TextUtils.isEmpty(logo)) logo = Api.BaseUrl + logo;
        web_agreement.getSettings().setJavaScriptEnabled(true);
        web_agreement.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress goes to the window's progress feature as well as the in-layout bar. At
                // 100 the bar is hidden; at any lower value it is shown and updated, so a reload
                // brings it back.
                mActivity.getWindow().setFeatureInt(
                        Window.FEATURE_PROGRESS, newProgress);
                if (newProgress == 100) {
                    progressBar1.setVisibility(View.GONE);
                } else {
                    progressBar1.setVisibility(View.VISIBLE);
                    progressBar1.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

        });
    }

    @Override
    public void initData() {
        getDetail();
    }

    public void getDetail() {
        // Only one action is added per request, and ads take priority over type, so an ad whose
        // type is "2" still asks for scanDetail.
        Request<String> request = NoHttp.createStringRequest(Api.IP, RequestMethod.POST);
        try {
            if (isAd) {
                request.add("action", Api.scanDetail)
                        .add("Id", id_2);
            } else if (type.equals("2")) {
                request.add("action", Api.noticeDetail)
                        .add("NoticeId", id_2);
            } else {
                request.add("action", Api.newsDetail)
                        .add("NewsId", id_2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                MyUtils.log("返回的:" + response.responseCode() + "\n数据：：" + response.get());

                try {
                    JSONObject json = new JSONObject(response.get());
                    // Only msgcode 1 counts as success; any other code shows the server's msg and
                    // leaves the page blank. The reply's field names differ by kind, following the
                    // same three branches as the request.
                    if (json.getInt("msgcode") == 1) {
                        JSONObject data = json.getJSONObject("data");

                        if (isAd) {
                            title = data.optString("Title");
                            date = data.optString("Time");
                        } else if (type.equals("2")) {
                            title = data.optString("Title");
                            date = data.optString("SysCreateTime");
                        } else {
                            title = data.optString("MainTitle");
                            subtitle = data.optString("SubTitle");
                            date = data.optString("PublishTime");
                        }
                        String content = data.optString("Content");
                        // Content arrives with its markup escaped, so it is turned back into live
                        // HTML, while title and date below are escaped with htmlEncode so they
                        // show as plain text.
                        String content1 = translation(content);

                        String h1 = "</br><div><font color='#333333' size='4px'><strong>" +
                                TextUtils.htmlEncode(title) + "</strong></font></br></br><span><font color='#999999' size='2px'>" +
                                TextUtils.htmlEncode(date) + "</font></span></div></br>";

                        WebUtils.loadData(web_agreement, h1 + content1);

                        // 添加点击图片放大支持
                        web_agreement.addJavascriptInterface(new MJavascriptInterface(), "imagelistener");

                        // The bridge registered just above under the name imagelistener is what
                        // the script injected in onPageFinished calls, so the two names must stay
                        // equal.
                        web_agreement.setWebViewClient(new MyWebViewClient());

                    } else {
                        MyUtils.showToast(mActivity, json.getString("msg"));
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

    private String translation(String html) {
        // &amp; is replaced after &lt; and &gt;, so double-escaped text is undone only one level:
        // "&amp;lt;" becomes "&lt;", not "<". &copy; becomes ©, and any other entity is left for
        // the WebView to decode.
        return html.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&").replace("&quot;", "\"").replace("&copy;", "©");
    }

    @Override
    public void onClick(View view) {
        // title is empty until getDetail succeeds, because optString gives "" for a missing field,
        // so clicks before that are ignored.
        if (TextUtils.isEmpty(title)) return;
        share();
    }

    private void share() {
        Request<String> request = NoHttp.createStringRequest(Api.IP, RequestMethod.POST);
        try {
            // shareType defaults to 0 when the intent lacks it and is sent as its decimal string.
            request.add("action", Api.shareInfo)
                    .add("InfoId", id_2)
                    .add("type", String.valueOf(getIntent().getIntExtra("shareType", 0)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        MyUtils.log(request);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                MyUtils.log("返回的:" + response.responseCode() + "\n数据：：" + response.get());

                try {
                    JSONObject json = new JSONObject(response.get());
                    if (json.getInt("msgcode") == 1) {
                        // The share reply replaces the page's title and subtitle with the ones
                        // meant for the shared card; note the lower-case keys "title" and
                        // "content" here.
                        url = json.getJSONObject("data").optString("Url");
                        title = json.getJSONObject("data").optString("title");
                        subtitle = json.getJSONObject("data").optString("content");

                        downloadBitmap();
                    } else {
                        MyUtils.showToast(mActivity, json.optString("msg"));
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
     * With no logo it skips the dialog and thread and opens the picker at once. Otherwise the
     * download and scaling run on a background thread, and the result is handed back on the UI
     * thread, where the wait dialog is dismissed before the picker opens. The download is tried
     * twice; if both attempts fail, the picker opens without a thumbnail.
     */
    private void downloadBitmap() {
        if (TextUtils.isEmpty(logo)) {
            share(null);
            return;
        }
        final WaitDialog waitDialog = new WaitDialog(mActivity);
        waitDialog.setCancelable(true);
        waitDialog.show();
        ThreadUtils.runInThread(new Runnable() {
            @Override
            public void run() {
                if (DownloadImgUtil.downloadImageByUrl(logo)) {
                    File imgFile = DownloadImgUtil.getImgFile(logo);
                    // Decodes the saved file from disk into a small bitmap used as the share
                    // thumbnail.
                    final Bitmap smbp = ImageSizeUtil.get80Bitmap(imgFile.getAbsolutePath());
                    if (null != smbp) {
                        ThreadUtils.runUIThread(new Runnable() {

                            @Override
                            public void run() {
                                waitDialog.dismiss();
                                share(smbp);
                            }
                        });
                    }
                } else {
                    // Second attempt at the same address after the first download reports failure.
                    if (DownloadImgUtil.downloadImageByUrl(logo)) {
                        File imgFile = DownloadImgUtil.getImgFile(logo);
                        final Bitmap smbp = ImageSizeUtil.get80Bitmap(imgFile.getAbsolutePath());
                        if (null != smbp) {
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
                                share(null);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * The link card is built only when the user picks a position, so title, subtitle and url are
     * read at that moment. When bitmap is null, the app icon scaled to 80 by 80 becomes the
     * thumbnail.
     */
    private void share(final Bitmap bitmap) {
        ShareDialog shareDialog = new ShareDialog(mActivity, new DialogCallback() {
            @Override
            public void onCallBack(int position, Object... args) {
                Bitmap bitmap2 = bitmap != null ? bitmap : ImageSizeUtil.getSmallBitmap(getResources(), R.mipmap.ic_logo, 80, 80);
                UMImage image = new UMImage(mActivity, bitmap2);
                UMWeb web = new UMWeb(Api.BaseUrl + url);
                web.setTitle(title);//标题
                web.setThumb(image);  //缩略图
                web.setDescription(subtitle);//描述

                // Position 1 shares to WeChat chats and 2 to WeChat Moments; any other position
                // builds the card but shares nothing.
                switch (position) {
                    case 1:
                        new ShareAction(mActivity)
                                .setPlatform(SHARE_MEDIA.WEIXIN)
                                .withMedia(web)
                                .setCallback(shareListener).share();
                        break;
                    case 2:
                        new ShareAction(mActivity)
                                .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                .withMedia(web)
                                .setCallback(shareListener).share();
                        break;
                }
            }
        }, false);
        shareDialog.showDialog();
    }

    /**
     * One listener serves every share and reports success, failure with the error message, or
     * cancel as a long toast.
     */
    private UMShareListener shareListener = new UMShareListener() {

        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(mActivity, "分享成功", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(mActivity, "分享失败" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(mActivity, "取消分享", Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public void back(View v) {
        // Both the on-screen back button and the hardware back key step back through pages opened
        // inside the WebView before leaving the screen.
        if (web_agreement.canGoBack()) {
            web_agreement.goBack();
        } else {
            onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key so the activity stays open; other keys, and a WebView
        // with no history, fall through to the default handling.
        if (web_agreement.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
            web_agreement.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public class MJavascriptInterface {
        @JavascriptInterface
        public void openImage(String img) {
            MyUtils.log(img);

            // img is the src of the tapped image and is passed to the photo viewer as the "path"
            // extra.
            Intent intent = new Intent();
            intent.putExtra("path", img);
            intent.setClass(mActivity, WatchPhotoActivityNet.class);
            startActivity(intent);
        }
    }

    class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {// 页面加载完成
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageFinished(view, url);
            // Runs after every page finishes, so images on pages reached through links also open
            // the viewer.
            addImageClickListener(view);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {// 页面加载开始
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageStarted(view, url, favicon);
        }

        // 注入js函数监听
        private void addImageClickListener(WebView webView) {
            // Sets onclick on each img that exists when the script runs, sending this.src to
            // openImage; images the page adds later are not wired.
            webView.loadUrl("javascript:(function(){"
                    + "var objs = document.getElementsByTagName(\"img\"); "
                    + "for(var i=0;i<objs.length;i++) " + " { "
                    + "    objs[i].onclick=function() " + "     { "
                    + "         window.imagelistener.openImage(this.src); "
                    + "     } " + " }" + "})()");
        }
    }
}
