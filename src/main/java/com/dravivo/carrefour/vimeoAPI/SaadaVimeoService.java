package com.dravivo.carrefour.vimeoAPI;

import java.util.List;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Url;

/**
 * The video host's API. requestVideoSpace and uploadVideo are used on a client built for
 * AppConfig.VIMEO_CREATE_VIDEO_URL, getThumbnails on one built for the host's base URL.
 */
public interface SaadaVimeoService {

    /**
     * Reserves a new video for a tus upload: POST to the client's base URL itself (the create-video
     * URL). The reply gives the upload link and the video's page link.
     */
    @POST(".")
    Call<VideoSpaceData> requestVideoSpace(@Body UploadData data);

    /**
     * Sends the whole file to the upload link in one tus PATCH from offset 0. Any 2xx reply means
     * the upload is complete.
     */
    @Headers({
            "Tus-Resumable: 1.0.0",
            "Upload-Offset: 0",
            "Content-Type: application/offset+octet-stream"
    })
    @PATCH
    Call<ResponseBody> uploadVideo(@Url String uploadLink, @Body RequestBody file);

    /**
     * Public video info by id; a JSON array with one entry holding the thumbnail URLs.
     */
    @GET("api/v2/video/{id}.json")
    Call<List<VideoThumbBody>> getThumbnails(@Path("id") String videoId);

}
