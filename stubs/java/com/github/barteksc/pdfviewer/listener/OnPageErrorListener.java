// Stand-in for AndroidPdfViewer's OnPageErrorListener (stubs/, not the real library).
package com.github.barteksc.pdfviewer.listener;

public interface OnPageErrorListener {
    void onPageError(int page, Throwable t);
}
