// Stand-in for AndroidPdfViewer's PDFView: load() reads the file and reports its page count (or a page error); it draws no pages (stubs/, not the real library).
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.ScrollHandle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The page count comes from a text scan of the file rather than from a PDF engine, and the
 * spacing, scroll handle and annotation settings change nothing.
 */
public class PDFView extends View {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern COUNT = Pattern.compile("/Count\\s+(\\d+)");

    public PDFView(Context context) {
        super(context);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromUri(Uri uri) {
        return new Configurator(uri);
    }

    public class Configurator {

        private final Uri uri;
        private int defaultPage;
        private OnPageChangeListener onPageChangeListener;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnPageErrorListener onPageErrorListener;

        private Configurator(Uri uri) {
            this.uri = uri;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            this.onPageChangeListener = listener;
            return this;
        }

        /** Nothing is drawn, so there are no annotations to render. */
        public Configurator enableAnnotationRendering(boolean enable) {
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            this.onLoadCompleteListener = listener;
            return this;
        }

        /** Nothing scrolls, so the handle is not shown. */
        public Configurator scrollHandle(ScrollHandle scrollHandle) {
            return this;
        }

        /**
         * The gap is ignored here, while the library puts this spacing between pages.
         */
        public Configurator spacing(int spacingDp) {
            return this;
        }

        public Configurator onPageError(OnPageErrorListener listener) {
            this.onPageErrorListener = listener;
            return this;
        }

        /** Reads the document now; the listeners are called on the main thread afterwards. */
        public void load() {
            Handler handler = new Handler(Looper.getMainLooper());
            int pages;
            try {
                pages = countPages();
            } catch (IOException | RuntimeException e) {
                if (onPageErrorListener != null) {
                    // Any failure to read the file reaches the page error listener as page 0,
                    // while the library reports load failures to its separate error listener.
                    handler.post(() -> onPageErrorListener.onPageError(0, e));
                }
                return;
            }
            int page = Math.max(0, Math.min(defaultPage, pages - 1));
            handler.post(() -> {
                if (onLoadCompleteListener != null) {
                    onLoadCompleteListener.loadComplete(pages);
                }
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageChanged(page, pages);
                }
            });
        }

        private int countPages() throws IOException {
            if (uri == null) {
                throw new IOException("No document");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                if (in == null) {
                    throw new IOException("Cannot open " + uri);
                }
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            String text = new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
            if (!text.startsWith("%PDF")) {
                throw new IOException("Not a PDF document: " + uri);
            }
            int pages = 0;
            // Pages inside compressed object streams go uncounted here, so the largest /Count is
            // used instead, and a file with neither still gives 1.
            for (Matcher m = PAGE.matcher(text); m.find(); ) {
                pages++;
            }
            if (pages == 0) {
                for (Matcher m = COUNT.matcher(text); m.find(); ) {
                    pages = Math.max(pages, Integer.parseInt(m.group(1)));
                }
            }
            return Math.max(pages, 1);
        }
    }
}
