// Stand-in for NoHttp's RequestQueue, written for this app: runs requests on a few worker
// threads and delivers each result on the main thread.
package com.yanzhenjie.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.nohttp.NoHttp;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;

public class RequestQueue {

    private final ExecutorService executor;
    private final Set<Request<?>> requests = new HashSet<>();

    public RequestQueue(int threadPoolSize) {
        executor = Executors.newFixedThreadPool(threadPoolSize);
    }

    /**
     * An HTTP status outside 200-299 goes to onFailed, with the body still in the response.
     */
    public <T> void add(int what, Request<T> request, OnResponseListener<T> listener) {
        synchronized (requests) {
            requests.add(request);
        }
        executor.execute(() -> {
            Response<T> response;
            Call call = NoHttp.getClient().newCall(request.build());
            request.start(call);
            try (okhttp3.Response r = call.execute()) {
                T result = request.parseResponse(r.body().string());
                Exception exception = r.isSuccessful() ? null : new IOException("HTTP " + r.code() + " " + r.message());
                response = new Response<>(r.code(), result, exception);
            } catch (IOException e) {
                response = new Response<>(-1, null, e);
            }
            Response<T> delivered = response;
            new Handler(Looper.getMainLooper()).post(() -> {
                synchronized (requests) {
                    requests.remove(request);
                }
                if (request.isCanceled()) {
                    return;
                }
                if (delivered.getException() == null) {
                    listener.onSucceed(what, delivered);
                } else {
                    listener.onFailed(what, delivered);
                }
            });
        });
    }

    /**
     * Cancels every request not yet delivered; none of them gets a callback.
     */
    public void cancelAll() {
        synchronized (requests) {
            for (Request<?> request : requests) {
                request.cancel();
            }
        }
    }
}
