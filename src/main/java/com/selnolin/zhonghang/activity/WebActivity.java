/*
 * Opens the "url" extra in an AgentWeb-hosted WebView beneath a custom title bar, choosing what to
 * do by file extension. PDFs are handed to PdfUtils with a blank page behind them, and Office
 * documents are routed through an online document viewer. Common audio and video types are refused
 * with a toast, and anything else is loaded directly. The back key and back(View) step back
 * through web history before leaving, and onDestroy passes teardown on to AgentWeb.
 */
package com.selnolin.zhonghang.activity;

import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.just.agentweb.AgentWeb;
import com.selnolin.zhonghang.R;
import com.selnolin.zhonghang.dialog.DialogCallback;
import com.selnolin.zhonghang.framework.BaseActivity;
import com.selnolin.zhonghang.utils.AtyUtils;
import com.selnolin.zhonghang.utils.MyUtils;
import com.selnolin.zhonghang.utils.PdfUtils;

public class WebActivity extends BaseActivity {
    /**
     * Container that holds the title bar at index 0 with the AgentWeb view below it.
     */
    LinearLayout ll_content;
    private AgentWeb mAgentWeb;
    /**
     * Title bar inflated and filled in onCreateThisActivity; loadUrl inserts it into ll_content.
     */
    View titleView;

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {
        String url = getIntent().getStringExtra("url");
        // The extension checks are case-sensitive, so a URL ending ".PDF" falls through to the
        // final branch and is loaded directly.
        if (url.endsWith(".pdf")) {
            // The title is the last path segment minus ".pdf": ".../files/report.pdf" gives
            // "report".
            String titleStr = url.substring(url.lastIndexOf("/") + 1, url.length() - 4);
            // The dialog callback finishes this activity, so dismissing the PDF viewer also leaves
            // this screen.
            PdfUtils.viewPdf(mActivity, titleStr, url, "ad", (DialogCallback) (index, o) -> finish());
            // A blank page is still loaded so the title bar and web view get built under the PDF
            // viewer.
            loadUrl("about:blank");
        } else if (url.endsWith(".doc") || url.endsWith(".docx")
                || url.endsWith(".xls") || url.endsWith(".xlsx")
                || url.endsWith(".ppt") || url.endsWith(".pptx")) {
            // Uri.encode also escapes ":" and "/", so the whole document URL travels as one value
            // of the src query parameter.
            loadUrl("https://view.officeapps.live.com/op/view.aspx?src=" + Uri.encode(url));
        } else if (url.endsWith(".mpg") || url.endsWith(".wmv") || url.endsWith(".rmvb")
                || url.endsWith(".avi") || url.endsWith(".asf") || url.endsWith(".mov")
                || url.endsWith(".mp3") || url.endsWith(".mp4") || url.endsWith(".3gp")
                || url.endsWith(".mpeg")) {
            MyUtils.showToast(mActivity, "不支持的文件格式！");
            loadUrl("about:blank");
        } else {
            loadUrl(url);
        }

    }

    /**
     * 添加标题栏并在AgentWeb中加载给定地址
     *
     * @param url
     */
    public void loadUrl(String url) {
        // The title bar goes first, and AgentWeb attaches its web view below it, filling the rest
        // of ll_content.
        ll_content.addView(titleView, 0);
        mAgentWeb = AgentWeb.with(this)//传入Activity
                .setAgentWebParent(ll_content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .createAgentWeb()
                .ready()
                .go(url);
        WebSettings webSettings = mAgentWeb.getWebCreator().getWebView().getSettings();
        // TEXT_AUTOSIZING lets the WebView enlarge paragraph text for readability on narrow
        // screens.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
    }

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_sy_web2);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);

        titleView = View.inflate(mActivity, R.layout.rl_title, null);

        // The title bar's top padding comes from AtyUtils.getInternalDimensionSize, as in the
        // other screens.
        titleView.setPadding(0, AtyUtils.getInternalDimensionSize(this.mActivity), 0, 0);
        checkDeviceHasNavigationBar(mActivity);

        String title = getIntent().getStringExtra("title");
        TextView tv_title = (TextView) titleView.findViewById(R.id.tv_title);
        tv_title.setText(title);

        ImageView ivCancel = (ImageView) titleView.findViewById(R.id.iv_cancel);
        ivCancel.setVisibility(View.VISIBLE);
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // mAgentWeb stays null if loadUrl never ran, so the AgentWeb teardown is guarded.
        if (null != mAgentWeb) {
            mAgentWeb.getWebLifeCycle().onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void back(View v) {
        // Goes back one page in the web history when there is one; otherwise falls back to
        // onBackPressed and leaves.
        if (null != mAgentWeb) {
            WebView webView = mAgentWeb.getWebCreator().getWebView();
            if (webView.canGoBack()) {
                webView.goBack();
                return;
            }
        }
        onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (null != mAgentWeb) {
            WebView webView = mAgentWeb.getWebCreator().getWebView();
            // Only the back key is intercepted, and only while the page has history; every other
            // key goes to the default handling.
            if (webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
                webView.goBack();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }
}
