// Stand-in for AndroidPdfViewer's ScrollHandle (type only; stubs/, not the real library).
package com.github.barteksc.pdfviewer.scroll;

public interface ScrollHandle {
}
