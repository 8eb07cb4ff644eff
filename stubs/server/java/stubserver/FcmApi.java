// Replacement of FCM's send call (stubs/, not the real service), at /fcm/send: it takes the app's push
// messages, addressed to device tokens or a topic, and keeps them for delivery to the devices whose
// tokens the employees registered (a test plays the delivering part).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class FcmApi implements StubServer.Module {

    /** Messages taken, each {"to": token, "data": {...}, "notification": {...}}, oldest first. */
    private final List<JsonObject> sent = new ArrayList<>();

    @Override
    public void register(StubServer server) {
        AuthApi auth = server.module(AuthApi.class);
        server.route("fcm/send", r -> {
            if (r.header("Authorization") == null) return StubServer.httpError(401, "No key");
            JsonObject body = r.json();
            List<String> targets = new ArrayList<>();
            if (body.has("to") && !body.get("to").isJsonNull()) targets.add(body.get("to").getAsString());
            if (body.has("registration_ids") && body.get("registration_ids").isJsonArray()) {
                for (JsonElement t : body.getAsJsonArray("registration_ids")) targets.add(t.getAsString());
            }
            int success = 0;
            JsonArray results = new JsonArray();
            for (String to : targets) {
                JsonObject result = new JsonObject();
                if (to.startsWith("/topics/") || known(auth, to)) {
                    JsonObject message = new JsonObject();
                    message.addProperty("to", to);
                    message.add("data", body.get("data"));
                    message.add("notification", body.get("notification"));
                    sent.add(message);
                    result.addProperty("message_id", "m" + sent.size());
                    success++;
                } else {
                    result.addProperty("error", "NotRegistered");
                }
                results.add(result);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("success", success);
            reply.addProperty("failure", targets.size() - success);
            reply.add("results", results);
            return StubServer.json(200, reply);
        });
    }

    private static boolean known(AuthApi auth, String token) {
        for (JsonObject e : auth.employees) {
            if (token.equals(AuthApi.str(e, "firebaseId"))) return true;
        }
        return false;
    }

    /** A data message the app's server sends to a device token or a topic. */
    public synchronized void deliver(String to, JsonObject data) {
        JsonObject message = new JsonObject();
        message.addProperty("to", to);
        message.add("data", data);
        sent.add(message);
    }

    /** The messages taken for one device token, oldest first. */
    public synchronized List<JsonObject> sentTo(String token) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject m : sent) {
            if (token.equals(AuthApi.str(m, "to"))) mine.add(m);
        }
        return mine;
    }
}
