/*
 * Holds one broadcast message with its id, text, creation time, read flag and media locations. The
 * constructors fill these fields, and afterwards only setMediaLocations changes a field in the
 * code shown.
 */
package com.dravivo.carrefour.models;

public class BroadcastMessage {
    private int bmRid;
    private String message;
    private String createdDatetime;
    /**
     * Neither constructor assigns this, so getUpdatedDatetime returns null for any object built
     * through them.
     */
    private String updatedDatetime;
    private int isRead;
    private String mediaLocations;

    /**
     * Leaves mediaLocations null; the five-argument constructor or setMediaLocations supplies it.
     */
    public BroadcastMessage(int bmRid, String message, String createdDatetime, int isRead) {
        this.bmRid = bmRid;
        this.message = message;
        this.createdDatetime = createdDatetime;
        this.isRead = isRead;
    }

    public BroadcastMessage(int bmRid, String message, String createdDatetime, int isRead, String mediaLocations) {
        this.bmRid = bmRid;
        this.message = message;
        this.createdDatetime = createdDatetime;
        this.isRead = isRead;
        this.mediaLocations = mediaLocations;
    }

    public int getBmRid() {
        return bmRid;
    }

    public String getMessage() {
        return message;
    }

    public String getCreatedDatetime() {
        return createdDatetime;
    }

    public String getUpdatedDatetime() {
        return updatedDatetime;
    }

    public int getIsRead() {
        return isRead;
    }

    public String getMediaLocations() {
        return mediaLocations;
    }

    public void setMediaLocations(String mediaLocations) {
        this.mediaLocations = mediaLocations;
    }
}
