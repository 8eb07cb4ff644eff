package com.dravivo.carrefour.models;

import com.google.gson.annotations.SerializedName;

/**
 * Request body of postForm: one career entry of the ECE evaluation. Dates are yyyy-MM-dd, or null
 * when the typed date could not be parsed.
 */
public class ECEFormBody {

    @SerializedName("country")
    private String country;
    @SerializedName("position")
    private String position;
    @SerializedName("store")
    private String store;
    @SerializedName("fromDate")
    private String fromDate;
    @SerializedName("toDate")
    private String toDate;

    public void setCountry(String country) {
        this.country = country;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setStore(String store) {
        this.store = store;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

}
