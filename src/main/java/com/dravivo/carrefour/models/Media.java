/*
 * Describes one media item with its type, path, file type and size, mapped by Gson and passed
 * between components as a Parcelable. writeToParcel and the Parcel constructor handle the five
 * fields in the same order, so both must change together; fileSize is an int here, written with
 * writeInt.
 */
package com.dravivo.carrefour.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Media implements Parcelable {

    @SerializedName("mediaType")
    private int mediaType;
    @SerializedName("mediaPath")
    private String mediaPath;
    @SerializedName("fileType")
    private String fileType;
    @SerializedName("fileSize")
    private int fileSize;

    private String thumb_url;

    /**
     * Leaves thumb_url null; it can be filled later with setThumb_url and is then carried through
     * the parcel.
     */
    public Media(int mediaType, String mediaPath, String fileType, int fileSize) {
        this.mediaType = mediaType;
        this.mediaPath = mediaPath;
        this.fileType = fileType;
        this.fileSize = fileSize;
    }

    protected Media(Parcel in) {
        mediaType = in.readInt();
        mediaPath = in.readString();
        fileType = in.readString();
        fileSize = in.readInt();
        thumb_url = in.readString();
    }

    public static final Creator<Media> CREATOR = new Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel in) {
            return new Media(in);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };

    public int getMediaType() {
        return mediaType;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public String getFileType() {
        return fileType;
    }

    public int getFileSize() {
        return fileSize;
    }

    /**
     * True only when mediaType equals PHOTO (1); for GIF (5) both isPhoto and isVideo return
     * false, so a caller has to compare with GIF itself.
     */
    public boolean isPhoto() {
        return mediaType == PHOTO;
    }

    public boolean isVideo() {
        return mediaType == VIDEO;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mediaType);
        dest.writeString(mediaPath);
        dest.writeString(fileType);
        dest.writeInt(fileSize);
        dest.writeString(thumb_url);
    }

    public String getThumb_url() {
        return thumb_url;
    }

    public void setThumb_url(String thumb_url) {
        this.thumb_url = thumb_url;
    }

    public static final int PHOTO = 1;
    public static final int VIDEO = 2;
    public static final int GIF=5;
}
