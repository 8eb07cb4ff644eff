package com.dravivo.carrefour.models;

import com.google.gson.annotations.SerializedName;

/**
 * A file stored by uploadIdeaImage, uploadChatImage or uploadChatDoc. path is relative to the
 * media host (AppConfig.MEDIA_URL); actualFileName is the name the file was sent with.
 */
public class UploadResponse {

    @SerializedName("path")
    private String path;
    @SerializedName("actualFileName")
    private String actualFileName;
    @SerializedName("contentType")
    private String contentType;
    /**
     * Size in bytes.
     */
    @SerializedName("size")
    private long size;

    public String getPath() {
        return path;
    }

    public String getActualFileName() {
        return actualFileName;
    }

    public String getContentType() {
        return contentType;
    }

    public long getSize() {
        return size;
    }

}
