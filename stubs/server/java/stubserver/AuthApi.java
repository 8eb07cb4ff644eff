// Part of the replacement of the app's server (stubs/): employees, sign-in, activation, password reset
// with an OTP (the SMS it stands for is printed to the server's log) and the session tokens.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AuthApi implements StubServer.Module {

    /** Employee status: 0 inactive, 1 active but not yet registered, 2 registered. */
    static final int INACTIVE = 0, NOT_REGISTERED = 1, REGISTERED = 2;
    /** Fields that stay on the server. */
    private static final String[] PRIVATE = {"password", "otp"};

    final List<JsonObject> employees = new ArrayList<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    @Override
    public void register(StubServer server) {
        for (JsonElement e : server.seed("employees").getAsJsonArray()) employees.add(e.getAsJsonObject());

        server.route("api/firstLogin", r -> {
            String[] cred = decode(r.param("username"));
            JsonObject emp = cred == null ? null : find(cred[0]);
            if (emp == null) return StubServer.fail(-1, "No employee with this id or email");
            if (emp.get("status").getAsInt() == INACTIVE) return StubServer.fail(-1, "Your account is not active!");
            if (emp.get("status").getAsInt() != REGISTERED || !cred[1].equals(str(emp, "password"))) {
                JsonObject o = new JsonObject();
                o.addProperty("status", 401);
                o.addProperty("description", "Invalid credentials");
                return StubServer.json(401, o);
            }
            String token = UUID.randomUUID().toString();
            tokens.put(token, emp.get("empRid").getAsInt());
            return StubServer.ok(view(emp)).header("x-auth-token", token);
        });
        server.route("api/preLogin", r -> {
            JsonObject emp = find(r.param("username"));
            return emp == null ? StubServer.fail(-1, "No employee with this id or email") : StubServer.ok(view(emp));
        });
        server.route("api/forgotPassword", r -> {
            JsonObject emp = find(r.param("username"));
            if (emp == null) return StubServer.fail(-1, "No employee with this id or email");
            String otp = String.format("%06d", random.nextInt(1000000));
            emp.addProperty("otp", otp);
            server.log("SMS to " + str(emp, "mobileNo") + ": OTP " + otp + " for " + str(emp, "empId"));
            return StubServer.ok("An OTP has been sent to your mobile number", null);
        });
        server.route("api/register", r -> {
            JsonObject body = r.json();
            JsonObject emp = find(str(body, "empId"));
            if (emp == null) return StubServer.fail(-1, "No employee with this id or email");
            if (emp.get("status").getAsInt() == INACTIVE) return StubServer.fail(-1, "Your account is not active!");
            boolean reset = body.has("verifyOTP") && body.get("verifyOTP").getAsInt() == 1;
            if (reset) {
                if (str(emp, "otp") == null || !str(emp, "otp").equals(str(body, "otp")))
                    return StubServer.fail(-1, "Invalid OTP");
                emp.remove("otp");
            } else if (emp.get("status").getAsInt() == REGISTERED) {
                return StubServer.fail(-1, "Account already activated");
            } else {
                emp.addProperty("mobileNo", str(body, "mobileNo"));
            }
            emp.addProperty("dob", str(body, "dob"));
            emp.addProperty("password", str(body, "password"));
            emp.addProperty("status", REGISTERED);
            return StubServer.ok(view(emp));
        });
    }

    /** The employee with this employee id or email, or null. */
    JsonObject find(String idOrEmail) {
        if (idOrEmail == null) return null;
        for (JsonObject e : employees) {
            if (idOrEmail.equalsIgnoreCase(str(e, "empId")) || idOrEmail.equalsIgnoreCase(str(e, "email"))) return e;
        }
        return null;
    }

    /** The stored record of an employee by id or email (for tests that check what the server kept), or null. */
    public JsonObject record(String idOrEmail) {
        return find(idOrEmail);
    }

    JsonObject byRid(int empRid) {
        for (JsonObject e : employees) {
            if (e.get("empRid").getAsInt() == empRid) return e;
        }
        return null;
    }

    /** The employee a session token names, or null. */
    JsonObject byToken(String token) {
        Integer rid = token == null ? null : tokens.get(token);
        return rid == null ? null : byRid(rid);
    }

    /** What the app is shown of an employee: all but the password and OTP. */
    static JsonObject view(JsonObject emp) {
        JsonObject v = emp.deepCopy();
        for (String f : PRIVATE) v.remove(f);
        return v;
    }

    /** "id:password" from the base64 credential the app sends, or null. */
    private static String[] decode(String base64) {
        if (base64 == null) return null;
        try {
            String s = new String(Base64.getDecoder().decode(base64.trim()), StandardCharsets.UTF_8);
            int colon = s.indexOf(':');
            return colon < 0 ? null : new String[]{s.substring(0, colon), s.substring(colon + 1)};
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    static String str(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
