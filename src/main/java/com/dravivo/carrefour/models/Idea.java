/*
 * Holds one idea post mapped by Gson from the annotated JSON keys, and lets it pass between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor move the same
 * twenty fields in the same order, so the two must always change together. meLiked, firebaseId and
 * picUpdatedOn are not in that sequence, so a copy rebuilt from a parcel has them at 0, null and
 * 0. Setters exist only for likeCount, commentCount, meLiked, thumb_url and picUpdatedOn; every
 * other field is read-only once set.
 */
package com.dravivo.carrefour.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Idea implements Parcelable {

    @SerializedName("ideasRid")
    private int ideasRid;
    @SerializedName("parentRid")
    private int parentRid;
    @SerializedName("empRid")
    private int empRid;
    @SerializedName("empName")
    private String empName;
    @SerializedName("profilePic")
    private String profilePic;
    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;
    @SerializedName("type")
    private int type;
    @SerializedName("typeText")
    private String typeText;
    @SerializedName("postedDate")
    private String postedDate;
    @SerializedName("anonymousPost")
    private boolean anonymousPost;
    @SerializedName("isAdmin")
    private boolean isAdmin;
    @SerializedName("viewCount")
    private int viewCount;
    @SerializedName("likeCount")
    private int likeCount;
    @SerializedName("commentCount")
    private int commentCount;
    @SerializedName("flagged")
    private boolean flagged;
    @SerializedName("coverImagePath")
    private String coverImagePath;
    @SerializedName("coverImageType")
    private String coverImageType;

    /**
     * Stored as an int rather than a boolean; setMeLiked accepts any int, and nothing in this
     * class limits it to 0 or 1.
     */
    @SerializedName("meLiked")
    private int meLiked = 0;

    @SerializedName("userDisplayName")
    private String userDisplayName;

    @SerializedName("firebaseId")
    private String firebaseId;
    @SerializedName("picUpdatedOn")
    private long picUpdatedOn;

    /**
     * Has no SerializedName annotation, so Gson falls back to the field name thumb_url;
     * setThumb_url lets callers fill it after parsing.
     */
    private String thumb_url;

    public int getMeLiked() {
        return meLiked;
    }

    public String getThumb_url() {
        return thumb_url;
    }

    public void setThumb_url(String thumb_url) {
        this.thumb_url = thumb_url;
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. Reading one out of place shifts
     * every later value; for example, swapping the empName and profilePic reads would put the
     * picture path into the name. Each boolean comes back from a byte and is true for any nonzero
     * value.
     */
    protected Idea(Parcel in) {
        ideasRid = in.readInt();
        parentRid = in.readInt();
        empRid = in.readInt();
        empName = in.readString();
        profilePic = in.readString();
        title = in.readString();
        description = in.readString();
        type = in.readInt();
        typeText = in.readString();
        postedDate = in.readString();
        anonymousPost = in.readByte() != 0;
        isAdmin = in.readByte() != 0;
        viewCount = in.readInt();
        likeCount = in.readInt();
        commentCount = in.readInt();
        flagged = in.readByte() != 0;
        coverImagePath = in.readString();
        coverImageType = in.readString();
        thumb_url = in.readString();
        userDisplayName = in.readString();
    }

    public int getIdeasRid() {
        return ideasRid;
    }

    public int getParentRid() {
        return parentRid;
    }

    public int getEmpRid() {
        return empRid;
    }

    public String getEmpName() {
        return empName;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getType() {
        return type;
    }

    public String getTypeText() {
        return typeText;
    }

    public String getPostedDate() {
        return postedDate;
    }

    public boolean isAnonymousPost() {
        return anonymousPost;
    }

    public boolean isAdmin() {
        return isAdmin;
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

    public boolean isFlagged() {
        return flagged;
    }

    public String getCoverImagePath() {
        return coverImagePath;
    }

    public String getCoverImageType() {
        return coverImageType;
    }

    /**
     * Changes only this object's count; meLiked is a separate field with its own setter and is not
     * adjusted here.
     */
    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    /**
     * Android uses this to rebuild Idea objects and arrays from a parcel; createFromParcel
     * delegates to the Parcel constructor.
     */
    public static final Creator<Idea> CREATOR = new Creator<Idea>() {
        @Override
        public Idea createFromParcel(Parcel in) {
            return new Idea(in);
        }

        @Override
        public Idea[] newArray(int size) {
            return new Idea[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because only ints, strings and bytes are written, with no file descriptors in
        // the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ideasRid);
        dest.writeInt(parentRid);
        dest.writeInt(empRid);
        dest.writeString(empName);
        dest.writeString(profilePic);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeInt(type);
        dest.writeString(typeText);
        dest.writeString(postedDate);
        // Each flag goes out as a single byte, 1 for true and 0 for false, which the Parcel
        // constructor turns back with a != 0 check.
        dest.writeByte((byte) (anonymousPost ? 1 : 0));
        dest.writeByte((byte) (isAdmin ? 1 : 0));
        dest.writeInt(viewCount);
        dest.writeInt(likeCount);
        dest.writeInt(commentCount);
        dest.writeByte((byte) (flagged ? 1 : 0));
        dest.writeString(coverImagePath);
        dest.writeString(coverImageType);
        dest.writeString(thumb_url);
        dest.writeString(userDisplayName);
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setMeLiked(int meLiked) {
        this.meLiked = meLiked;
    }

    public String getFirebaseId() {
        return firebaseId;
    }

    public long getPicUpdatedOn() {
        return picUpdatedOn;
    }

    public void setPicUpdatedOn(long picUpdatedOn) {
        this.picUpdatedOn = picUpdatedOn;
    }

    public String getUserDisplayName() {
        return userDisplayName;
    }

}
