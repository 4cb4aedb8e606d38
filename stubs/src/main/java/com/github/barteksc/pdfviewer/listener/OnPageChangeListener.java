// Stand-in for the PDF viewer's OnPageChangeListener (com.github.barteksc.pdfviewer), written for this app with
// the signature it implements.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
