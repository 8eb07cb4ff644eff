// Stand-in for AndroidPdfViewer's OnPageChangeListener (stubs/, not the real library).
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
