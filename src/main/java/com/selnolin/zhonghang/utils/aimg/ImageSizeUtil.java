/*
 * Decodes bitmaps in two passes. A bounds-only pass reads the size, calculateInSampleSize picks a
 * power-of-two step, and the second pass decodes at that reduced size.
 */
package com.selnolin.zhonghang.utils.aimg;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 按需要的尺寸解码图片，避免把大图整张读进内存
 */
public class ImageSizeUtil {

    private static final int THUMB_SIZE = 80;

    /**
     * 图片文件解码成长边约 80px 的缩略图；不是能解码的图片时返回 null
     */
    public static Bitmap get80Bitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A file that cannot be decoded leaves the sizes non-positive, so null is returned.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // Example: a 1000x600 photo gets inSampleSize 4 and decodes to about 250x150; the scaling
        // below then takes it to 80x48.
        options.inSampleSize = calculateInSampleSize(options, THUMB_SIZE, THUMB_SIZE);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        float scale = (float) THUMB_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale >= 1) {
            // Images whose long side is already 80 px or less are returned as decoded.
            return bitmap;
        }
        // Math.max(1, ...) keeps very thin images from rounding to a width or height of zero.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /**
     * 资源图片按不小于 reqWidth x reqHeight 的最大采样率解码
     */
    public static Bitmap getSmallBitmap(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    // 2 的幂，采样后宽高都不小于要求的尺寸
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // Doubles while both halved sides still reach the request. Example: 1000x600 at 80x80
        // stops at 4, because 600 / 8 = 75.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth
                && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

}
