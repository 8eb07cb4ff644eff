/*
 * Holds one review record mapped through Gson: id, review date, sad count, review type, and a
 * first review date that no constructor or setter assigns.
 */
package com.dravivo.carrefour.models;

import com.google.gson.annotations.SerializedName;

public class ReviewTracker {

    /**
     * The two constant groups overlap on the values 1 and 2, so an int alone does not say whether
     * it is a reaction code or a resolution code.
     */
    public static final int NONE = 0;
    public static final int HAPPY = 1;
    public static final int NEUTRAL = 2;
    public static final int SAD = 3;

    public static final int NOT_RESOLVED = 1;
    public static final int RESOLVED = 2;

    @SerializedName("srtRid")
    private int srtRid;
    @SerializedName("reviewDate")
    private String reviewDate;
    @SerializedName("sadCount")
    private int sadCount;
    @SerializedName("reviewType")
    private int reviewType;
    @SerializedName("firstReviewDate")
    private String firstReviewDate;

    public ReviewTracker() {}

    public ReviewTracker(int srtRid, String reviewDate, int sadCount, int reviewType) {
        this.srtRid = srtRid;
        this.reviewDate = reviewDate;
        this.sadCount = sadCount;
        this.reviewType = reviewType;
    }

    public int getSrtRid() {
        return srtRid;
    }

    public String getReviewDate() {
        return reviewDate;
    }

    public int getSadCount() {
        return sadCount;
    }

    public int getReviewType() {
        return reviewType;
    }

    public String getFirstReviewDate() {
        return firstReviewDate;
    }
}
