/*
 * Holds one news item as Gson maps it from the annotated JSON keys, with its counts, cover image
 * and publish date; unlike Idea it is not Parcelable. Setters exist only for likeCount,
 * commentCount, meLiked and thumb_url, so the title, body, dates and cover fields stay as parsed.
 */
package com.dravivo.carrefour.models;

import com.google.gson.annotations.SerializedName;

public class News {

    @SerializedName("newsRid")
    private int newsRid;
    @SerializedName("title")
    private String title;
    @SerializedName("newsBody")
    private String newsBody;
    @SerializedName("viewCount")
    private int viewCount;
    @SerializedName("likeCount")
    private int likeCount;
    @SerializedName("commentCount")
    private int commentCount;
    /**
     * An int rather than a boolean; setMeLiked accepts any value and nothing here ties it to
     * likeCount.
     */
    @SerializedName("meLiked")
    private int meLiked;

    @SerializedName("coverImagePath")
    private String coverImagePath;
    @SerializedName("coverImageType")
    private String coverImageType;
    @SerializedName("publishedDate")
    private String publishedDate;

    /**
     * Has no SerializedName annotation, so Gson matches it by the name thumb_url; setThumb_url
     * lets it be filled after parsing.
     */
    private String thumb_url;

    public int getMeLiked() {
        return meLiked;
    }

    public int getNewsRid() {
        return newsRid;
    }

    public String getTitle() {
        return title;
    }

    public String getNewsBody() {
        return newsBody;
    }

    public int getViewCount() {
        return viewCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public String getCoverImagePath() {
        return coverImagePath;
    }

    public String getCoverImageType() {
        return coverImageType;
    }

    public String getPublishedDate() {
        return publishedDate;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setMeLiked(int meLiked) {
        this.meLiked = meLiked;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public String getThumb_url() {
        return thumb_url;
    }

    public void setThumb_url(String thumb_url) {
        this.thumb_url = thumb_url;
    }
}
