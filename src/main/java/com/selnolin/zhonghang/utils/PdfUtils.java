/*
 * Opens a PDF in PdfActivity and downloads it first when no local copy exists. viewPdf builds a
 * folder under the app's external files directory from FILE_PATH plus an optional subfolder, then
 * looks there for name + ".pdf". If the file is found, the viewer starts at once. If it is
 * missing, storage permissions are requested, and only a grant hands off to download, which saves
 * into the same folder and opens the viewer when done. Both paths tell the first callback element
 * onCallBack(1) just before the viewer starts.
 */
package com.selnolin.zhonghang.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.selnolin.zhonghang.activity.PdfActivity;
import com.selnolin.zhonghang.dialog.DialogCallback;
import com.selnolin.zhonghang.dialog.DownloadingDialog;
import com.selnolin.zhonghang.net.Api;
import com.selnolin.zhonghang.utils.permission.PermissionUtils;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PdfUtils {
    /**
     * Subfolder under getExternalFilesDir("") that holds every downloaded PDF; download builds the
     * same path as viewPdf, otherwise a saved file would not be found on the next call.
     */
    public static final String FILE_PATH = "zh_download";

    /**
     * 浏览pdf
     *
     * @param name pdf文件名（不含扩展名）
     */
    public static void viewPdf(Activity activity, final String name, String url, String folder, final Object... callback) {
        // 先判断是否已经下载过了
        File folderFile = new File(activity.getExternalFilesDir("") + File.separator + FILE_PATH + (TextUtils.isEmpty(folder) ? "" : (File.separator + folder)));
        // Creates the whole folder chain, e.g. <external files dir>/zh_download/reports when
        // folder is "reports"; a null or empty folder gives just <external files dir>/zh_download.
        if (!folderFile.exists()) {
            folderFile.mkdirs();
        }
        // name carries no extension, so "guide" is looked up as guide.pdf.
        File file = new File(folderFile, name + ".pdf");
        if (file.exists()) {
            MyUtils.log(file.getAbsolutePath());
            // callback is varargs so callers can omit it; only callback[0] is read, and it must be
            // a DialogCallback or the cast throws ClassCastException.
            if (callback != null && callback.length != 0){
                DialogCallback dialogCallback = (DialogCallback) callback[0];
                if (dialogCallback != null){
                    dialogCallback.onCallBack(1);
                }
            }
            // PdfActivity receives the absolute file path in the "path" extra.
            activity.startActivity(new Intent(activity, PdfActivity.class)
                    .putExtra("path", file.getAbsolutePath()));
        } else {
            // 如果Pdf不存在
            // 要先动态申请权限，在权限申请成功之后再下载网络上的Pdf文件
            List<String> permission = new ArrayList<>();
            // On Android 13 (TIRAMISU) and later the media read permissions are requested as well;
            // WRITE_EXTERNAL_STORAGE is added on every version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                permission.add(Manifest.permission.READ_MEDIA_IMAGES);
                permission.add(Manifest.permission.READ_MEDIA_VIDEO);
            }
            permission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            PermissionUtils permissionUtils = new PermissionUtils(activity);

            // 设置权限请求的回调
            permissionUtils.setCallBack(new PermissionUtils.CallBack() {
                // The download starts only after the grant, with name + ".pdf", so the saved file
                // matches what the next viewPdf call checks for.
                @Override
                public void onGrant() {
                    // 权限申请成功
                    download(activity, url, name + ".pdf", folder, callback);
                }

                @Override
                public void onDenied() {
                    // On denial nothing is downloaded and the callback is not invoked.
                    Toast.makeText(activity, "权限未开启，如需使用该功能，可在应用设置中手动开启。", Toast.LENGTH_SHORT).show();
                }
            });
            permissionUtils.startPermission(permission);
        }
    }

    /**
     * A url that does not start with "http" is treated as relative and prefixed with Api.BaseUrl,
     * so "/files/a.pdf" becomes Api.BaseUrl + "/files/a.pdf"; the target folder expression mirrors
     * the one in viewPdf.
     */
    private static void download(Activity activity, String url, String filename, String folder, final Object... callback) {
        // This value is handed back as what to every listener method below; the listener is
        // created per request and does not read it.
        int downloadWhat = 0; // 下载标志
        DownloadRequest downloadRequest = NoHttp.createDownloadRequest(
                url.startsWith("http") ? url : (Api.BaseUrl + url),
                activity.getExternalFilesDir("") + File.separator + FILE_PATH + (!TextUtils.isEmpty(folder) ? (File.separator + folder) : ""),
                filename,
                true,
                true
        );
        NoHttp.getDownloadQueueInstance().add(
                downloadWhat, // 下载标志
                downloadRequest,
                new DownloadListener() {
                    // Created only in onStart, so it stays null when the activity was already
                    // gone; that is why each later callback null-checks it before use.
                    private DownloadingDialog dialog;

                    /**
                     * 开始下载了
                     */
                    @Override
                    public void onStart(int what, boolean resume, long rangeSize, Headers responseHeaders, long allCount) {
                        // A dialog is shown only while the activity is alive. Otherwise the
                        // listener's own onCancel(0) runs directly, which only dismisses any
                        // dialog and leaves the queued request going.
                        if (!activity.isDestroyed() && !activity.isFinishing()) {
                            dialog = new DownloadingDialog(activity);
                            dialog.showDialog();
                        } else {
                            onCancel(0);
                            return;
                        }
                        MyUtils.log("开始下载。。");
                    }

                    /**
                     * 下载错误
                     */
                    @Override
                    public void onDownloadError(int what, Exception exception) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismissDialog();
                        }
                        // Every download error is reported to the user as a bad file address, and
                        // the resolved URL is logged so the request can be checked.
                        MyUtils.showToast(activity, "文件地址有误");
                        MyUtils.log(url.startsWith("http") ? url : (Api.BaseUrl + url));
                    }

                    /**
                     * 更新下载进度
                     */
                    @Override
                    public void onProgress(int what, int progress, long fileCount, long speed) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.setProgress(progress);
                        }
                        MyUtils.log("下载进度：" + progress);
                    }

                    /**
                     * 下载完成，在这里跳转到显示PDF的页面
                     */
                    @Override
                    public void onFinish(int what, String filePath) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismissDialog();
                        }
                        MyUtils.log("下载完成" + filename);
                        // Same callback handling as the cached-file branch of viewPdf, run before
                        // the viewer opens.
                        if (callback != null && callback.length != 0){
                            DialogCallback dialogCallback = (DialogCallback) callback[0];
                            if (dialogCallback != null){
                                dialogCallback.onCallBack(1);
                            }
                        }
                        // filePath is the path the download queue reports for the saved file,
                        // passed on in the same "path" extra.
                        activity.startActivity(new Intent(activity, PdfActivity.class)
                                .putExtra("path", filePath));
                    }

                    /**
                     * 下載取消
                     */
                    @Override
                    public void onCancel(int what) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismissDialog();
                        }
                    }
                }
        );
    }
}
