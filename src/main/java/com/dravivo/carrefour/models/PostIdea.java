/*
 * Collects the data for an idea submission, mapped to JSON by Gson through its @SerializedName
 * keys. The constructor sets the text fields, and addImage and addVideoURL then append media in
 * order. The first item added becomes the cover.
 */
package com.dravivo.carrefour.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PostIdea {

    @SerializedName("parentRid")
    private int parentRid;

    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    @SerializedName("media")
    private List<IdeaMedia> media;

    @SerializedName("type")
    private int type;

    @SerializedName("typeText")
    private String typeText;

    @SerializedName("ideasRid")
    private int ideasRid;

    @SerializedName("coverImagePath")
    private String coverImagePath;

    @SerializedName("flagged")
    private boolean flagged = false;

    @SerializedName("anonymousPost")
    private boolean anonymousPost;

    public PostIdea() {}

    public PostIdea(int parentRid, String title, String description, int type, String typeText, boolean anonymousPost) {

        this.parentRid = parentRid;
        this.title = title;
        this.description = description;
        this.type = type;
        this.typeText = typeText;
        this.anonymousPost = anonymousPost;
    }

    /**
     * Creates the list on first use, then records the uploaded file's path, content type and size
     * as a photo; uploadedImage must be non-null.
     */
    public void addImage(UploadResponse uploadedImage) {

        if(media == null) {
            media = new ArrayList<>();
        }
        media.add(new IdeaMedia(IdeaMedia.MEDIA_PHOTO, uploadedImage.getPath(), uploadedImage.getContentType(), uploadedImage.getSize()));

        // Only the first item sets coverImagePath. Adding an image and then a video makes the
        // image the cover, while adding the video first makes its URL the cover.
        if(media.size() == 1) {
            coverImagePath = media.get(0).getMediaPath();
        }
    }

    public void addVideoURL(String videoURL) {

        if(media == null) {
            media = new ArrayList<>();
        }
        // A video is stored by URL alone, with an empty content type and size 0.
        media.add(new IdeaMedia(IdeaMedia.MEDIA_VIDEO, videoURL, "", 0L));

        if(media.size() == 1) {
            coverImagePath = media.get(0).getMediaPath();
        }
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }
}
