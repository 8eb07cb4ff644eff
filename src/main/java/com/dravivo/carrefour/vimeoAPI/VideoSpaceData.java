package com.dravivo.carrefour.vimeoAPI;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of requestVideoSpace: {"link":"<video page URL>","upload":{"upload_link":"<URL>"}}.
 * link is what the app stores and later plays; upload_link is where the file is sent.
 */
public class VideoSpaceData {

    @SerializedName("link")
    public String link;
    @SerializedName("upload")
    private Upload upload;

    public Upload getUpload() {
        return upload;
    }

    public static class Upload {

        @SerializedName("upload_link")
        private String upload_link;

        public String getUpload_link() {
            return upload_link;
        }

    }

}
