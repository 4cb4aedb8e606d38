// Stand-in for NoHttp's download queue, written for this app: downloads with OkHttp on worker
// threads into "<name>.nohttp", renames it to the file name when complete, and reports on the
// main thread.
package com.yanzhenjie.nohttp.download;

import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.ResponseBody;

public class DownloadQueue {

    private final ExecutorService executor;

    public DownloadQueue(int threadPoolSize) {
        executor = Executors.newFixedThreadPool(threadPoolSize);
    }

    /**
     * Nothing in this queue ever calls onCancel, and a download cannot be stopped once added,
     * unlike NoHttp's DownloadQueue, where a canceled download reports onCancel.
     */
    public void add(int what, DownloadRequest request, DownloadListener listener) {
        executor.execute(() -> {
            try {
                download(what, request, listener);
            } catch (Exception e) {
                post(() -> listener.onDownloadError(what, e));
            }
        });
    }

    private void download(int what, DownloadRequest request, DownloadListener listener) throws IOException {
        File file = new File(request.fileFolder, request.fileName);
        File temp = new File(request.fileFolder, request.fileName + ".nohttp");
        if (file.exists()) {
            if (!request.isDeleteOld) {
                post(() -> listener.onFinish(what, file.getAbsolutePath()));
                return;
            }
            file.delete();
        }
        file.getParentFile().mkdirs();
        long rangeSize = request.isRange && temp.exists() ? temp.length() : 0;
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.url);
        if (rangeSize > 0) {
            builder.header("Range", "bytes=" + rangeSize + "-");
        }
        try (okhttp3.Response response = NoHttp.getClient().newCall(builder.build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + response.message());
            }
            // 服务器不支持断点时返回200，从头下载
            boolean resume = response.code() == 206;
            long start = resume ? rangeSize : 0;
            ResponseBody body = response.body();
            long allCount = body.contentLength() < 0 ? 0 : start + body.contentLength();
            Headers headers = new Headers(response.headers());
            post(() -> listener.onStart(what, resume, start, headers, allCount));

            long begin = System.currentTimeMillis();
            long count = start;
            int lastProgress = -1;
            byte[] buffer = new byte[8192];
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(temp, resume)) {
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    count += n;
                    int progress = allCount > 0 ? (int) (count * 100 / allCount) : -1;
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        long fileCount = count;
                        long speed = (count - start) * 1000 / Math.max(1, System.currentTimeMillis() - begin);
                        post(() -> listener.onProgress(what, progress, fileCount, speed));
                    }
                }
            }
        }
        if (!temp.renameTo(file)) {
            throw new IOException("Cannot rename " + temp + " to " + file);
        }
        post(() -> listener.onFinish(what, file.getAbsolutePath()));
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
