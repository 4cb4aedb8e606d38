// Stand-in for the PDF viewer's DefaultScrollHandle (com.github.barteksc.pdfviewer), written for
// this app: the app makes one and then sets none (scrollHandle(null)), so it shows nothing.
package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;

public class DefaultScrollHandle {

    public DefaultScrollHandle(Context context) {
    }
}
