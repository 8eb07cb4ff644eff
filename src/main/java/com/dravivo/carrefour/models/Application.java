/*
 * Carries two nullable integers that Gson maps to and from the JSON keys named in the annotations;
 * the class has only getters and setters and no logic.
 */
package com.dravivo.carrefour.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Application {

    /**
     * Boxed Integer, so an absent or null key stays null rather than becoming 0.
     */
    @SerializedName("eceFormId")
    @Expose
    private Integer eceFormId;
    @SerializedName("willingToRelocate")
    @Expose
    private Integer willingToRelocate;

    public Integer getEceFormId() {
        return eceFormId;
    }

    public void setEceFormId(Integer eceFormId) {
        this.eceFormId = eceFormId;
    }

    public Integer getWillingToRelocate() {
        return willingToRelocate;
    }

    public void setWillingToRelocate(Integer willingToRelocate) {
        this.willingToRelocate = willingToRelocate;
    }

}
