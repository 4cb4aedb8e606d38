// Stand-in for NoHttp's DownloadListener, written for this app: the callbacks PdfUtils receives,
// on the main thread.
package com.yanzhenjie.nohttp.download;

import com.yanzhenjie.nohttp.Headers;

public interface DownloadListener {

    void onStart(int what, boolean resume, long rangeSize, Headers responseHeaders, long allCount);

    void onDownloadError(int what, Exception exception);

    /**
     * @param progress  0-100, sent when it changes (only when the size is known)
     * @param fileCount bytes written so far
     * @param speed     bytes per second
     */
    void onProgress(int what, int progress, long fileCount, long speed);

    void onFinish(int what, String filePath);

    void onCancel(int what);
}
