/*
 * Displays a PDF in a PDFView. onCreate picks the URI, reads a display name for it and loads the
 * document, with this activity as the listener for page changes, load completion and page errors.
 * Each page change records the page and puts the name and position in the title. The back button
 * runs the normal back action.
 */
package com.dravivo.carrefour.gallery;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.dravivo.carrefour.R;
import com.dravivo.carrefour.util.ConstantVariable;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

/**
 * Shows the PDF at the shared ConstantVariable.uri, which must be set before this activity starts.
 * The activity keeps that URI in its saved state, since a new app process starts with it empty.
 */
public class ViewPdfActivity extends AppCompatActivity implements OnPageChangeListener, OnLoadCompleteListener,
        OnPageErrorListener
{
    String pdfFileName;
    PDFView pdfView;
    /**
     * This is the page shown first on load, and onPageChanged updates it. Only the URI is saved in
     * the instance state, so a re-created activity opens at page 0.
     */
    int pageNumber = 0;
    ImageButton btn_pdf_back;
    Uri pdfUri;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pdf);
        pdfView = findViewById(R.id.pdfView);
        btn_pdf_back=findViewById(R.id.btn_pdf_back);
        // A saved URI takes priority over the shared static one, so a re-created activity shows
        // the same document.
        pdfUri = savedInstanceState != null ? savedInstanceState.getParcelable("pdf_uri") : ConstantVariable.uri;
        displayFromUri(pdfUri);
        btn_pdf_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read back in onCreate.
        outState.putParcelable("pdf_uri", pdfUri);
    }

    private void displayFromUri(Uri uri) {
        pdfFileName = getFileName(uri);

        // Chained builder options take effect only when load() runs at the end.
        pdfView.fromUri(uri)
                .defaultPage(pageNumber)
                .onPageChange(this)
                .enableAnnotationRendering(true)
                .onLoad(this)
                .scrollHandle(new DefaultScrollHandle(this))
                .spacing(10) // in dp
                .onPageError(this)
                .load();
    }

    public String getFileName(Uri uri) {
        // The result stays null unless a content query finds a display name.
        String result = null;
        if (uri.getScheme().equals("content")) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                // This close runs inside the finally block, so the cursor is closed even if
                // reading the column throws.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (result == null) {
            result = uri.getLastPathSegment();
        }
        return result;
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        pageNumber = page;
        // Pages are zero-based, so page 0 of 12 in report.pdf gives the title "report.pdf 1 / 12".
        setTitle(String.format("%s %s / %s", pdfFileName, page + 1, pageCount));
    }

    @Override
    public void onPageError(int page, Throwable t) {
        // A page that fails to load is only logged, and the user sees no message.
        Log.e("SOme ERROR", "Cannot load page " + page);
    }

    @Override
    public void loadComplete(int nbPages) {
    }
}
