// Stand-in for AndroidPdfViewer's OnLoadCompleteListener (stubs/, not the real library).
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
