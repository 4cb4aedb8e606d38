// Stand-in for the PDF viewer's OnErrorListener (com.github.barteksc.pdfviewer), written for this app with
// the signature it implements.
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {
    void onError(Throwable t);
}
