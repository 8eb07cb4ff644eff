/*
 * Gson-mapped record of one campaign, read through getters only; it is Serializable so it can pass
 * through Java serialization, and its start and end dates stay as raw strings for callers to
 * parse.
 */
package com.dravivo.carrefour.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * POJO class for Special Campaign
 *
 */

public class SpecialCampaign implements Serializable {

    /**
     * Values expected in status; a status missing from the JSON stays 0, which matches neither.
     */
    public static final int OPEN = 1;
    public static final int CLOSED = 2;
    @SerializedName("innovationSpecialRid")
    private int innovationSpecialRid;

    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    @SerializedName("startDate")
    private String startDate;

    @SerializedName("endDate")
    private String endDate;

    @SerializedName("status")
    private int status;

    @SerializedName("ideaCount")
    private int ideaCount;

    public int getInnovationSpecialRid() {
        return innovationSpecialRid;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public int getStatus() {
        return status;
    }

    public int getIdeaCount() {
        return ideaCount;
    }


}
