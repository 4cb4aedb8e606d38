// Stand-in for NoHttp's Headers, written for this app: the response headers handed to
// DownloadListener.onStart.
package com.yanzhenjie.nohttp;

public class Headers {

    private final okhttp3.Headers headers;

    public Headers(okhttp3.Headers headers) {
        this.headers = headers;
    }

    @Override
    public String toString() {
        return headers.toString();
    }
}
