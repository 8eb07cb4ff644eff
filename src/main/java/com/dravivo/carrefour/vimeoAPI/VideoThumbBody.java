package com.dravivo.carrefour.vimeoAPI;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the getThumbnails reply: [{"thumbnail_large":"<image URL>"}].
 */
public class VideoThumbBody {

    @SerializedName("thumbnail_large")
    private String thumbnail_large;

    public String getThumbnail_large() {
        return thumbnail_large;
    }

}
