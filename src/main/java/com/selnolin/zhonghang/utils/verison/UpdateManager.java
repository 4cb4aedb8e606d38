/*
 * Decides whether a server version is newer than the installed one, downloads the new APK on a
 * background thread and hands it to the system installer. isUpdate must run before downLoadApk,
 * because it stores serviceCode, which names the APK both when it is written and when installApk
 * looks it up. The download thread writes the shared progress field and posts DOWNLOAD and
 * DOWNLOAD_FINISH messages to mHandler, which updates the dialog and starts the install. The
 * notification is updated directly from the download thread.
 */
package com.selnolin.zhonghang.utils.verison;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.selnolin.zhonghang.R;
import com.selnolin.zhonghang.utils.MyUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UpdateManager {

    private Context mContext;
    private String apkUrl;
    private String apkNamePrefix = "zhonghang_buss";
    DownloadingDialog downDialog;
    private static int notifyID = 0x161;
    private MyNotification notify;
    /**
     * Written by the download thread and read in handleMessage; each DOWNLOAD message shows
     * whatever value is current when it is handled.
     */
    private int progress;
    private boolean cancelUpdate = false;
    private static final int DOWNLOAD = 1;
    private static final int DOWNLOAD_FINISH = 2;
    private String mSavePath;
    public String serviceCode;

    public UpdateManager(Context context) {
        this.mContext = context;
    }

    /**
     * Returns true only when the server version is strictly newer. Segments are compared as
     * numbers, and a missing segment counts as 0: local 1.9 against server 1.10 compares 9 with 10
     * and returns true, while 1.2 against 1.2.0 finds no difference and returns false. A
     * non-numeric segment throws, and the method returns false.
     */
    public boolean isUpdate(String code) {
        serviceCode = code;
        String locCode = getVersionName(mContext);
        // Concatenating with "" turns a null local version into "null", so this test cannot throw;
        // the split below then throws inside the try, and the method returns false.
        if (!("" + locCode).equals(code)) {
            try {
                // 按点分段逐段比较数字，如 1.9 < 1.10 < 1.10.1
                String[] loc = locCode.split("\\."), ser = code.split("\\.");
                for (int i = 0; i < Math.max(loc.length, ser.length); i++) {
                    int l = i < loc.length ? Integer.parseInt(loc[i]) : 0;
                    int s = i < ser.length ? Integer.parseInt(ser[i]) : 0;
                    if (l != s) {
                        return l < s;
                    }
                }
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    //获取软件版本号
    private String getVersionName(Context context) {
        String versionName = "1.0";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 下载apk
     */
    public void downLoadApk(Context context, String url) {
        // The notification and dialog are created before the thread starts, because the thread
        // updates the notification and its messages update the dialog.
        apkUrl = url;
        notify = new MyNotification(mContext, notifyID);
        notify.showCustomizeNotification();
        downDialog = new DownloadingDialog(context);
        downDialog.showDialog();
        new DownloadApkThread().start();
    }

    private class DownloadApkThread extends Thread {
        @Override
        public void run() {
            try {
                //判断sd卡是否存在
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    // Prefers the external storage root and falls back to the app's private files
                    // directory when that root does not exist.
                    String sdpath = Environment.getExternalStorageDirectory() + "/";
                    if (!new File(sdpath).exists()) {
                        sdpath = mContext.getFilesDir().getAbsolutePath();
                    }
                    mSavePath = sdpath + "download";
                    // 创建文件
                    File file = new File(mSavePath);
                    if (!file.exists()) {
                        file.mkdirs();
                    }

                    // .apk文件的名字
                    File apkFile = new File(mSavePath, apkNamePrefix + "_" + serviceCode + ".apk");
                    if (apkFile.exists()) {
                        apkFile.delete();
                    }

                    URL url = new URL(apkUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // 连接到服务器
                    conn.connect();
                    // 取到文件大小
                    int max = conn.getContentLength();
                    InputStream is = conn.getInputStream();
                    FileOutputStream fos = new FileOutputStream(apkFile);

                    int len = 0;
                    int total = 0;
                    // 每次读取1024
                    byte buf[] = new byte[1024];
                    while (true) {
                        len = is.read(buf);
                        total = total + len;
                        // The float cast avoids integer division: 512000 of 1024000 bytes gives
                        // 0.5 * 100 = 50, where int division would give 0.
                        progress = (int) (((float) total / max) * 100);
                        // A read that returns no bytes counts as the end of the stream: the
                        // notification is removed, the finish message is posted, and both streams
                        // are closed before the thread exits.
                        if (len > 0) {
                            mHandler.sendEmptyMessage(DOWNLOAD);
                            notify.changeProgressStatus(progress);
                        } else {
                            if (notify != null)
                                notify.removeNotification();
                            mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                            fos.close();
                            is.close();
                            return;
                        }
                        fos.write(buf, 0, len);
                    }
                } else {
                    MyUtils.log("无存储卡");
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                MyUtils.showToast(mContext, "无效的下载地址");
                // 取消通知
                if (notify != null)
                    notify.removeNotification();
            } catch (IOException e) {
                // Connection, read and file errors all end here with the same message as a
                // malformed URL, and the notification is removed.
                MyUtils.showToast(mContext, "无效的下载地址");
                // 取消通知
                if (notify != null)
                    notify.removeNotification();
                e.printStackTrace();
            }
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this
     * UpdateManager, so dialog updates and the install run there and not on the download thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD:
                    // 设置进度条
                    if (downDialog != null && downDialog.isShowing()) {
                        downDialog.setProgress(progress);
                    }
                    break;

                case DOWNLOAD_FINISH:
                    // 安装文件
                    if (downDialog != null && downDialog.isShowing())
                        downDialog.dismissDialog();

                    installApk();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 安装APK文件
     */
    private void installApk() {
        // Rebuilds from mSavePath and serviceCode the same path the download thread wrote; if the
        // file is absent, nothing happens.
        final File apkfile = new File(mSavePath, apkNamePrefix + "_" + serviceCode + ".apk");
        if (!apkfile.exists()) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O, installing needs the per-app unknown-sources permission; without it,
            // the user is offered this package's settings screen instead of the installer.
            boolean canInstall = mContext.getPackageManager().canRequestPackageInstalls();

            if (canInstall) {
                installApk(apkfile);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.AppCompatAlertDialogStyle);
                builder.setTitle("提示");
                builder.setMessage("无法安装！请在设置中打开允许安装未知来源应用！");
                builder.setPositiveButton("确定", (dialog, which) -> {
                    Uri packageURI = Uri.parse("package:" + mContext.getPackageName());
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                    mContext.startActivity(intent);
                });
                builder.setNegativeButton("取消", (dialog, which) -> {

                });
                builder.setCancelable(true);
                builder.show();
            }

        } else {
            installApk(apkfile);
        }

    }

    protected void installApk(File apkfile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".dfileprovider", apkfile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
        }
        mContext.startActivity(intent);
    }
}
