/*
 * Firebase Realtime Database record of a user's presence under the keys is_online and last_seen,
 * with getters marked @Exclude so they add no extra keys. Going offline stores the server
 * timestamp placeholder, which the database replaces with its own time on write. Reading the
 * record back then yields a Long that getTime and getLastActiveTime use.
 */
package com.dravivo.carrefour.models;

import com.dravivo.carrefour.util.DateUtil;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;
import com.google.firebase.database.ServerValue;

import java.util.Map;

public class UserAvailabilityStatus {

    @PropertyName("is_online")
    public Boolean isOnline = false;

    @PropertyName("last_seen")
    public Object lastSeen;

    public UserAvailabilityStatus() {
        // no-arg constructor required by Firebase
    }

    /**
     * isOnline must be non-null because setLastSeen unboxes it; when it is true, lastSeen stays
     * null.
     */
    public UserAvailabilityStatus(Boolean isOnline) {
        this.isOnline = isOnline;
        setLastSeen();
    }

    @Exclude
    private void setLastSeen() {
        if (!isOnline) {
            this.lastSeen = ServerValue.TIMESTAMP;
        }
    }

    @Exclude
    public Boolean isOnline() {
        return this.isOnline;
    }

    /**
     * Always returns the placeholder, not the stored lastSeen.
     */
    @Exclude
    public Map<String, String> getLastSeen() {
        return ServerValue.TIMESTAMP;
    }

    @Exclude
    public Long getTime() {
        if (lastSeen instanceof Long) {
            return (Long) lastSeen;
        } else {
            return null;
        }
    }

    @Exclude
    public String getLastActiveTime() {
        return DateUtil.getTimeAgo(getTime());
    }

}
