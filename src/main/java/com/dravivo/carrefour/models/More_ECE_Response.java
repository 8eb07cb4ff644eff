/*
 * Holds a server reply with a numeric status, a description text and a boolean data field, all
 * mapped by Gson; isSuccessful is true only for status 0.
 */
package com.dravivo.carrefour.models;

import com.google.gson.annotations.SerializedName;

public class More_ECE_Response {

    @SerializedName("status")
    private int status;
    @SerializedName("description")
    private String description;
    @SerializedName("data")
    private boolean data;

    public More_ECE_Response(){}

    public More_ECE_Response(int status, String description) {
        this.status = status;
        this.description = description;
    }

    public int getStatus() {
        return status;
    }

    public String getDescription() {
        return description;
    }

    public boolean isSuccessful() {
        return status == STATUS_SUCCESS;
    }

    public boolean getData() {
        return data;
    }

    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_FAILED = -1;

    /**
     * STATUS_FAILED and STATUS_NO_RECORDS are both -1, so a status of -1 cannot tell them apart.
     */
    public static final int STATUS_NO_RECORDS = -1;

}
