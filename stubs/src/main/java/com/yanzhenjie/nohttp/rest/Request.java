// Stand-in for NoHttp's Request, written for this app: a form POST to a url; the fields are added
// with add(key, value) and read back with getParamKeyValues().
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.tools.MultiValueMap;

import okhttp3.Call;
import okhttp3.FormBody;

public abstract class Request<T> {

    private final String url;
    private final RequestMethod method;
    private final MultiValueMap<String, String> params = new MultiValueMap<>();
    private volatile Call call;
    private volatile boolean canceled;

    protected Request(String url, RequestMethod method) {
        this.url = url;
        this.method = method;
    }

    /**
     * A null value adds no field.
     */
    public Request<T> add(String key, String value) {
        if (value != null) {
            params.add(key, value);
        }
        return this;
    }

    public MultiValueMap<String, String> getParamKeyValues() {
        return params;
    }

    /**
     * 把响应体转成结果
     */
    protected abstract T parseResponse(String body);

    okhttp3.Request build() {
        FormBody.Builder body = new FormBody.Builder();
        for (String key : params.keySet()) {
            for (String value : params.getValues(key)) {
                body.add(key, value);
            }
        }
        return new okhttp3.Request.Builder().url(url).method(method.name(), body.build()).build();
    }

    void start(Call call) {
        this.call = call;
        if (canceled) {
            call.cancel();
        }
    }

    void cancel() {
        canceled = true;
        Call c = call;
        if (c != null) {
            c.cancel();
        }
    }

    boolean isCanceled() {
        return canceled;
    }
}
