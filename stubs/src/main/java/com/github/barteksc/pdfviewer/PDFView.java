// Stand-in for the PDF viewer's PDFView (com.github.barteksc.pdfviewer), written for this app from
// the configurator calls it makes. It renders no pages: load() opens the file with PDFBox off the
// main thread and reports the page count, or the error, on the main thread; a swipe or jumpTo
// changes the page; the view shows a plain background and the page label.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.barteksc.pdfviewer.listener.OnDrawListener;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.File;

/**
 * Each load() makes its Configurator the source of listeners and swipe settings. jumpTo and swipes
 * change the page and fire the page callbacks, and onDraw paints the label before the draw
 * listeners, where the library renders page bitmaps.
 */
public class PDFView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    /** The configurator of the last load(); its listeners get the callbacks. */
    private Configurator config;
    private int page;
    private int pageCount;
    private float downX;
    private float downY;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(16 * getResources().getDisplayMetrics().density);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /** Shows the given zero-based page and reports the change. */
    public void jumpTo(int page) {
        page = Math.max(0, Math.min(page, pageCount - 1));
        if (pageCount == 0 || page == this.page) {
            return;
        }
        this.page = page;
        invalidate();
        if (config.onPageChange != null) {
            config.onPageChange.onPageChanged(page, pageCount);
        }
        if (config.onPageScroll != null) {
            // The offset is the page over the last page index, so page 2 of 5 gives 0.5; the
            // library reports its actual scroll position instead.
            config.onPageScroll.onPageScrolled(page, page / (pageCount - 1f));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (config == null || !config.swipe) {
            return super.onTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float d = config.horizontal ? ev.getX() - downX : ev.getY() - downY;
            if (Math.abs(d) > touchSlop) {
                // A swipe longer than the touch slop moves exactly one page, forward when the
                // finger goes left or up; the library scrolls continuously instead.
                jumpTo(d < 0 ? page + 1 : page - 1);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.LTGRAY);
        if (pageCount > 0) {
            paint.setColor(Color.DKGRAY);
            canvas.drawText((page + 1) + " / " + pageCount, getWidth() / 2f, getHeight() / 2f, paint);
        }
        if (config != null && config.onDraw != null) {
            config.onDraw.onLayerDrawn(canvas, getWidth(), getHeight(), page);
        }
        if (config != null && config.onDrawAll != null) {
            config.onDrawAll.onLayerDrawn(canvas, getWidth(), getHeight(), page);
        }
    }

    public class Configurator {
        private final File file;
        private boolean swipe = true;
        private boolean horizontal;
        private int defaultPage;
        private String password;
        private OnDrawListener onDraw;
        private OnDrawListener onDrawAll;
        private OnLoadCompleteListener onLoad;
        private OnPageChangeListener onPageChange;
        private OnPageScrollListener onPageScroll;
        private OnErrorListener onError;
        private OnRenderListener onRender;

        Configurator(File file) {
            this.file = file;
        }

        /** There is no scroll handle to show, so it is not kept. */
        public Configurator scrollHandle(DefaultScrollHandle scrollHandle) {
            return this;
        }

        public Configurator enableSwipe(boolean enable) {
            swipe = enable;
            return this;
        }

        public Configurator swipeHorizontal(boolean horizontal) {
            this.horizontal = horizontal;
            return this;
        }

        /** No zoom here, so double tap does nothing either way. */
        public Configurator enableDoubletap(boolean enable) {
            return this;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        public Configurator onDraw(OnDrawListener listener) {
            onDraw = listener;
            return this;
        }

        public Configurator onDrawAll(OnDrawListener listener) {
            onDrawAll = listener;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoad = listener;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            onPageChange = listener;
            return this;
        }

        public Configurator onPageScroll(OnPageScrollListener listener) {
            onPageScroll = listener;
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            onError = listener;
            return this;
        }

        public Configurator onRender(OnRenderListener listener) {
            onRender = listener;
            return this;
        }

        /** Nothing is rendered, so annotations, antialiasing and spacing change nothing. */
        public Configurator enableAnnotationRendering(boolean enable) {
            return this;
        }

        public Configurator password(String password) {
            this.password = password;
            return this;
        }

        public Configurator enableAntialiasing(boolean enable) {
            return this;
        }

        public Configurator spacing(int spacing) {
            return this;
        }

        public void load() {
            config = this;
            pageCount = 0;
            invalidate();
            final Handler main = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // PDFBox opens the file here in place of the library's Pdfium, and a null
                    // password is passed as an empty string.
                    try (PDDocument document = PDDocument.load(file, password == null ? "" : password)) {
                        final int pages = document.getNumberOfPages();
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                loaded(pages);
                            }
                        });
                    } catch (final Exception e) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                // As in loaded(), a result from a load() that a later one replaced
                                // is dropped.
                                if (config == Configurator.this && onError != null) {
                                    onError.onError(e);
                                }
                            }
                        });
                    }
                }
            }).start();
        }

        private void loaded(int pages) {
            if (config != this) {
                return; // a later load() replaced this one
            }
            pageCount = pages;
            page = Math.max(0, Math.min(defaultPage, pages - 1));
            invalidate();
            if (onLoad != null) {
                onLoad.loadComplete(pages);
            }
            if (onRender != null) {
                onRender.onInitiallyRendered(pages, getWidth(), getHeight());
            }
        }
    }
}
