/*
 * Draws its drawable through an image matrix made of two parts. baseMatrix fits the drawable
 * centered in the padded view, and suppMatrix adds the user's zoom and pan on top. The pinch and
 * gesture detectors edit suppMatrix, and each change passes through applyMatrix, which clamps the
 * translation and sets the combined matrix. A new drawable or a new size rebuilds baseMatrix and
 * resets the zoom.
 */
package com.selnolin.zhonghang.widget.photo;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 看大图用的 ImageView：图片先按 fitCenter 放好，双指缩放（1 到 4 倍）、双击放大 2 倍/还原、放大后拖动。
 * 放大时不让父控件（ViewPager）拦截触摸，未放大时可以正常翻页。
 */
public class PhotoView extends ImageView {

    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private Matrix baseMatrix;   // 图片适应控件（fitCenter）
    private Matrix suppMatrix;   // 用户的缩放和平移
    /**
     * Scratch array reused by getScale, so reading suppMatrix allocates nothing.
     */
    private final float[] values = new float[9];
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        baseMatrix = new Matrix();
        suppMatrix = new Matrix();
        // MATRIX makes ImageView draw with the matrix set in applyMatrix.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                // Clamps the step so the total scale stays between 1 and 4. Example: at scale 3, a
                // factor of 1.5 is cut to 4/3; at scale 1, any factor below 1 becomes 1.
                float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Scroll distances are the old position minus the new one, so they are negated to
                // move the image with the finger.
                suppMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (getScale() > 1f) {
                    suppMatrix.reset();
                } else {
                    suppMatrix.postScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                applyMatrix();
                return true;
            }
        });
        updateBaseMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateBaseMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBaseMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(getScale() > 1f || event.getPointerCount() > 1);
        }
        scaleDetector.onTouchEvent(event);
        // Scrolling is skipped during a pinch so the fingers' movement does not also pan.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // Returning true claims ACTION_DOWN, so the rest of the gesture's events arrive here.
        return true;
    }

    private float getScale() {
        suppMatrix.getValues(values);
        // Only uniform scales and translations are applied, so MSCALE_X is the zoom relative to
        // the fitted image.
        return values[Matrix.MSCALE_X];
    }

    // 新图片或新尺寸：重新 fitCenter，缩放还原
    private void updateBaseMatrix() {
        // ImageView 的构造方法里可能已经调用 setImageDrawable，这时字段还没初始化
        if (baseMatrix == null) {
            return;
        }
        suppMatrix.reset();
        Drawable d = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Before layout the size is 0, so baseMatrix becomes identity and onSizeChanged rebuilds
        // it later.
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            baseMatrix.reset();
        } else {
            // Example: a 400x200 drawable in a 1000x1000 view scales by 2.5 to 1000x500 and sits
            // 250 px down.
            baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    // 限制平移：图片比控件小的方向居中，比控件大的方向不露出空白
    private void applyMatrix() {
        Drawable d = getDrawable();
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            Matrix m = new Matrix(baseMatrix);
            m.postConcat(suppMatrix);
            RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            m.mapRect(rect);
            int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
            // The correction goes into suppMatrix, so later gestures start from a clamped
            // position.
            suppMatrix.postTranslate(fix(rect.left, rect.right, viewWidth), fix(rect.top, rect.bottom, viewHeight));
        }
        Matrix drawMatrix = new Matrix(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        setImageMatrix(drawMatrix);
    }

    private static float fix(float start, float end, int size) {
        float length = end - start;
        if (length <= size) {
            // Example: an image 500 px wide in a 1000 px view, starting at 0, moves by 250 and
            // ends up centered.
            return (size - length) / 2 - start;
        }
        if (start > 0) {
            // A larger image with a gap at the start, for example start 100, shifts back by 100.
            return -start;
        }
        if (end < size) {
            // A gap at the end, for example end 900 in a 1000 px view, shifts forward by 100.
            return size - end;
        }
        return 0;
    }

}
