// Stand-in backend for local runs and tests: the v1 (APIClientImpl) and v2 (APIClient2Impl) API routes,
// answering from Store with the JSON field names the client models parse.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubserver.Store.str;

final class Api {
    private static final String CENTER = "/v1/centers/([^/]+)";

    private final StubServer server;
    private final Store store;

    Api(StubServer server) { this.server = server; this.store = server.store; }

    void register() {
        server.route("POST", "/v2/login", this::loginV2);
        server.route("GET", "/v2/accounts/me", this::accountInfoV2);
        server.route("PUT", "/v2/centers/([^/]+)/heartbeat", this::heartbeat);
        server.route("GET", "/v2/centers/([^/]+)/users/([^/]+)/presence/cameras", this::presence);

        server.route("POST", "/v1/oauth2/access_token", this::loginV1);
        server.route("POST", "/v1/usernames/reminder", this::forgotUsername);
        server.route("POST", "/v1/passwords/reminder", this::forgotPassword);
        server.route("GET", "/v1/accounts/me", this::account);
        server.route("GET", "/v1/roles", this::roles);
        server.route("GET", "/v1/users/me", r -> Reply.ok(store.userJson(server.authUser(r))));
        server.route("GET", CENTER + "/media", r -> Reply.ok(store.mediaSourcesJson(myCenter(r), server.baseUrl())));
        server.route("GET", CENTER + "/cameras/public", this::publicCameras);
        server.route("GET", CENTER + "/accounts/me/cameras", this::myCameras);
        server.route("GET", CENTER + "/schedule", r -> Reply.ok(scheduleJson(str(server.anyCenter(r, r.param(1)), "id"), null)));
        server.route("GET", CENTER + "/accounts/me/schedule", this::mySchedule);
        server.route("GET", CENTER + "/accounts/me/options", r -> Reply.ok(store.optionsJson(myCenter(r), false)));
        server.route("GET", CENTER + "/options/public", r -> Reply.ok(store.optionsJson(server.anyCenter(r, r.param(1)), true)));
    }

    private JsonObject myCenter(Req r) { return server.userCenter(r, server.authUser(r), r.param(1)); }

    private static JsonObject jsonBody(Req r) throws Exception {
        try {
            JsonElement e = JsonParser.parseString(r.body());
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (RuntimeException ignored) {
            // falls through to the 400 below
        }
        throw StubServer.fail(r, 400, "invalid_request", "The request body must be a JSON object.");
    }

    // ---- v2 ------------------------------------------------------------------------------------

    /** LoginRequest {email, password, device, deviceType}; "email" may hold the username. */
    private Reply loginV2(Req r) throws Exception {
        JsonObject body = jsonBody(r);
        JsonObject user = store.checkLogin(str(body, "email"), str(body, "password"));
        if (user == null) throw StubServer.fail(r, 401, "invalid_grant", "The email/username or password is incorrect.");
        JsonArray centers = new JsonArray();
        for (JsonObject c : store.centersOf(user)) centers.add(store.centerInfoJson(c));
        JsonObject o = new JsonObject();
        o.addProperty("accessToken", store.issueToken(user));
        o.addProperty("isAdmin", store.isAdmin(user));
        o.add("user", store.userJson(user));
        o.add("centerInfos", centers);
        return Reply.ok(o);
    }

    /** AccountInfo {accountId, isAdmin}. */
    private Reply accountInfoV2(Req r) {
        JsonObject user = server.authUser(r);
        JsonObject o = new JsonObject();
        o.addProperty("accountId", str(user, "accountId"));
        o.addProperty("isAdmin", store.isAdmin(user));
        return Reply.ok(o);
    }

    /** Heartbeat {mediaVersion, fingerprint}; the client sends no token. Kept per center, answered with an empty 200. */
    private Reply heartbeat(Req r) throws Exception {
        server.anyCenter(r, r.param(1));
        JsonObject body = jsonBody(r);
        JsonObject beat = new JsonObject();
        beat.addProperty("mediaVersion", str(body, "mediaVersion"));
        beat.addProperty("fingerprint", str(body, "fingerprint"));
        beat.addProperty("receivedAt", System.currentTimeMillis());
        store.heartbeats.put(r.param(1), beat);
        return Reply.empty();
    }

    /** String[] of camera ids whose rooms the user's account is scheduled in at ?time= (local, e.g. 2024-01-01T10:00:00), else now. */
    private Reply presence(Req r) {
        JsonObject caller = server.authUser(r);
        String centerId = r.param(1);
        server.userCenter(r, caller, centerId);
        JsonObject target = store.user(r.param(2));
        if (target == null || !store.hasCenter(target, centerId)) throw StubServer.fail(r, 404, "not_found", "User not found at this center.");
        if (!str(target, "id").equals(str(caller, "id")) && !store.isAdmin(caller)) throw StubServer.fail(r, 403, "forbidden", "You may only ask about your own presence.");
        String time = r.query().get("time");
        LocalDateTime at;
        try {
            at = time == null || time.isEmpty() ? LocalDateTime.now() : LocalDateTime.parse(time);
        } catch (DateTimeParseException e) {
            throw StubServer.fail(r, 400, "invalid_request", "The time must look like 2024-01-01T10:00:00.");
        }
        JsonArray ids = new JsonArray();
        for (JsonObject c : store.presentCameras(target, centerId, at)) ids.add(str(c, "id"));
        return Reply.ok(ids);
    }

    // ---- v1 ------------------------------------------------------------------------------------

    /** Form body (grant_type=password, username, password, client_id, ...) -> Login {access_token} or {error, error_message}. */
    private Reply loginV1(Req r) throws Exception {
        Map<String, String> form = r.form();
        if (!"password".equals(form.get("grant_type"))) {
            throw StubServer.fail(r, 400, "unsupported_grant_type", "Only the password grant is supported.");
        }
        JsonObject user = store.checkLogin(form.get("username"), form.get("password"));
        if (user == null) throw StubServer.fail(r, 401, "invalid_grant", "The username or password is incorrect.");
        JsonObject o = new JsonObject();
        o.addProperty("access_token", store.issueToken(user));
        return Reply.ok(o);
    }

    /** ForgotResponse: {message} when a user matches, else {error, error_message}; both with 200, as the app reads them. */
    private Reply forgotUsername(Req r) throws Exception {
        return forgot(r.form().get("email"), "email", "email address", "Your username has been sent to ");
    }

    private Reply forgotPassword(Req r) throws Exception {
        return forgot(r.form().get("username"), "username", "username", "A password reset email has been sent to ");
    }

    private Reply forgot(String given, String field, String label, String sent) {
        String value = given == null ? "" : given.trim();
        JsonObject o = new JsonObject();
        for (JsonObject u : store.users()) {
            if (!value.isEmpty() && value.equalsIgnoreCase(str(u, field))) {
                o.addProperty("message", sent + mask(str(u, "email")) + ".");
                return Reply.ok(o);
            }
        }
        o.addProperty("error", value.isEmpty() ? "invalid_request" : "not_found");
        o.addProperty("error_message", value.isEmpty() ? "Please enter your " + label + "." : "No account was found for that " + label + ".");
        return Reply.ok(o);
    }

    private static String mask(String email) {
        int at = email.indexOf('@');
        return at <= 1 ? email : email.charAt(0) + "***" + email.substring(at);
    }

    /** Account {id, name, status, reason}; with ?expand=users,kids,centers it becomes a FullAccount. */
    private Reply account(Req r) {
        JsonObject user = server.authUser(r);
        JsonObject acc = store.accountOf(user);
        JsonObject o = store.accountJson(acc);
        String expand = r.query().get("expand");
        List<String> parts = expand == null ? List.of() : Arrays.asList(expand.split(","));
        if (parts.contains("centers")) {
            JsonArray a = new JsonArray();
            for (JsonObject c : store.centersOf(user)) a.add(store.centerJson(c));
            o.add("centers", a);
        }
        if (parts.contains("users")) {
            JsonArray a = new JsonArray();
            for (JsonObject u : store.users()) if (str(acc, "id").equals(str(u, "accountId"))) a.add(store.userJson(u));
            o.add("users", a);
        }
        if (parts.contains("kids")) {
            JsonArray a = new JsonArray();
            for (JsonElement k : acc.getAsJsonArray("kids")) {
                JsonObject kid = new JsonObject();
                kid.add("checkedIn", k.getAsJsonObject().get("checkedIn"));
                a.add(kid);
            }
            o.add("kids", a);
        }
        return Reply.ok(o);
    }

    /** Role[] {name, accountOnly} held by the caller. */
    private Reply roles(Req r) {
        Set<String> mine = Store.strings(server.authUser(r), "roles");
        JsonArray a = new JsonArray();
        for (JsonObject role : store.roles()) if (mine.contains(str(role, "name"))) a.add(role);
        return Reply.ok(a);
    }

    private Reply publicCameras(Req r) {
        JsonObject center = server.anyCenter(r, r.param(1));
        JsonArray a = new JsonArray();
        for (JsonObject c : store.cameras(str(center, "id"))) if (Store.bool(c, "public")) a.add(store.cameraJson(c));
        return Reply.ok(a);
    }

    private Reply myCameras(Req r) {
        JsonObject user = server.authUser(r);
        JsonObject center = server.userCenter(r, user, r.param(1));
        JsonArray a = new JsonArray();
        for (JsonObject c : store.accountCameras(user, str(center, "id"))) a.add(store.cameraJson(c));
        return Reply.ok(a);
    }

    private Reply mySchedule(Req r) {
        JsonObject user = server.authUser(r);
        JsonObject center = server.userCenter(r, user, r.param(1));
        return Reply.ok(scheduleJson(str(center, "id"), str(user, "accountId")));
    }

    private JsonArray scheduleJson(String centerId, String accountId) {
        JsonArray a = new JsonArray();
        for (JsonObject s : store.schedule(centerId, accountId)) a.add(store.scheduleJson(s));
        return a;
    }
}
