/*
 * Uploads a chat video off the main thread in two blocking requests. First it asks the service for
 * video space, sending the file name, "tus" and the file size. Then it uploads the file to the
 * returned upload link, wrapped in a ProgressRequestBody tied to the activity. The outcome is
 * packed into a VideoUploadProgress of success flag plus message and handed to the VimeoCallback
 * in onPostExecute on the main thread.
 */
package com.dravivo.carrefour.chat;

import android.os.AsyncTask;
import android.util.Log;

import com.dravivo.carrefour.api.AppConfig;
import com.dravivo.carrefour.models.VideoUploadProgress;
import com.dravivo.carrefour.vimeoAPI.ProgressRequestBody;
import com.dravivo.carrefour.vimeoAPI.SaadaVimeoClient;
import com.dravivo.carrefour.vimeoAPI.SaadaVimeoService;
import com.dravivo.carrefour.vimeoAPI.UploadData;
import com.dravivo.carrefour.vimeoAPI.VideoSpaceData;

import java.io.File;

import retrofit2.Response;

public class ChatVideoUploader extends AsyncTask<Void, Integer, VideoUploadProgress> {
    private static final String TAG = ChatVideoUploader.class.getSimpleName();
    private File videoFile;
    private ChatDetailActivity activity;
    private VimeoCallback callback;

    public ChatVideoUploader(File videoFile, ChatDetailActivity activity, VimeoCallback callback) {
        this.videoFile = videoFile;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    protected VideoUploadProgress doInBackground(Void... voids) {
        // Stays false unless both the space request and the upload succeed.
        boolean isSuccess = false;
        String message;
        SaadaVimeoService service = SaadaVimeoClient.getClient(AppConfig.VIMEO_CREATE_VIDEO_URL).create(SaadaVimeoService.class);
        UploadData data = new UploadData(videoFile.getName(), "tus", videoFile.length());
        try{
            // execute() runs synchronously, which is allowed here because doInBackground runs on a
            // worker thread.
            Response<VideoSpaceData> response = service.requestVideoSpace(data).execute();
            if(response != null && response.isSuccessful()){
                VideoSpaceData space = response.body();
                if(space!= null){
                    Response responseResult = service.uploadVideo(space.getUpload().getUpload_link(), new ProgressRequestBody(videoFile, activity)).execute();
                    if(responseResult.isSuccessful()){
                        isSuccess = true;
                        // On success the message carries the video's link instead of an error
                        // text. Callers read it as a link only when the flag is true.
                        message = space.link;
                    }else {
                        message = "Video uploading failed";
                    }
                }else {
                    message = "Unable to request server for video space";
                }
            }else {
                message = "Unable to connect to connect to server";
            }
        }catch (Exception e){
            // Any thrown exception becomes the message, for example a network failure or a null
            // upload object. getMessage() may itself be null.
            message = e.getMessage();
        }
        return new VideoUploadProgress(isSuccess, message);
    }

    @Override
    protected void onPostExecute(VideoUploadProgress result) {
        super.onPostExecute(result);
        // doInBackground always returns a new object, so the log branch is reached when no
        // callback was supplied.
        if(result!=null && callback!=null)
            callback.onVideoUploaded(result);
        else
            Log.e(TAG, "onPostExecute: Something went wrong" );
    }
}
