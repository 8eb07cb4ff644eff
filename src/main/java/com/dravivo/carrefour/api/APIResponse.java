package com.dravivo.carrefour.api;

import com.google.gson.annotations.SerializedName;

/**
 * The server's reply envelope: {"status":0,"description":"...","data":...}. Status 0 means
 * success, any other value a failure described by description. Also used on its own for calls
 * without a payload and for errors built by the app.
 */
public class APIResponse {

    @SerializedName("status")
    private int status;
    @SerializedName("description")
    private String description;

    public APIResponse(){}

    public APIResponse(int status, String description) {
        this.status = status;
        this.description = description;
    }

    public int getStatus() {
        return status;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Only status 0 counts as success.
     */
    public boolean isSuccessful() {
        return status == STATUS_SUCCESS;
    }

    public static final int STATUS_SUCCESS = 0;

}
