/*
 * A Gson request wrapper that nests one Application under the key application.
 */
package com.dravivo.carrefour.models;

import com.google.gson.annotations.SerializedName;

/**
 * Request body of applyPromotion: {"application":{"eceFormId":..,"willingToRelocate":..}}.
 */
public class ApplyPromotionBody {

    @SerializedName("application")
    private Application application;

    /**
     * If this is never called, Gson by default leaves the application key out.
     */
    public void setApplication(Application application) {
        this.application = application;
    }

}
