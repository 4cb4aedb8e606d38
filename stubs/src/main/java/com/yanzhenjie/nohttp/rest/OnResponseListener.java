// Stand-in for NoHttp's OnResponseListener, written for this app: the result of a RequestQueue
// request, on the main thread.
package com.yanzhenjie.nohttp.rest;

public interface OnResponseListener<T> {

    void onSucceed(int what, Response<T> response);

    void onFailed(int what, Response<T> response);
}
