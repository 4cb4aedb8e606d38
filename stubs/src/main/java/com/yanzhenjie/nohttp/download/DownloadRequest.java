// Stand-in for NoHttp's DownloadRequest, written for this app: a file to fetch into a folder
// under a given name.
package com.yanzhenjie.nohttp.download;

public class DownloadRequest {

    final String url;
    final String fileFolder;
    final String fileName;
    /** 断点续传：从上次没下完的临时文件接着下 */
    final boolean isRange;
    /** 已有同名文件时删掉重下；否则直接用它 */
    final boolean isDeleteOld;

    public DownloadRequest(String url, String fileFolder, String fileName, boolean isRange, boolean isDeleteOld) {
        this.url = url;
        this.fileFolder = fileFolder;
        this.fileName = fileName;
        this.isRange = isRange;
        this.isDeleteOld = isDeleteOld;
    }
}
