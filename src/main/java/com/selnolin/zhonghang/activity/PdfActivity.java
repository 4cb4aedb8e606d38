/*
 * Shows a local PDF, whose path comes from the "path" intent extra, in a vertically scrolling
 * viewer and keeps a "current/total" page counter in the title view. initViews configures the
 * viewer through the PDFView builder and starts loading. The load-complete and page-change
 * callbacks write the counter into tv_title. The activity itself is registered as the draw,
 * page-scroll, error and render listener.
 */
package com.selnolin.zhonghang.activity;

import android.graphics.Canvas;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnDrawListener;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.selnolin.zhonghang.R;
import com.selnolin.zhonghang.framework.BaseActivity;

import java.io.File;

public class PdfActivity extends BaseActivity implements OnDrawListener, OnPageScrollListener, OnErrorListener, OnRenderListener {
    /**
     * Page counter in the title bar, written by the load-complete and page-change listeners.
     */
    private TextView tv_title;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_pdf);
        setTitlePadding();
        tv_title = (TextView) findViewById(R.id.tv_title);
    }

    @Override
    public void initViews() {
        PDFView pdfView = (PDFView) findViewById(R.id.pdfView);
        String path = getIntent().getStringExtra("path");
        pdfView.fromFile(new File(path))
                .scrollHandle(new DefaultScrollHandle(mActivity))
                .enableSwipe(true) // allows to block changing pages using swipe
                .swipeHorizontal(false).enableDoubletap(true).defaultPage(0)
                .onDraw(this)
                .onDrawAll(this)
                .onLoad(new OnLoadCompleteListener() {
                    @Override
                    public void loadComplete(int nbPages) {
                        // The viewer opens at page 0 (defaultPage), so the counter starts at 1; a
                        // 12-page file shows "1/12".
                        tv_title.setText("1/" + nbPages);
                    }
                })
                .onPageChange(new OnPageChangeListener() {
                    @Override
                    public void onPageChanged(int page, int pageCount) {
                        // page is zero-based, so the second page of a 12-page file arrives as page
                        // 1 and is shown as "2/12".
                        tv_title.setText((page + 1) + "/" + pageCount);
                    }
                })
                .onPageScroll(this).onError(this).onRender(this)
                .enableAnnotationRendering(false) // render annotations (such as comments, colors or forms)
                .password(null).scrollHandle(null).enableAntialiasing(true) // improve rendering a little bit on low-res screens
                .spacing(0) // in dp
                .load();
    }

    @Override
    public void onError(Throwable t) {
        // Load and render errors are only printed to the log; the user sees no message.
        t.printStackTrace();
    }

    @Override
    public void initData() {

    }

    /**
     * This callback and the layer-draw and page-scroll callbacks below are empty, so these events
     * change nothing on screen.
     */
    @Override
    public void onInitiallyRendered(int nbPages, float pageWidth, float pageHeight) {

    }

    @Override
    public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {

    }

    @Override
    public void onPageScrolled(int page, float positionOffset) {

    }

}
