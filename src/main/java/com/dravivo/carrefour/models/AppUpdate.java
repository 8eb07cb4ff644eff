package com.dravivo.carrefour.models;

import com.google.gson.annotations.SerializedName;

/**
 * One Android release from checkForAndroidUpdates. versionCode, isSupported, title and
 * description come from the server; hasUpdate and forceUpdate are worked out by the app
 * (SaadaAPI.checkForAppUpdates) and are not read from or written to JSON.
 */
public class AppUpdate {

    @SerializedName("versionCode")
    private int versionCode;
    /**
     * 1 while the release may still be used, 0 once it must be updated.
     */
    @SerializedName("isSupported")
    private int isSupported;
    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;

    private transient boolean hasUpdate;
    private transient boolean forceUpdate;

    public int getVersionCode() {
        return versionCode;
    }

    public int getIsSupported() {
        return isSupported;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public boolean hasUpdate() {
        return hasUpdate;
    }

    public void setHasUpdate(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

}
