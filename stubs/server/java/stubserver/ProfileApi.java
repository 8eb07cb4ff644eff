// Part of the replacement of the app's server (stubs/): employee profiles (picture, bio, mobile), the people
// mapped to an employee, the staff directory search and the admin's anonymous-post switch.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ProfileApi implements StubServer.Module {

    @Override
    public void register(StubServer server) {
        AuthApi auth = server.module(AuthApi.class);
        server.route("api/getProfile", r -> {
            r.employee();
            JsonObject e = auth.byRid(r.intParam("userId", -1));
            return e == null ? StubServer.fail(-1, "Employee not found") : StubServer.ok(AuthApi.view(e));
        });
        server.route("api/getProfileByEmpId", r -> {
            r.employee();
            JsonObject e = auth.find(r.param("code"));
            if (e == null) return StubServer.fail(-1, "Employee not found");
            // An account no longer active is answered without its profile (the app then says so).
            if (e.get("status").getAsInt() == AuthApi.INACTIVE) return StubServer.ok("Account no longer active", null);
            return StubServer.ok(AuthApi.view(e));
        });
        server.route("api/updateProfileImage", r -> {
            JsonObject me = r.employee();
            Request.Part image = null;
            for (Request.Part p : r.parts()) {
                if ("profileImage".equals(p.name)) image = p;
            }
            if (image == null || image.bytes.length == 0) return StubServer.fail(-1, "No image received");
            long now = System.currentTimeMillis();
            String path = "profile/" + AuthApi.str(me, "empId") + "_" + now + extension(image.fileName);
            server.putFile("saada/app/" + path, image.bytes);
            me.addProperty("profilePic", path);
            me.addProperty("picUpdatedOn", now);
            return StubServer.ok("Profile picture updated", AuthApi.view(me));
        });
        server.route("api/updateBioDescription", r -> {
            JsonObject me = r.employee();
            String bio = r.param("bio");
            me.addProperty("bioData", bio == null ? "" : bio);
            return StubServer.ok("Bio updated", null);
        });
        server.route("api/updateMobileNo", r -> {
            JsonObject me = r.employee();
            String mobile = r.param("mobileNo");
            if (mobile == null || mobile.trim().isEmpty()) return StubServer.fail(-1, "Enter a mobile number");
            me.addProperty("mobileNo", mobile.trim());
            return StubServer.ok("Mobile number updated", null);
        });
        // staffFunction carries the employee's record id (the caller passes empRid).
        server.route("api/getMappedEmployees", r -> {
            r.employee();
            JsonObject e = auth.byRid(r.intParam("staffFunction", -1));
            return e == null ? StubServer.fail(-1, "Employee not found") : StubServer.ok(mapped(auth, e));
        });
        server.route("api/searchEmployees", r -> {
            r.employee();
            return StubServer.ok(search(auth, r.param("search"), null, null));
        });
        server.route("api/searchEmployeesSameLevel", r -> {
            JsonObject me = r.employee();
            return StubServer.ok(search(auth, r.param("search"), r.intParam("grade", me.get("grade").getAsInt()), me));
        });
        server.route("api/getAdminPost", r -> {
            JsonObject me = r.employee();
            // The app reads this bare reply by its HTTP status alone and hides the switch on an error.
            if (!"ADMIN".equals(AuthApi.str(me, "systemRole"))) return StubServer.httpError(403, "Not an admin");
            JsonObject data = new JsonObject();
            data.addProperty("adminAnonymous", me.has("adminAnonymous") && me.get("adminAnonymous").getAsBoolean());
            return StubServer.ok(data);
        });
        server.route("api/updateAdminPost", r -> {
            JsonObject me = r.employee();
            if (!"ADMIN".equals(AuthApi.str(me, "systemRole"))) return StubServer.fail(-1, "Not an admin");
            me.addProperty("adminAnonymous", Boolean.parseBoolean(r.param("bio")));
            return StubServer.ok("Updated", null);
        });
    }

    /**
     * Who an employee manages (those whose directManagerId is his employee id), whom he reports to (his
     * directManagerId) and his colleagues (the rest of his department); active employees only.
     */
    static JsonObject mapped(AuthApi auth, JsonObject emp) {
        JsonArray manages = new JsonArray(), reporting = new JsonArray(), colleagues = new JsonArray();
        String id = AuthApi.str(emp, "empId");
        String manager = AuthApi.str(emp, "directManagerId");
        for (JsonObject e : auth.employees) {
            if (e == emp || e.get("status").getAsInt() == AuthApi.INACTIVE) continue;
            if (id.equals(AuthApi.str(e, "directManagerId"))) manages.add(AuthApi.view(e));
            else if (AuthApi.str(e, "empId").equals(manager)) reporting.add(AuthApi.view(e));
            else if (e.get("depRid").getAsInt() == emp.get("depRid").getAsInt()) colleagues.add(AuthApi.view(e));
        }
        JsonObject o = new JsonObject();
        o.add("managesList", manages);
        o.add("reportingList", reporting);
        o.add("colleaguesList", colleagues);
        return o;
    }

    private static String extension(String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        return dot < 0 ? ".jpg" : fileName.substring(dot).toLowerCase(Locale.ROOT);
    }

    /** Active employees whose name, id or email holds the text; of one grade, and without one employee, where given. */
    static List<JsonObject> search(AuthApi auth, String text, Integer grade, JsonObject except) {
        List<JsonObject> found = new ArrayList<>();
        String key = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
        for (JsonObject e : auth.employees) {
            if (e.get("status").getAsInt() == AuthApi.INACTIVE || e == except) continue;
            if (grade != null && e.get("grade").getAsInt() != grade) continue;
            String hay = (AuthApi.str(e, "empName") + " " + AuthApi.str(e, "empId") + " " + AuthApi.str(e, "email")).toLowerCase(Locale.ROOT);
            if (!key.isEmpty() && hay.contains(key)) found.add(AuthApi.view(e));
        }
        return found;
    }
}
