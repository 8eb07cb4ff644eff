/*
 * Pairs a notification list with a fetch time string; there are no setters, so both fields are
 * filled only by reflection.
 */
package com.dravivo.carrefour.models;

import java.util.List;

public class NotificationWrapper {

    private String fetchDateTime;
    private List<Notification> notificationList;

    public String getFetchDateTime() {
        return fetchDateTime;
    }

    public List<Notification> getNotificationList() {
        return notificationList;
    }

}
