package com.dravivo.carrefour.models;

import android.net.Uri;

/**
 * A photo, video or drawing picked for a new idea, before it is uploaded. type is the value of
 * FileUtils.getFileType (2 is a video); allowCompression 0 uploads an image as it is.
 */
public class UploadItem {

    private int type;
    private Uri uri;
    private int allowCompression;

    public UploadItem(int type, Uri uri, int allowCompression) {
        this.type = type;
        this.uri = uri;
        this.allowCompression = allowCompression;
    }

    public int getType() {
        return type;
    }

    public Uri getUri() {
        return uri;
    }

    public int getAllowCompression() {
        return allowCompression;
    }

    @Override
    public String toString() {
        return "UploadItem{type=" + type + ", uri=" + uri + ", allowCompression=" + allowCompression + "}";
    }

}
