/*
 * Stateless helpers for screens: input checks, status bar height, keyboard hiding, version name,
 * cache size and clearing, toasts, the dialer and Base64 images. Cache size and cache clearing
 * walk the same two directories with recursive helpers. getFormatSize turns the byte total into
 * text.
 */
package com.selnolin.zhonghang.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 界面相关的零散工具
 */
public class AtyUtils {

    /**
     * 输入框去掉首尾空格后是否为空
     */
    public static boolean isTextEmpty(EditText editText) {
        // Trimming means input made only of spaces counts as empty.
        return TextUtils.isEmpty(editText.getText().toString().trim());
    }

    /**
     * 状态栏高度（px），取不到时为 0
     */
    public static int getInternalDimensionSize(Context context) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the system has no such dimen, which leads to the 0 result.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * 关闭软键盘。只对 Activity 的窗口有效，其他 Context 什么也不做。
     */
    public static void closeSoftInput(Context context) {
        if (context instanceof Activity) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The decor view's token hides the keyboard for the whole window, whichever view has
            // focus.
            imm.hideSoftInputFromWindow(((Activity) context).getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    //获取软件版本名，取不到时为 "1.0"
    public static String getVersionName(Context context) {
        // This default is kept only when the package lookup throws.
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
     * 应用缓存大小：内部缓存目录，外部存储挂载时加上外部缓存目录。空缓存为 "0.0Byte"。
     */
    public static String getTotalCacheSize(Context context) {
        long cacheSize = getFolderSize(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // getExternalCacheDir can return null; getFolderSize counts null as 0 bytes.
            cacheSize += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(cacheSize);
    }

    /**
     * 清空 getTotalCacheSize 统计的缓存目录（目录本身保留）
     */
    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // deleteContents ignores a null directory.
            deleteContents(context.getExternalCacheDir());
        }
    }

    private static long getFolderSize(File file) {
        // A null or missing path adds nothing to the total.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null for an unreadable directory, which then counts as 0.
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getFolderSize(f);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        // For a plain file listFiles returns null, so the call returns and the caller deletes the
        // file itself.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            // Children are emptied first because File.delete only removes a directory once it is
            // empty.
            deleteContents(f);
            f.delete();
        }
    }

    /**
     * 不足 1KB 时为 "512.0Byte" 这样的写法，其余保留两位小数，如 "2.00KB"、"1.50MB"
     */
    private static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return size + "Byte";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // Example: 1536 bytes gives kiloByte 1.5, rounded HALF_UP to "1.50KB".
            return new BigDecimal(kiloByte).setScale(2, RoundingMode.HALF_UP).toPlainString() + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            // Example: 1572864 bytes is 1536 KB, then 1.5 MB, so the result is "1.50MB".
            return new BigDecimal(megaByte).setScale(2, RoundingMode.HALF_UP).toPlainString() + "MB";
        }
        // Sizes of 1024 GB and more also stay in GB.
        return new BigDecimal(gigaByte).setScale(2, RoundingMode.HALF_UP).toPlainString() + "GB";
    }

    /**
     * 短时间提示，isCenter 为 true 时显示在屏幕中间
     */
    public static void showShort(Context context, String message, boolean isCenter) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        if (isCenter) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }

    /**
     * 打开拨号界面并填好号码，由用户自己拨出
     */
    public static void callPhone(Context context, String phone) {
        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        context.startActivity(intent);
    }

    /**
     * 图片文件原样转成 Base64（不换行）；读不到文件时返回 null
     */
    public static String imgToBase64(String path) {
        // try-with-resources closes the file on every path. A missing file throws
        // FileNotFoundException, which is an IOException, so null comes back.
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // The whole file is held in memory before encoding.
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

}
