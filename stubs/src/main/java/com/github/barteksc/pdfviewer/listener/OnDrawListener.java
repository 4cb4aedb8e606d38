// Stand-in for the PDF viewer's OnDrawListener (com.github.barteksc.pdfviewer), written for this app with
// the signature it implements.
package com.github.barteksc.pdfviewer.listener;

import android.graphics.Canvas;

public interface OnDrawListener {
    void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage);
}
