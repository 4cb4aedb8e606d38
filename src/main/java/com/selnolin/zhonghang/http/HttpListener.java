/*
 * Results of a CallServer.add request, delivered unless its Activity has closed.
 */
package com.selnolin.zhonghang.http;

import com.yanzhenjie.nohttp.rest.Response;

/**
 * CallServer的回调，在主线程
 */
public interface HttpListener<T> {

    void onSucceed(int what, Response<T> response);

    /**
     * 网络错误或HTTP错误状态
     */
    void onFailed(int what, Response<T> response);

}
