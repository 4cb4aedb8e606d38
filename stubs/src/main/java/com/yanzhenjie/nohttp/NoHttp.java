// Stand-in for NoHttp's NoHttp entry point, written for this app: the members the app calls.
// The HTTP itself is handed on to OkHttp.
package com.yanzhenjie.nohttp;

import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.download.DownloadRequest;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.CookieJar;
import okhttp3.OkHttpClient;

/**
 * Builds one shared OkHttpClient from the config, with its timeouts, cookie store and an
 * interceptor that retries a call failing with an IOException (retry 2 allows three attempts,
 * stopping early once canceled); getClient returns null until initialize runs.
 */
public class NoHttp {

    private static OkHttpClient client;
    private static DownloadQueue downloadQueue;

    public static void initialize(InitializationConfig config) {
        final int retry = config.retry;
        client = new OkHttpClient.Builder()
                .connectTimeout(config.connectionTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(config.readTimeout, TimeUnit.MILLISECONDS)
                .cookieJar(config.cookieStore != null ? config.cookieStore : CookieJar.NO_COOKIES)
                // 失败后再试retry次
                .addInterceptor(chain -> {
                    for (int i = 0; ; i++) {
                        try {
                            return chain.proceed(chain.request());
                        } catch (IOException e) {
                            if (i >= retry || chain.call().isCanceled()) {
                                throw e;
                            }
                        }
                    }
                })
                .build();
    }

    /**
     * The client built by initialize, shared by the request and download queues.
     */
    public static OkHttpClient getClient() {
        return client;
    }

    public static Request<String> createStringRequest(String url, RequestMethod method) {
        return new Request<String>(url, method) {
            @Override
            protected String parseResponse(String body) {
                return body;
            }
        };
    }

    public static RequestQueue newRequestQueue() {
        return new RequestQueue(3);
    }

    public static DownloadRequest createDownloadRequest(String url, String fileFolder, String fileName,
                                                       boolean isRange, boolean isDeleteOld) {
        return new DownloadRequest(url, fileFolder, fileName, isRange, isDeleteOld);
    }

    public static synchronized DownloadQueue getDownloadQueueInstance() {
        if (downloadQueue == null) {
            downloadQueue = new DownloadQueue(3);
        }
        return downloadQueue;
    }
}
