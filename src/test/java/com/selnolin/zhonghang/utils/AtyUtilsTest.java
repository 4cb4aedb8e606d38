/*
 * Robolectric test of AtyUtils' cache size and cache clearing. It writes files of known sizes to
 * the internal cache, to a subfolder of it and to the external cache, checking the text from
 * getTotalCacheSize after each step. It then clears everything and checks that the size reads
 * empty again while the cache folder itself remains.
 */
package com.selnolin.zhonghang.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class AtyUtilsTest {

    @Test
    public void totalCacheSizeCountsBothCacheDirsAndReadsEmptyAfterClearing() throws IOException {
        // External storage is marked as mounted, so the external cache folder can be used in this
        // run.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = RuntimeEnvironment.getApplication();

        // Fragment4 compares against exactly this text for an empty cache
        assertEquals("0.0Byte", AtyUtils.getTotalCacheSize(context));

        write(new File(context.getCacheDir(), "a.bin"), 512);
        // Below 1 KB the size is shown in bytes with one decimal.
        assertEquals("512.0Byte", AtyUtils.getTotalCacheSize(context));

        File sub = new File(context.getCacheDir(), "sub");
        sub.mkdirs();
        write(new File(sub, "b.bin"), 2048);
        write(new File(context.getExternalCacheDir(), "c.bin"), 1024);
        // 512 + 2048 + 1024 = 3584 bytes, which is 3.5 × 1024, shown as 3.50KB; the file in the
        // subfolder is counted too.
        assertEquals("3.50KB", AtyUtils.getTotalCacheSize(context));

        AtyUtils.clearAllCache(context);
        assertEquals("0.0Byte", AtyUtils.getTotalCacheSize(context));
        assertTrue(context.getCacheDir().isDirectory());
    }

    private static void write(File file, int size) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes size zero bytes.
            out.write(new byte[size]);
        }
    }
}
