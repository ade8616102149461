// Stand-in backend for local runs and tests: the media-server routes behind a center's MediaSource URLs
// (camera list, metadata with remaining viewing time, JPEG frames drawn per request, HLS playlist, camera
// actions). All need "Authorization: Bearer <token>" as MediaClientImpl sends it.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import static stubserver.Store.str;

final class Media {
    /** Remaining viewing time at or below this is flagged urgent. */
    static final long URGENT_MILLIS = 5 * 60_000;
    private static final String CAMERA = "/media/([^/]+)/cameras/([^/]+)";

    private final StubServer server;
    private final Store store;

    Media(StubServer server) { this.server = server; this.store = server.store; }

    void register() {
        server.route("GET", "/media/([^/]+)/cameras", this::cameras);
        server.route("GET", "/media/([^/]+)/metadata", this::metadata);
        server.route("GET", CAMERA + "/jpg", r -> jpeg(r, 640, 360, true));
        server.route("GET", CAMERA + "/thumbnail", r -> jpeg(r, 192, 108, false));
        server.route("GET", CAMERA + "/video.m3u8", this::video);
        server.route("PUT", CAMERA + "/action", this::action);
    }

    /** MediaResponse.Camera[]: media paths are absolute paths on this server; the client prefixes scheme://host:port. */
    private Reply cameras(Req r) {
        JsonObject user = server.authUser(r);
        JsonObject center = server.userCenter(r, user, r.param(1));
        String prefix = r.ex.getRequestURI().getPath();
        JsonArray out = new JsonArray();
        for (JsonObject c : store.accountCameras(user, str(center, "id"))) {
            String base = prefix + "/" + str(c, "id");
            JsonObject o = new JsonObject();
            o.addProperty("id", str(c, "id"));
            o.addProperty("name", str(c, "name"));
            o.addProperty("thumbnail", base + "/thumbnail");
            o.addProperty("video", base + "/video.m3u8");
            o.addProperty("jpg", base + "/jpg");
            o.add("message", c.get("message"));
            out.add(o);
        }
        return Reply.ok(out);
    }

    /**
     * MediaResponse.Metadata {cameraTime: {title, snippet, description, isUrgent}} telling the viewer's remaining
     * viewing time today from limit-view-duration (minutes); {} when the center has no limit.
     */
    private Reply metadata(Req r) {
        JsonObject user = server.authUser(r);
        JsonObject center = server.userCenter(r, user, r.param(1));
        long limitMinutes = Long.parseLong(store.option(center, "limit-view-duration"));
        JsonObject o = new JsonObject();
        if (limitMinutes <= 0) return Reply.ok(o);
        long used = store.recordViewing(user, str(center, "id"), System.currentTimeMillis());
        long left = Math.max(0, limitMinutes * 60_000 - used);
        String amount = left >= 60_000 ? (left + 59_999) / 60_000 + " min" : left / 1000 + " sec";
        JsonObject t = new JsonObject();
        t.addProperty("title", "Viewing time");
        t.addProperty("snippet", left == 0 ? "No time left" : amount + " left");
        t.addProperty("description", str(center, "name") + " allows " + limitMinutes + (limitMinutes == 1 ? " minute" : " minutes") + " of live viewing per day. "
                + (left == 0 ? "You have used all of today's viewing time." : "You have " + amount + " left today."));
        t.addProperty("isUrgent", left <= URGENT_MILLIS);
        o.add("cameraTime", t);
        return Reply.ok(o);
    }

    /** The camera if the user may view it, else 404; 403 {error, actionEndpoint} while its action is pending. */
    private JsonObject viewable(Req r, JsonObject user) {
        JsonObject center = server.userCenter(r, user, r.param(1));
        for (JsonObject c : store.accountCameras(user, str(center, "id"))) {
            if (!str(c, "id").equals(r.param(2))) continue;
            String action = str(c, "actionRequired");
            if (action != null && !store.actionsDone.contains(str(user, "id") + "|" + str(c, "id"))) {
                JsonObject err = new JsonObject();
                err.addProperty("error", action);
                err.addProperty("actionEndpoint", "/media/" + r.param(1) + "/cameras/" + r.param(2) + "/action");
                throw new StubServer.Fail(403, err);
            }
            return c;
        }
        throw StubServer.fail(r, 404, "not_found", "Camera not found.");
    }

    private Reply jpeg(Req r, int w, int h, boolean countsAsViewing) throws IOException {
        JsonObject user = server.authUser(r);
        JsonObject cam = viewable(r, user);
        if (countsAsViewing) store.recordViewing(user, r.param(1), System.currentTimeMillis());
        LocalDateTime now = LocalDateTime.now();
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.getHSBColor((str(cam, "id").hashCode() & 0xff) / 255f, 0.45f, 0.55f));
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(255, 255, 255, 90));
        g.fillRect(0, h - h / 12, w * now.getSecond() / 60, h / 12); // bar that grows each second
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, h / 8));
        g.drawString(str(cam, "name"), w / 20, h / 3);
        g.setFont(new Font(Font.MONOSPACED, Font.PLAIN, h / 12));
        g.drawString(now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")), w / 20, h / 3 + h / 6);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return new Reply(200, "image/jpeg", out.toByteArray());
    }

    /**
     * A live HLS media playlist whose sequence advances every 2 s (segments themselves are not served);
     * a camera with "brokenPlaylist" answers 200 with a body that is no playlist.
     */
    private Reply video(Req r) {
        JsonObject user = server.authUser(r);
        JsonObject cam = viewable(r, user);
        store.recordViewing(user, r.param(1), System.currentTimeMillis());
        if (Store.bool(cam, "brokenPlaylist")) return new Reply(200, "application/vnd.apple.mpegurl", "broken".getBytes(StandardCharsets.UTF_8));
        long seq = System.currentTimeMillis() / 2000;
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:" + seq + "\n");
        for (long i = seq; i < seq + 3; i++) m3u8.append("#EXTINF:2.000,\nsegment-").append(i).append(".ts\n");
        return new Reply(200, "application/vnd.apple.mpegurl", m3u8.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** PUT on a camera's action endpoint clears its pending action for this user. */
    private Reply action(Req r) {
        JsonObject user = server.authUser(r);
        JsonObject center = server.userCenter(r, user, r.param(1));
        JsonObject cam = store.camera(str(center, "id"), r.param(2));
        if (cam == null || str(cam, "actionRequired") == null || !store.accountCameras(user, str(center, "id")).contains(cam)) {
            throw StubServer.fail(r, 404, "not_found", "No action for this camera.");
        }
        store.actionsDone.add(str(user, "id") + "|" + str(cam, "id"));
        return Reply.empty();
    }
}
