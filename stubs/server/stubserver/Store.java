// Stand-in backend for local runs and tests: the seed data loaded from data.json plus the in-memory state
// (issued tokens, heartbeats per center, camera actions done, viewing time used), and the JSON shapes the
// client models parse.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class Store {
    /** Gaps between viewing requests longer than this do not count as viewing time. */
    static final long VIEW_GAP_MILLIS = 30_000;

    private static final String[] USER_FIELDS = {"id", "accountId", "status", "statusMessage", "email", "username", "firstName", "lastName"};
    private static final String[] ACCOUNT_FIELDS = {"id", "name", "status", "reason"};
    private static final String[] CENTER_FIELDS = {"id", "name", "status", "isDisabled", "statusMessage", "centerStatusMessage",
            "requestedAt", "approveAt", "approvedAt", "disableMessage"};
    private static final String[] SCHEDULE_FIELDS = {"day", "start", "end", "room_id", "account_id"};

    private final JsonObject data;
    private final SecureRandom random = new SecureRandom();
    final Map<String, String> tokens = new ConcurrentHashMap<>();          // token -> user id
    final Map<String, JsonObject> heartbeats = new ConcurrentHashMap<>();  // center id -> last heartbeat
    final Set<String> actionsDone = ConcurrentHashMap.newKeySet();         // "userId|cameraId"
    private final Map<String, long[]> viewing = new ConcurrentHashMap<>(); // "userId|centerId|date" -> {used ms, last seen ms}

    private Store(JsonObject data) { this.data = data; }

    static Store load(Path file) throws IOException {
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return new Store(JsonParser.parseReader(r).getAsJsonObject());
        }
    }

    // ---- lookups -------------------------------------------------------------------------------

    private List<JsonObject> list(String key) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(key)) out.add(e.getAsJsonObject());
        return out;
    }

    private JsonObject byId(String key, String id) {
        for (JsonObject o : list(key)) if (str(o, "id").equals(id)) return o;
        return null;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    static Set<String> strings(JsonObject o, String key) {
        Set<String> out = new LinkedHashSet<>();
        JsonElement e = o.get(key);
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) out.add(x.getAsString());
        return out;
    }

    JsonObject user(String id) { return byId("users", id); }

    JsonObject account(String id) { return byId("accounts", id); }

    JsonObject center(String id) { return byId("centers", id); }

    List<JsonObject> users() { return list("users"); }

    List<JsonObject> roles() { return list("roles"); }

    /** Matches a login name against username or (case-insensitively) email, then checks the password. */
    JsonObject checkLogin(String login, String password) {
        if (login == null || password == null) return null;
        for (JsonObject u : users()) {
            boolean named = login.equals(str(u, "username")) || login.equalsIgnoreCase(str(u, "email"));
            if (named && password.equals(str(u, "password"))) return u;
        }
        return null;
    }

    boolean isAdmin(JsonObject user) { return bool(user, "isAdmin"); }

    JsonObject accountOf(JsonObject user) { return account(str(user, "accountId")); }

    boolean hasCenter(JsonObject user, String centerId) {
        JsonObject acc = accountOf(user);
        return acc != null && center(centerId) != null && strings(acc, "centers").contains(centerId);
    }

    /** The user's centers in the order their account lists them. */
    List<JsonObject> centersOf(JsonObject user) {
        List<JsonObject> out = new ArrayList<>();
        JsonObject acc = accountOf(user);
        if (acc != null) for (String id : strings(acc, "centers")) if (center(id) != null) out.add(center(id));
        return out;
    }

    List<JsonObject> cameras(String centerId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : list("cameras")) if (centerId.equals(str(c, "centerId"))) out.add(c);
        return out;
    }

    JsonObject camera(String centerId, String cameraId) {
        for (JsonObject c : cameras(centerId)) if (str(c, "id").equals(cameraId)) return c;
        return null;
    }

    List<JsonObject> schedule(String centerId, String accountId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s : list("schedules")) {
            if (centerId.equals(str(s, "centerId")) && (accountId == null || accountId.equals(str(s, "account_id")))) out.add(s);
        }
        return out;
    }

    /** Cameras an account may view at a center: all for admins, else those in rooms its schedule uses. */
    List<JsonObject> accountCameras(JsonObject user, String centerId) {
        if (isAdmin(user)) return cameras(centerId);
        Set<String> rooms = new HashSet<>();
        for (JsonObject s : schedule(centerId, str(user, "accountId"))) rooms.add(str(s, "room_id"));
        return camerasInRooms(centerId, rooms);
    }

    /** Cameras whose rooms the user's account is scheduled in at the given local time. */
    List<JsonObject> presentCameras(JsonObject user, String centerId, LocalDateTime now) {
        int day = now.getDayOfWeek().getValue() % 7; // 0 = Sunday
        String hhmm = String.format("%02d:%02d", now.getHour(), now.getMinute());
        Set<String> rooms = new HashSet<>();
        for (JsonObject s : schedule(centerId, str(user, "accountId"))) {
            if (s.get("day").getAsInt() == day && str(s, "start").compareTo(hhmm) <= 0 && hhmm.compareTo(str(s, "end")) < 0) {
                rooms.add(str(s, "room_id"));
            }
        }
        return camerasInRooms(centerId, rooms);
    }

    private List<JsonObject> camerasInRooms(String centerId, Set<String> rooms) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : cameras(centerId)) {
            for (String room : strings(c, "rooms")) if (rooms.contains(room)) { out.add(c); break; }
        }
        return out;
    }

    /** Option value for a center: its own override, else the default. */
    String option(JsonObject center, String key) {
        JsonObject own = center.getAsJsonObject("options");
        if (own != null && own.has(key)) return str(own, key);
        return str(data.getAsJsonObject("defaultOptions"), key);
    }

    // ---- state ---------------------------------------------------------------------------------

    String issueToken(JsonObject user) {
        byte[] b = new byte[24];
        random.nextBytes(b);
        String token = HexFormat.of().formatHex(b);
        tokens.put(token, str(user, "id"));
        return token;
    }

    JsonObject userForToken(String token) {
        String id = tokens.get(token);
        return id == null ? null : user(id);
    }

    /** Counts viewing time for a user at a center and returns the milliseconds used today. */
    synchronized long recordViewing(JsonObject user, String centerId, long nowMillis) {
        long[] v = viewing.computeIfAbsent(str(user, "id") + "|" + centerId + "|" + LocalDate.now(), k -> new long[]{0, nowMillis});
        long gap = nowMillis - v[1];
        if (gap > 0 && gap <= VIEW_GAP_MILLIS) v[0] += gap;
        v[1] = Math.max(v[1], nowMillis);
        return v[0];
    }

    // ---- JSON shapes the client parses ---------------------------------------------------------

    private static JsonObject pick(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) if (src.has(k)) o.add(k, src.get(k));
        return o;
    }

    JsonObject userJson(JsonObject u) { return pick(u, USER_FIELDS); }

    JsonObject accountJson(JsonObject acc) { return pick(acc, ACCOUNT_FIELDS); }

    JsonObject centerJson(JsonObject c) { return pick(c, CENTER_FIELDS); }

    JsonObject scheduleJson(JsonObject s) { return pick(s, SCHEDULE_FIELDS); }

    /** v1 Camera: {id, name, rooms}. */
    JsonObject cameraJson(JsonObject c) { return pick(c, "id", "name", "rooms"); }

    /** v2 CenterInfo: {id, name, errorInfo}. */
    JsonObject centerInfoJson(JsonObject c) { return pick(c, "id", "name", "errorInfo"); }

    /** Options as {"key": {"value": "..."}}; publicOnly keeps just the keys listed in publicOptions. */
    JsonObject optionsJson(JsonObject center, boolean publicOnly) {
        Set<String> allowed = strings(data, "publicOptions");
        JsonObject o = new JsonObject();
        for (String key : data.getAsJsonObject("defaultOptions").keySet()) {
            if (publicOnly && !allowed.contains(key)) continue;
            JsonObject v = new JsonObject();
            v.addProperty("value", option(center, key));
            o.add(key, v);
        }
        return o;
    }

    /** A center's MediaSource[]: each data entry is a URL prefix; paths are served by this server. */
    JsonArray mediaSourcesJson(JsonObject center, String baseUrl) {
        JsonArray out = new JsonArray();
        for (JsonElement prefix : center.getAsJsonArray("mediaSources")) {
            String base = prefix.getAsString().startsWith("http") ? prefix.getAsString() : baseUrl + prefix.getAsString();
            JsonObject s = new JsonObject();
            for (String k : new String[]{"cameras", "history", "clips", "reports", "metadata"}) s.addProperty(k, base + "/" + k);
            out.add(s);
        }
        return out;
    }
}
