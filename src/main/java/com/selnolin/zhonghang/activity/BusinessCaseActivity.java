/*
 * Shows one business case in a WebView and lets the user share it to WeChat. initData posts a
 * case-detail request using the "id" extra. On success it escapes the title and time into an HTML
 * header, loads that with the raw content, reveals the share button, and installs a JavaScript
 * bridge and a WebViewClient that give every img an onclick opening WatchPhotoActivityNet. Tapping
 * share first fetches share info, then fetches the logo on a worker thread and opens a
 * ShareDialog. The back button and back key step through WebView history before leaving the
 * screen.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessCaseActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the case page; back() and onKeyDown also read its history.
     */
    private WebView web_agreement;
    ProgressBar progressBar1;
    /**
     * Case id from the "id" extra, sent as CaseId for the detail and as InfoId for sharing.
     */
    private String id_2;
    
    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_agreement);
        setTitlePadding();
    }

    @Override
    public void initViews() {
        ImageView iv_rightimg = (ImageView) findViewById(R.id.iv_rightimg);
        iv_rightimg.setImageResource(R.drawable.share_logo);
        // Stays hidden until the case detail loads successfully; onClick also ignores taps while
        // title is empty.
        iv_rightimg.setVisibility(View.GONE);
        iv_rightimg.setOnClickListener(this);
        
        id_2 = getIntent().getStringExtra("id");
        web_agreement = (WebView) findViewById(R.id.web_agreement);
        progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
        
        // The extra is a relative path, so Api.BaseUrl is prefixed only when it is non-empty; an
        // empty or null logo later makes downloadBitmap share with the default icon.
        logo = getIntent().getStringExtra("logo");
        if (!TextUtils.isEmpty(logo)) {
            logo = Api.BaseUrl + logo;
        }
        
        // 在js中调用本地java方法
        web_agreement.getSettings().setJavaScriptEnabled(true);
        
        web_agreement.setWebChromeClient(new WebChromeClient() {
        	
            @Override
            public void onProgressChanged(WebView view, int progress) {
                mActivity.getWindow().setFeatureInt(Window.FEATURE_PROGRESS, progress);
                // At 100 the page is done and the bar is hidden; any lower value shows the bar and
                // updates it.
                if (progress == 100) {
                    progressBar1.setVisibility(View.GONE);// 加载完网页进度条消失 
                } else {
                    progressBar1.setVisibility(View.VISIBLE);// 开始加载网页时显示进度条   
                    progressBar1.setProgress(progress);// 设置进度值    
                }
                super.onProgressChanged(view, progress);
            }

        }); // 设置进度条    
        
        
    }
    
    private interface JsCallJavaObj {  
        void showBigImg(final String src);  
    }
    
    private void setWebImageClick(WebView webView) {  
        webView.loadUrl("javascript:(function(){"  
                + "var imgs=document.getElementsByTagName(\"img\");"  
                + "for(var i=0;i<imgs.length;i++){"  
                + "imgs[i].onclick=function(){"  
                + "window.jsCallJavaObj.showBigImg(this.src);"  
                + "}"  
                + "}"  
                + "})()");  
    }

    /**
     * Full logo URL after initViews, or empty or null when no "logo" extra was passed.
     */
    String logo;
    @Override
    public void initData() {
        // getCaseDetail relies on id_2 and web_agreement, both set in initViews.
        getCaseDetail();
    }
    
    public void getCaseDetail() {
        // Every call goes to the same Api.IP endpoint; the "action" parameter picks the server
        // operation.
        Request<String> request = NoHttp.createStringRequest(Api.IP, RequestMethod.POST);
        try {
            request.add("action", Api.getCaseDetal)
                   .add("CaseId", id_2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        MyUtils.log("id=" + id_2);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                MyUtils.log("返回的:" + response.responseCode() + "\n数据：：" + response.get());
                try {
                    JSONObject obj = new JSONObject(response.get());
                    // msgcode 1 means success; any other code shows the server's msg text.
                    if (obj.getInt("msgcode") == 1) {
                        JSONArray array = obj.getJSONArray("data");
                        // Only the first element of data is used; an empty array throws
                        // JSONException, which is caught, so nothing is loaded and the share
                        // button stays hidden.
                        JSONObject jsonObject = array.getJSONObject(0);
                        // Setting title here unlocks onClick; share() overwrites it later with the
                        // share title.
                        title = jsonObject.optString("Ctitle");
                        findViewById(R.id.iv_rightimg).setVisibility(View.VISIBLE);
                        String time = jsonObject.optString("Time");
                        String content = jsonObject.optString("Content");
                        // Title and time are HTML-escaped because they are placed inside markup,
                        // so a title "A&B" becomes "A&amp;B"; content is appended unescaped as
                        // HTML.
                        String news = "</br>" + "<div>" + "<font color='#333333' size='4px'><strong>" + TextUtils.htmlEncode(title) + "</strong></font></br></br>"+
                         "<span>" +"<font color='#999999' size='2px'>"+ TextUtils.htmlEncode(time) + "</font>"+ "</span>"+"</div>" +"</br>";
                        
                        WebUtils.loadData(web_agreement,news+content);
                        // The name "imagelistener" must match window.imagelistener in the script
                        // injected by MyWebViewClient.
                        web_agreement.addJavascriptInterface(new MJavascriptInterface(), "imagelistener");
                        // Installs the client whose onPageFinished injects the image click
                        // handlers.
                        web_agreement.setWebViewClient(new MyWebViewClient());
                    } else {
                        MyUtils.showToast(mActivity, obj.getString("msg"));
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
    
   public class MJavascriptInterface {
        
        
        @JavascriptInterface
        public void openImage(String img){           
            //点击网页中的图片调用的方法
            MyUtils.log(img);
            // Passes the clicked image src to the photo viewer under the "path" key.
            Intent intent = new Intent();
            intent.putExtra("path", img);
            intent.setClass(mActivity, WatchPhotoActivityNet.class);
            startActivity(intent);
        }
    }
   
   class MyWebViewClient extends WebViewClient {
       @Override
       public void onPageFinished(WebView view, String url) {
           view.getSettings().setJavaScriptEnabled(true);
           super.onPageFinished(view, url);
           // Injected after loading finishes so the img elements exist; images added to the page
           // later get no handler.
           addImageClickListener(view);
       }

       @Override
       public void onPageStarted(WebView view, String url, Bitmap favicon) {
           view.getSettings().setJavaScriptEnabled(true);
           super.onPageStarted(view, url, favicon);
       }

       //注入js函数监听
       private void addImageClickListener(WebView webView) {
           //这段js函数的功能就是，遍历所有的img几点，并添加onclick函数，在还是执行的时候调用本地接口传递url过去
           webView.loadUrl("javascript:(function(){"
                   + "var objs = document.getElementsByTagName(\"img\");"
                   + " for(var i=0;i<objs.length;i++)  " + "{"
                   + "    objs[i].onclick=function()  " + "    {  "
                   + "        window.imagelistener.openImage(this.src);  " +
                   "    }" + "  }" + "})()");
       }
   }


    /**
     * Reports the share outcome with a toast; onStart does nothing.
     */
    private UMShareListener shareListener = new UMShareListener() {

        @Override
        public void onStart(SHARE_MEDIA arg0) {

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
    /**
     * Url, title and subtitle are filled from the share-info response; url is relative and gets
     * Api.BaseUrl prefixed in share(Bitmap).
     */
    private String url;
    private String title;
    private String subtitle;

    @Override
    public void onClick(View v) {
        // title is empty until the case detail arrives, so a tap before then does nothing.
        if (TextUtils.isEmpty(title)) return;
        share();
    }

    private void share() {
        Request<String> request = NoHttp.createStringRequest(Api.IP, RequestMethod.POST);
        try {
            // Identifies the case to share by id_2, sent as InfoId.
            request.add("action", Api.shareInfo)
                    .add("InfoId", id_2)
                    .add("type", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }

        CallServer.getRequestInstance().add(mActivity, request, new HttpListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                MyUtils.log("返回的:" + response.responseCode() + "\n数据：：" + response.get());
                try {
                    JSONObject obj = new JSONObject(response.get());
                    if (obj.getInt("msgcode") == 1) {
                        // Reads Url, title and content from the data object; missing keys become
                        // empty strings through optString.
                        url = obj.getJSONObject("data").optString("Url");
                        title = obj.getJSONObject("data").optString("title");
                        subtitle = obj.getJSONObject("data").optString("content");
                        downloadBitmap();
                    } else {
                        MyUtils.showToast(mActivity, obj.optString("msg"));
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

    private void downloadBitmap() {
        // 分享图片下载
        if (TextUtils.isEmpty(logo)) {
            share(null);
            return;
        }
        final WaitDialog waitDialog = new WaitDialog(mActivity);
        waitDialog.setCancelable(true);
        waitDialog.show();
        // The download runs off the UI thread; the dialog and share UI are posted back with
        // runUIThread.
        ThreadUtils.runInThread(new Runnable() {
            @Override
            public void run() {
                // A failed download is retried once below; if the retry also fails, the wait
                // dialog is dismissed and the share uses the default icon.
                if (DownloadImgUtil.downloadImageByUrl(logo)) {
                    // The downloaded file is loaded by path and scaled; only a non-null bitmap is
                    // posted on to share.
                    final Bitmap smbp = ImageSizeUtil.get80Bitmap(DownloadImgUtil.getImgFile(logo).getAbsolutePath());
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
                    if (DownloadImgUtil.downloadImageByUrl(logo)) {
                        final Bitmap smbp = ImageSizeUtil.get80Bitmap(DownloadImgUtil.getImgFile(logo).getAbsolutePath());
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
                                share(null);
                            }
                        });
                    }
                }
            }
        });
    }

    private void share(final Bitmap bitmap) {
        new ShareDialog(mActivity, new DialogCallback() {
            @Override
            public void onCallBack(int which, Object... params) {
                // With no downloaded bitmap, the app's ic_logo scaled to 80 by 80 is used as the
                // thumbnail.
                Bitmap smbp = (bitmap != null ? bitmap : ImageSizeUtil.getSmallBitmap(getResources(), R.mipmap.ic_logo, 80, 80));
                UMImage image = new UMImage(mActivity, smbp);
                // The page link combines Api.BaseUrl with the relative url from the share
                // response.
                UMWeb web = new UMWeb(Api.BaseUrl + url);
                web.setTitle(title);//标题
                web.setThumb(image);  //缩略图
                web.setDescription(subtitle);//描述

                // Choice 1 shares to a WeChat chat, 2 to WeChat Moments; any other value builds
                // the media but shares nothing.
                switch (which) {
                    case 1:
                        new ShareAction(mActivity)
                                .setPlatform(SHARE_MEDIA.WEIXIN)
                                .withMedia(web)
                                .setCallback(shareListener)
                                .share();
                        break;

                    case 2:
                        new ShareAction(mActivity)
                                .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                .withMedia(web)
                                .setCallback(shareListener)
                                .share();
                        break;
                }

            }
        }, false).showDialog();
    }

    @Override
    public void back(View view) {
        // Steps back through WebView history first and leaves the screen only when there is no
        // earlier page.
        if (web_agreement.canGoBack()) {
            web_agreement.goBack(); // goBack()表示返回WebView的上一页面
            return;
        }
        onBackPressed();
    }

    //重写此方法 点击返回退出H5页面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed only while the WebView has history; otherwise normal handling
        // applies.
        if ((web_agreement.canGoBack()) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            web_agreement.goBack();//返回上一页面
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
