/*
 * Streams a file as an OkHttp request body in 8192-byte chunks and computes the percentage sent
 * after each chunk. It posts that percentage to the listener through a Handler on the main looper,
 * so the callback runs on the UI thread while the write runs on OkHttp's thread.
 */
package com.dravivo.carrefour.vimeoAPI;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * Request body that sends a file in chunks and reports the share sent, 0 to 100, to its
 * UploadCallbacks on the main thread. A report is posted only when the percentage changes.
 */
public class ProgressRequestBody extends RequestBody {

    private static final int CHUNK_SIZE = 8192;

    private final File file;
    private final UploadCallbacks listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface UploadCallbacks {
        void onProgressUpdate(int percentage);
    }

    public ProgressRequestBody(File file, UploadCallbacks listener) {
        this.file = file;
        this.listener = listener;
    }

    /**
     * Guessed from the file name; unknown types are sent as application/octet-stream.
     */
    @Override
    public MediaType contentType() {
        String type = URLConnection.guessContentTypeFromName(file.getName());
        return MediaType.parse(type != null ? type : "application/octet-stream");
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long total = file.length();
        long sent = 0;
        int lastPercentage = -1;
        byte[] buffer = new byte[CHUNK_SIZE];
        try (InputStream in = new FileInputStream(file)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                sink.write(buffer, 0, read);
                sent += read;
                // Integer division floors the value: 5000 of 12000 bytes gives 41. A zero total
                // would divide by zero, so it counts as 100.
                int percentage = total > 0 ? (int) (100 * sent / total) : 100;
                if (percentage != lastPercentage) {
                    lastPercentage = percentage;
                    report(percentage);
                }
            }
        }
        // An empty file reads no chunk, so this is the only report it gets.
        if (lastPercentage != 100)
            report(100);
    }

    private void report(final int percentage) {
        // With a null listener the body still uploads, just without reports.
        if (listener != null)
            mainHandler.post(() -> listener.onProgressUpdate(percentage));
    }

}
