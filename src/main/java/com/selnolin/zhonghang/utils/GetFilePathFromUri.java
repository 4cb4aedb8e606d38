/*
 * Resolves a Uri to a readable file path. It tries the Uri's own path first, then MediaStore's
 * _data column, then a private copy in the cache directory.
 */
package com.selnolin.zhonghang.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class GetFilePathFromUri {

    /**
     * 由 Uri 得到文件的绝对路径。file: 或没有 scheme（本身就是路径）时直接取路径；content: 时先查
     * MediaStore 的 _data 列，查不到（Android 10 起的文档类 Uri 等）就把内容复制到缓存目录，返回副本的路径。
     * 都不行时返回 null。
     */
    public static String getFileAbsolutePath(Context context, Uri uri) {
        String scheme = uri.getScheme();
        // No scheme means the Uri string is already a path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // Any other scheme, such as http, has no local file.
            return null;
        }
        String path = null;
        Cursor cursor = null;
        try {
            // Asks only for the _data column; providers without it throw, and the empty catch
            // absorbs that.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
        } catch (Exception e) {
            // 没有 _data 列
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // A recorded path is used only if this app can actually read it; otherwise the content is
        // copied.
        if (path != null && new File(path).canRead()) {
            return path;
        }
        return copyToCache(context, uri);
    }

    private static String copyToCache(Context context, Uri uri) {
        // The millisecond name makes each copy a new file; nothing here removes copies afterwards.
        File file = new File(context.getCacheDir(), "uri_" + System.currentTimeMillis());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while opening or copying removes the partial file and yields null.
            file.delete();
            return null;
        }
    }

}
