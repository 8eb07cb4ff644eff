// Part of the replacement of the app's server (stubs/): what the home screen asks for on entry (app
// releases, configuration, push token), the happiness meter with its issue tracker and data-use consent.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HomeApi implements StubServer.Module {

    static final int HAPPY = 1, NEUTRAL = 2, SAD = 3;
    /** Sad answers in a row after which an issue is opened for HR to follow up. */
    static final int SAD_ANSWERS_FOR_ISSUE = 3;

    /** Android releases, newest first. */
    public final JsonArray releases = new JsonArray();
    /** Abusive words, feature flags ({"key","value"}) and whether the configuration can be served. */
    public final JsonObject configuration = new JsonObject();
    private final Set<String> consented = new HashSet<>();
    /** Review tracker per employee id: srtRid, reviewDate, sadCount, reviewType, firstReviewDate. */
    private final Map<String, JsonObject> trackers = new HashMap<>();
    /** Every answer given, oldest first: empId, reviewType, comments, date. */
    public final List<JsonObject> reviews = new ArrayList<>();
    /** Issues opened by sad answers: srtRid, empId, status (OPEN, RESOLVED, NOT_RESOLVED). */
    public final List<JsonObject> issues = new ArrayList<>();
    private AuthApi auth;

    @Override
    public void register(StubServer server) {
        auth = server.module(AuthApi.class);
        JsonObject seed = server.seed("home").getAsJsonObject();
        releases.addAll(seed.getAsJsonArray("releases"));
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("configuration").entrySet()) {
            configuration.add(e.getKey(), e.getValue().deepCopy());
        }
        for (JsonElement e : seed.getAsJsonArray("consented")) consented.add(e.getAsString());

        server.route("api/checkForAndroidUpdates", r -> {
            r.employee();
            return StubServer.ok(releases);
        });
        server.route("api/loadConfigurations", r -> {
            r.employee();
            if (!configuration.get("available").getAsBoolean())
                return StubServer.fail(-1, "The configuration can't be loaded right now, please try later");
            JsonObject data = new JsonObject();
            data.add("abusiveWordList", configuration.get("abusiveWordList"));
            data.add("serverConfigList", configuration.get("serverConfigList"));
            return StubServer.ok(data);
        });
        server.route("api/updateFirebaseId", r -> {
            JsonObject me = r.employee();
            String id = r.param("firebaseId");
            if (id == null || id.trim().isEmpty()) return StubServer.fail(-1, "Firebase id is missing");
            me.addProperty("firebaseId", id.trim());
            return StubServer.ok("Firebase id updated", null);
        });
        server.route("api/hasConsented", r -> {
            JsonObject me = r.employee();
            boolean given = consented.contains(AuthApi.str(me, "empId"));
            return StubServer.ok(given ? "Consent given" : "Consent required", given);
        });
        server.route("api/setConsent", r -> {
            JsonObject me = r.employee();
            consented.add(AuthApi.str(me, "empId"));
            return StubServer.ok("Thank you for your consent", true);
        });
        // The callers send the answer (1 happy, 2 neutral, 3 sad) as reviewId and the feedback text as reviewType.
        server.route("api/updateReview", r -> {
            JsonObject me = r.employee();
            int answer = r.intParam("reviewId", 0);
            if (answer < HAPPY || answer > SAD) return StubServer.fail(-1, "Unknown answer " + answer);
            String today = LocalDate.now().toString();
            JsonObject review = new JsonObject();
            review.addProperty("empId", AuthApi.str(me, "empId"));
            review.addProperty("reviewType", answer);
            review.addProperty("comments", r.param("reviewType") == null ? "" : r.param("reviewType"));
            review.addProperty("date", today);
            reviews.add(review);

            JsonObject t = tracker(AuthApi.str(me, "empId"));
            t.addProperty("reviewDate", today);
            t.addProperty("reviewType", answer);
            if (answer == SAD) {
                int sad = t.get("sadCount").getAsInt() + 1;
                t.addProperty("sadCount", sad);
                if (sad == 1) t.addProperty("firstReviewDate", today);
                if (sad >= SAD_ANSWERS_FOR_ISSUE && t.get("srtRid").getAsInt() == 0) {
                    JsonObject issue = new JsonObject();
                    issue.addProperty("srtRid", issues.size() + 1);
                    issue.addProperty("empId", AuthApi.str(me, "empId"));
                    issue.addProperty("status", "OPEN");
                    issues.add(issue);
                    t.addProperty("srtRid", issues.size());
                }
            } else if (t.get("srtRid").getAsInt() == 0) {
                // A good answer ends a sad streak that has not become an issue.
                t.addProperty("sadCount", 0);
                t.add("firstReviewDate", null);
            }
            return StubServer.ok(t);
        });
        // The caller sends the answer to "issue resolved?" (1 yes, 0 no) as reviewId.
        server.route("api/updateIssueStatus", r -> {
            JsonObject me = r.employee();
            JsonObject t = tracker(AuthApi.str(me, "empId"));
            int srtRid = t.get("srtRid").getAsInt();
            if (srtRid == 0) return StubServer.fail(-1, "There is no open issue");
            boolean resolved = r.intParam("reviewId", 0) == 1;
            issues.get(srtRid - 1).addProperty("status", resolved ? "RESOLVED" : "NOT_RESOLVED");
            String today = LocalDate.now().toString();
            t.addProperty("reviewDate", today);
            if (resolved) {
                t.addProperty("srtRid", 0);
                t.addProperty("sadCount", 0);
                t.add("firstReviewDate", null);
            } else {
                // Asked again after the same number of days.
                t.addProperty("firstReviewDate", today);
            }
            return StubServer.ok(resolved ? "Glad it was resolved" : "We will look into it again", null);
        });
    }

    /** The live review tracker of an employee (a fresh one if he never answered). */
    public synchronized JsonObject tracker(String empId) {
        JsonObject t = trackers.get(empId);
        if (t == null) {
            t = new JsonObject();
            t.addProperty("srtRid", 0);
            t.add("reviewDate", null);
            t.addProperty("sadCount", 0);
            t.addProperty("reviewType", 0);
            t.add("firstReviewDate", null);
            trackers.put(empId, t);
        }
        return t;
    }

    public synchronized boolean hasConsented(String empId) {
        return consented.contains(empId);
    }

    /** The push token the employee's device registered, or null. */
    public String firebaseId(String empId) {
        JsonObject e = auth.find(empId);
        return e == null ? null : AuthApi.str(e, "firebaseId");
    }
}
