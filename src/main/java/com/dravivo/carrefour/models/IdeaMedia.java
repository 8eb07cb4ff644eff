/*
 * Describes one media attachment of an idea, filled by Gson from the annotated keys or built
 * locally with the four-argument constructor, and passed between components as a Parcelable.
 * writeToParcel and the Parcel constructor handle all eight fields in one fixed order, with
 * fileSize as a long, so both must change together.
 */
package com.dravivo.carrefour.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class IdeaMedia implements Parcelable {

    @SerializedName("ideaMediaRid")
    private int ideaMediaRid;
    @SerializedName("ideaRid")
    private int ideaRid;
    @SerializedName("mediaTypeId")
    private int mediaTypeId;
    @SerializedName("mediaPath")
    private String mediaPath;
    @SerializedName("fileType")
    private String fileType;
    @SerializedName("fileSize")
    private long fileSize;
    @SerializedName("isCoverImage")
    private int isCoverImage;

    private String thumb_url;

    public String getThumb_url() {
        return thumb_url;
    }

    public void setThumb_url(String thumb_url) {
        this.thumb_url = thumb_url;
    }

    /**
     * Leaves every field at its Java default: ints and fileSize 0, strings null.
     */
    public IdeaMedia() {
    }

    /**
     * Sets only the type, path, file type and size; ideaMediaRid, ideaRid and isCoverImage stay 0
     * and thumb_url stays null until setThumb_url is called.
     */
    public IdeaMedia(int mediaTypeId, String mediaPath, String fileType, long fileSize) {
        this.mediaTypeId = mediaTypeId;
        this.mediaPath = mediaPath;
        this.fileType = fileType;
        this.fileSize = fileSize;
    }

    protected IdeaMedia(Parcel in) {
        ideaMediaRid = in.readInt();
        ideaRid = in.readInt();
        mediaTypeId = in.readInt();
        mediaPath = in.readString();
        fileType = in.readString();
        fileSize = in.readLong();
        isCoverImage = in.readInt();
        thumb_url = in.readString();
    }

    public static final Creator<IdeaMedia> CREATOR = new Creator<IdeaMedia>() {
        @Override
        public IdeaMedia createFromParcel(Parcel in) {
            return new IdeaMedia(in);
        }

        @Override
        public IdeaMedia[] newArray(int size) {
            return new IdeaMedia[size];
        }
    };

    public int getMediaTypeId() {
        return mediaTypeId;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ideaMediaRid);
        dest.writeInt(ideaRid);
        dest.writeInt(mediaTypeId);
        dest.writeString(mediaPath);
        dest.writeString(fileType);
        dest.writeLong(fileSize);
        dest.writeInt(isCoverImage);
        dest.writeString(thumb_url);
    }

    /**
     * Named values for mediaTypeId, 1 for a photo and 2 for a video; unlike Media, this class has
     * no isPhoto or isVideo helper that uses them.
     */
    public static final int MEDIA_PHOTO = 1;
    public static final int MEDIA_VIDEO = 2;
}
