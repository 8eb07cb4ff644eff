/*
 * Builds a push-message request body that Gson serialises: a single target in to or several in
 * registration_ids, plus a notification map and a data map. Two constructors build data-only
 * messages carrying nt, context_rid, sender and raw_data. The other two add a displayed title and
 * body, the default sound, a click action and high priority, with only nt and context_rid as data.
 * Gson leaves out null fields by default, so the unused target key is not sent, and neither is
 * priority for data-only messages.
 */
package com.dravivo.carrefour.models;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushNotificationBody {

    /**
     * Used 'to' for individual clients and 'registration_ids' for multiple clients
     */

    @SerializedName("to")
    private String to;

    @SerializedName("registration_ids")
    private List<String> toIdsList;

    @SerializedName("priority")
    private String priority;

    @SerializedName("notification")
    private Map<String, String> notificationPayload = new HashMap<>();

    @SerializedName("data")
    private Map<String, String> dataPayload = new HashMap<>();

    private PushNotificationBody() {}

    public PushNotificationBody(String to, int notificationType, int contextRid, String sender, String rawText) {

        this.to = to;

        // Numbers become strings with String.valueOf because the maps hold only strings; type 16
        // with id 42 gives "nt":"16" and "context_rid":"42".
        dataPayload.put("nt", String.valueOf(notificationType));
        dataPayload.put("context_rid", String.valueOf(contextRid));
        dataPayload.put("sender", sender);
        dataPayload.put("raw_data", rawText);
    }

    public PushNotificationBody(String to, String title, String body, int notificationType, int contextRid) {

        this.to = to;

        priority = "high";
        notificationPayload.put("title", title);
        notificationPayload.put("body", body);
        notificationPayload.put("sound", "default");
        notificationPayload.put("click_action", "DEFAULT_ACTIVITY");

        dataPayload.put("nt", String.valueOf(notificationType));
        dataPayload.put("context_rid", String.valueOf(contextRid));
    }

    public PushNotificationBody(List<String> toIdsList, int notificationType, int contextRid, String sender, String rawText) {

        this.toIdsList = toIdsList;

        dataPayload.put("nt", String.valueOf(notificationType));
        dataPayload.put("context_rid", String.valueOf(contextRid));
        dataPayload.put("sender", sender);
        dataPayload.put("raw_data", rawText);
    }

    public PushNotificationBody(List<String> toIdsList, String title, String body, int notificationType, int contextRid) {

        this.toIdsList = toIdsList;

        priority = "high";
        notificationPayload.put("title", title);
        notificationPayload.put("body", body);
        notificationPayload.put("sound", "default");
        notificationPayload.put("click_action", "DEFAULT_ACTIVITY");

        dataPayload.put("nt", String.valueOf(notificationType));
        dataPayload.put("context_rid", String.valueOf(contextRid));
    }
}
