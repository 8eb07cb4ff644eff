/*
 * Saves an OkHttp response body to a named file in the app's document directory on a background
 * thread. It then reports the result to the callback on the main thread. The constructor captures
 * everything the work needs, doInBackground writes the file, and onPostExecute turns the boolean
 * into an APIResponse. Both outcomes arrive through onSuccess, told apart only by the status code.
 */
package com.dravivo.carrefour.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dravivo.carrefour.api.APIResponse;
import com.dravivo.carrefour.api.IDataResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

public class FileDownloaderTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "FileDownloaderTask";
    private Context context;
    private String bodyFileName;
    private ResponseBody body;
    private IDataResponse<APIResponse> callback;

    public FileDownloaderTask(Context context, String bodyFileName, ResponseBody body, IDataResponse<APIResponse> callback) {
        this.context = context;
        this.bodyFileName = bodyFileName;
        this.body = body;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean status = false;
        try {
            status = writeResponseBodyToDisk(context, bodyFileName, body);
        } catch (IOException e) {
            Log.e(TAG, "doInBackground: ", e );
        }
        return status;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        // False covers both a null body and a failed write. Each case reaches the callback with
        // status -1.
        if (success) {
            callback.onSuccess(new APIResponse(APIResponse.STATUS_SUCCESS, "Downloaded..."));
        }else{
            callback.onSuccess(new APIResponse(-1, "Unable to download the file"));
        }
    }

    /**
     * Streams the body in 4 KB chunks into the target file, replacing any existing file of that
     * name. It returns true only after the whole stream is copied and flushed.
     */
    private boolean writeResponseBodyToDisk(Context context, String fileName, ResponseBody body) throws IOException {
        if (body == null)
            return false;

        try {
            File user_document_dir = FileUtils.getAppDocumentDir(context);
            File targetFile = new File(user_document_dir, fileName);

            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                byte[] buffer = new byte[4096];
                // OkHttp gives -1 here when the length is unknown. The value appears only in the
                // progress log and does not control the loop.
                long fileSize = body.contentLength();

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(targetFile);
                long fileSizeDownloaded = 0;
                int read;
                while ((read = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, read);
                    fileSizeDownloaded += read;
                    Log.d("file_download", "Downloaded: " + fileSizeDownloaded + " of " + fileSize);
                }
                outputStream.flush();
                return true;
            } catch (IOException e) {
                throw new IOException(e);
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            }

        } catch (IOException e) {
            throw new IOException(e);
        }
    }
}
