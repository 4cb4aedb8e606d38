// Stand-in for the PDF viewer's OnPageScrollListener (com.github.barteksc.pdfviewer), written for this app with
// the signature it implements.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageScrollListener {
    void onPageScrolled(int page, float positionOffset);
}
