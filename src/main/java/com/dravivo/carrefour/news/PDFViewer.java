/*
 * Shows a PDF inside a WebView by loading an online document viewer. The viewer's url parameter is
 * the file's full address, built from MEDIA_URL and the "pdf" intent extra. A loading indicator is
 * shown before the load and hidden when a page finishes. A small script removes the viewer's
 * element whose role is toolbar, and every link followed inside the view stays in this WebView.
 */
package com.dravivo.carrefour.news;

import com.dravivo.carrefour.api.AppConfig;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dravivo.carrefour.R;
import com.dravivo.carrefour.base.UIHandlers;

public class PDFViewer extends AppCompatActivity {
    WebView wv_view;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdfviewer);
        UIHandlers.showLoading(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        wv_view = findViewById(R.id.wv_view);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_24dp);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        wv_view.setWebViewClient(new MyBrowser());
        wv_view.getSettings().setLoadsImagesAutomatically(true);
        wv_view.getSettings().setJavaScriptEnabled(true);
        wv_view.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Uri.encode escapes the whole address, including its slashes and any ampersands, so it
        // arrives as one query value instead of splitting into the viewer's own parameters.
        wv_view.loadUrl("https://drive.google.com/viewerng/viewer?embedded=true&url=" + Uri.encode(AppConfig.MEDIA_URL + getIntent().getStringExtra("pdf")));
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the url here and returning true keeps navigation inside this WebView rather
            // than handing it to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            try {
                // The same script runs here and again in onPageFinished. The element is removed
                // only if it exists in the page at that moment.
                wv_view.loadUrl("javascript:(function() { "
                        + "document.querySelector('[role=\"toolbar\"]').remove();})()");
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            try {
                // Pairs with the showLoading call in onCreate. It runs for every finished page,
                // including links followed later.
                UIHandlers.hideLoading();
                wv_view.loadUrl("javascript:(function() { "
                        + "document.querySelector('[role=\"toolbar\"]').remove();})()");


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);

        }

    }
}
