/*
 * Extends News with the list of Media items Gson reads from the "mediaList" key.
 */
package com.dravivo.carrefour.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NewsDetail extends News {

    @SerializedName("mediaList")
    private List<Media> mediaList;

    public List<Media> getMediaList() {
        return mediaList;
    }

}
