/*
 * Extends Idea with the media list Gson reads from the "media" key; the Parcel constructor reads
 * only the Idea fields, so mediaList is null after unparceling.
 */
package com.dravivo.carrefour.models;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class IdeaDetail extends Idea {

    @SerializedName("media")
    private List<IdeaMedia> mediaList;

    protected IdeaDetail(Parcel in) {
        super(in);
    }

    public List<IdeaMedia> getMediaList() {
        return mediaList;
    }
}
