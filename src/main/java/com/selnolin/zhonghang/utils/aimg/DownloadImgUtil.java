/*
 * Downloads an image over HttpURLConnection into the app cache's img folder. Each file is named
 * after the URL's MD5, so getImgFile finds the same file for the same URL.
 */
package com.selnolin.zhonghang.utils.aimg;

import com.selnolin.zhonghang.framework.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * 下载网络图片到应用缓存目录（分享用的缩略图）
 */
public class DownloadImgUtil {

    /**
     * 阻塞下载，须在子线程调用。成功时图片在 getImgFile(url)，失败时不留文件。
     */
    public static boolean downloadImageByUrl(String url) {
        // Resolved first so the catch block can delete a partial file.
        File file = getImgFile(url);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read timeouts of 15 seconds limit how long the calling thread blocks.
            conn.setConnectTimeout(15 * 1000);
            conn.setReadTimeout(15 * 1000);
            // A response other than 200 returns before the output file is opened, so nothing is
            // written.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // FileOutputStream overwrites any earlier copy for this URL.
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
            return false;
        } finally {
            if (conn != null) {
                // Disconnect runs on every path, including the early false return.
                conn.disconnect();
            }
        }
    }

    /**
     * url 对应的缓存文件（文件名是 url 的 MD5），不管是否已下载
     */
    public static File getImgFile(String url) {
        File dir = new File(BaseApplication.mApplication.getCacheDir(), "img");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String name;
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            // Signum 1 keeps the hex positive. Leading zero digits are dropped, so names can be
            // shorter than 32 characters, but they stay the same for a given URL.
            name = new BigInteger(1, md5).toString(16);
        } catch (Exception e) {
            name = String.valueOf(url.hashCode());
        }
        return new File(dir, name);
    }

}
