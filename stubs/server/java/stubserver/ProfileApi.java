// Part of the replacement of the app's server (stubs/): employee profiles, the staff directory search and
// the admin's anonymous-post switch.
package stubserver;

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
            if (!"ADMIN".equals(AuthApi.str(me, "systemRole"))) return StubServer.fail(-1, "Not an admin");
            JsonObject data = new JsonObject();
            data.addProperty("adminAnonymous", me.has("adminAnonymous") && me.get("adminAnonymous").getAsBoolean());
            return StubServer.ok(data);
        });
        server.route("api/updateAdminPost", r -> {
            JsonObject me = r.employee();
            if (!"ADMIN".equals(AuthApi.str(me, "systemRole"))) return StubServer.fail(-1, "Not an admin");
            me.addProperty("adminAnonymous", Boolean.parseBoolean(r.param("bio")));
            return StubServer.fail(0, "Updated");
        });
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
