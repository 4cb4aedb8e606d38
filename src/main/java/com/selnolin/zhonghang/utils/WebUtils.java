/*
 * Shows server HTML fragments in a WebView, inside a page that scales images to the screen width.
 */
package com.selnolin.zhonghang.utils;

import android.webkit.WebView;

import com.selnolin.zhonghang.net.Api;

public class WebUtils {

    // 图片按屏幕宽度缩放，不超出页面
    private static final String HEAD = "<head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
            + "<style>img{max-width:100%;height:auto;}</style></head>";

    /**
     * 显示服务器返回的 HTML 片段；片段里的相对路径（如 /upload/a.jpg）按 Api.BaseUrl 解析
     */
    public static void loadData(WebView webView, String html) {
        // The fragment is inserted as it is inside body, after the head that sets UTF-8, the
        // viewport and image width.
        webView.loadDataWithBaseURL(Api.BaseUrl, "<html>" + HEAD + "<body>" + html + "</body></html>",
                "text/html", "UTF-8", null);
    }

}
