// Stand-in for the PDF viewer's OnLoadCompleteListener (com.github.barteksc.pdfviewer), written for this app with
// the signature it implements.
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
