package com.dravivo.carrefour.models;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of hasConsented and setConsent, read without the APIResponse wrapper:
 * {"status":0,"description":"..","data":true}. data is whether the user has given consent.
 */
public class HasConsentedResponse {

    @SerializedName("description")
    private String description;
    @SerializedName("data")
    private boolean data;

    public String getDescription() {
        return description;
    }

    public boolean getData() {
        return data;
    }

}
