/*
 * Loads images into ImageViews with Glide, either from a drawable resource or from a server path.
 */
package com.selnolin.zhonghang.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.selnolin.zhonghang.net.Api;

public class JustGlide {

    /**
     * 加载本地图片资源
     */
    public static void justGlide(Activity activity, int resId, ImageView imageView) {
        Glide.with(activity).load(resId).into(imageView);
    }

    /**
     * 加载网络图片；不以 http 开头的相对路径前面加上 Api.BaseUrl。加载中和失败时显示 placeholder。
     */
    public static void justGlide(Context context, String path, ImageView imageView, int placeholder) {
        // Example: "/upload/a.jpg" becomes Api.BaseUrl + "/upload/a.jpg". "https" URLs also start
        // with "http" and stay as they are, and null is passed through rather than becoming
        // BaseUrl + "null".
        String url = (path == null || path.startsWith("http")) ? path : Api.BaseUrl + path;
        Glide.with(context)
                .load(url)
                .placeholder(placeholder)
                .error(placeholder)
                .into(imageView);
    }

}
