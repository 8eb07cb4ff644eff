// Part of the replacement of the app's server (stubs/): the admin's broadcast messages (with their
// audience and media), the employees' notification inbox, and the pushes both send through the FCM
// replacement. Each list is fetched incrementally: the app sends back the fetchDateTime it was given.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

public class BroadcastApi implements StubServer.Module {

    /** The topic every device subscribes to; broadcasts go there with their audience. */
    public static final String TOPIC = "/topics/saada_not";
    static final int BROADCAST_ADDED = 16;
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");
    private static final DateTimeFormatter NOTIFICATION_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** Broadcasts: bmRid, message, createdDatetime, mediaLocations, media, disList, buList, depList, addedAt. */
    private final List<JsonObject> broadcasts = new ArrayList<>();
    /** Notifications: notRid, empRid (the receiver), the fields the app reads, addedAt. */
    private final List<JsonObject> notifications = new ArrayList<>();
    private String lastStamp = "";
    private StubServer server;

    @Override
    public void register(StubServer server) {
        this.server = server;
        JsonObject seed = server.seed("broadcasts").getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("broadcasts")) {
            JsonObject b = e.getAsJsonObject().deepCopy();
            b.addProperty("createdDatetime", LocalDateTime.now().minusMinutes(b.remove("minutesAgo").getAsLong()).format(STAMP));
            b.addProperty("addedAt", stamp());
            broadcasts.add(b);
        }
        for (JsonElement e : seed.getAsJsonArray("notifications")) {
            JsonObject n = e.getAsJsonObject().deepCopy();
            n.addProperty("datetime", LocalDateTime.now().minusMinutes(n.remove("minutesAgo").getAsLong()).format(NOTIFICATION_TIME));
            n.addProperty("addedAt", stamp());
            notifications.add(n);
        }

        server.route("api/getBroadcastMessages", r -> {
            JsonObject me = r.employee();
            String since = r.param("dateTime") == null ? "" : r.param("dateTime");
            JsonArray list = new JsonArray();
            for (JsonObject b : broadcasts) {
                if (b.get("addedAt").getAsString().compareTo(since) > 0 && inAudience(b, me)) {
                    JsonObject m = new JsonObject();
                    for (String f : new String[]{"bmRid", "message", "createdDatetime", "mediaLocations"}) m.add(f, b.get(f));
                    m.addProperty("isRead", 0);
                    list.add(m);
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("fetchDateTime", stamp());
            data.add("messageList", list);
            return StubServer.ok(data);
        });
        // Admin service: the media of one broadcast, found by the mediaLocations the app was given.
        server.route("api/getbroadcast", r -> {
            JsonObject me = r.employee();
            for (JsonObject b : broadcasts) {
                if (b.get("mediaLocations").isJsonNull() || !b.get("mediaLocations").getAsString().equals(r.param("broadcastId")))
                    continue;
                if (!inAudience(b, me)) return StubServer.fail(-1, "This message is not addressed to you");
                JsonObject detail = new JsonObject();
                detail.add("newsRid", b.get("bmRid"));
                detail.add("newsBody", b.get("message"));
                detail.add("publishedDate", b.get("createdDatetime"));
                detail.add("mediaList", b.get("media"));
                return StubServer.ok(detail);
            }
            return StubServer.fail(-1, "Broadcast not found");
        });
        server.route("api/getLatestNotifications", r -> {
            int me = r.employee().get("empRid").getAsInt();
            String since = r.param("dateTime") == null ? "" : r.param("dateTime");
            JsonArray list = new JsonArray();
            for (JsonObject n : notifications) {
                if (n.get("empRid").getAsInt() == me && n.get("addedAt").getAsString().compareTo(since) > 0) {
                    JsonObject copy = n.deepCopy();
                    copy.remove("addedAt");
                    copy.addProperty("isRead", 0);
                    list.add(copy);
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("fetchDateTime", stamp());
            data.add("notificationList", list);
            return StubServer.ok(data);
        });
    }

    /** A time stamp later than every one given before (the fetch cursor's unit). */
    private synchronized String stamp() {
        String now = LocalDateTime.now().format(STAMP);
        if (now.compareTo(lastStamp) <= 0) {
            now = LocalDateTime.parse(lastStamp, STAMP).plusNanos(1000000).format(STAMP);
        }
        lastStamp = now;
        return now;
    }

    /** Whether the employee's district, business unit and department are among the audience's (an empty list = all). */
    private static boolean inAudience(JsonObject b, JsonObject emp) {
        return among(b.getAsJsonArray("disList"), emp.get("disRid").getAsInt())
                && among(b.getAsJsonArray("buList"), emp.get("buRid").getAsInt())
                && among(b.getAsJsonArray("depList"), emp.get("depRid").getAsInt());
    }

    private static boolean among(JsonArray list, int rid) {
        if (list == null || list.size() == 0) return true;
        for (JsonElement e : list) {
            if (e.getAsInt() == rid) return true;
        }
        return false;
    }

    private static String csv(JsonArray list) {
        if (list == null || list.size() == 0) return "0";
        StringBuilder sb = new StringBuilder();
        for (JsonElement e : list) sb.append(sb.length() == 0 ? "" : ",").append(e.getAsInt());
        return sb.toString();
    }

    /**
     * The admin sends a broadcast (media: [{"mediaType","mediaPath","fileType","fileSize"}] or null) to
     * the given districts, business units and departments (empty = all); every device hears of it
     * through the topic and checks the audience itself. Returns the new broadcast's bmRid.
     */
    public synchronized int addBroadcast(String message, JsonArray media, JsonArray disList, JsonArray buList, JsonArray depList) {
        int rid = 1;
        for (JsonObject b : broadcasts) rid = Math.max(rid, b.get("bmRid").getAsInt() + 1);
        JsonObject b = new JsonObject();
        b.addProperty("bmRid", rid);
        b.addProperty("message", message);
        b.addProperty("createdDatetime", LocalDateTime.now().format(STAMP));
        b.addProperty("mediaLocations", media == null ? null : "broadcast-" + rid);
        b.add("media", media == null ? new JsonArray() : media);
        b.add("disList", disList);
        b.add("buList", buList);
        b.add("depList", depList);
        b.addProperty("addedAt", stamp());
        broadcasts.add(b);

        JsonObject data = new JsonObject();
        data.addProperty("nt", String.valueOf(BROADCAST_ADDED));
        data.addProperty("context_rid", String.valueOf(rid));
        data.addProperty("raw_data", message);
        data.addProperty("dis_list", csv(disList));
        data.addProperty("bu_list", csv(buList));
        data.addProperty("dep_list", csv(depList));
        server.module(FcmApi.class).deliver(TOPIC, data);
        return rid;
    }

    /**
     * Something happened that concerns one employee (contextType as in the app's Notification, e.g. 3
     * a reply to his news comment by the participator); it goes to his inbox and, where his device
     * registered a token, as a push. Returns the new notRid.
     */
    public synchronized int addNotification(int empRid, int contextType, int contextRid, String rawText, JsonObject participator) {
        int rid = 1;
        for (JsonObject n : notifications) rid = Math.max(rid, n.get("notRid").getAsInt() + 1);
        JsonObject n = new JsonObject();
        n.addProperty("notRid", rid);
        n.addProperty("empRid", empRid);
        n.addProperty("rawText", rawText);
        n.addProperty("imagePath", "");
        n.addProperty("contextType", contextType);
        n.addProperty("contextRid", contextRid);
        n.addProperty("participatorEmpRid", participator == null ? 0 : participator.get("empRid").getAsInt());
        n.addProperty("participatorName", participator == null ? null : AuthApi.str(participator, "empName"));
        n.addProperty("datetime", LocalDateTime.now().format(NOTIFICATION_TIME));
        n.addProperty("userDisplayName", participator == null ? "Admin" : AuthApi.str(participator, "empName"));
        n.addProperty("adminAnonymous", false);
        n.addProperty("addedAt", stamp());
        notifications.add(n);

        JsonObject emp = server.module(AuthApi.class).byRid(empRid);
        String token = emp == null ? null : AuthApi.str(emp, "firebaseId");
        if (token != null) {
            JsonObject data = new JsonObject();
            data.addProperty("nt", String.valueOf(contextType));
            data.addProperty("context_rid", String.valueOf(contextRid));
            data.addProperty("raw_data", rawText);
            server.module(FcmApi.class).deliver(token, data);
        }
        return rid;
    }
}
