// Replacement of the video host's API (stubs/, not the real service), under /vimeo/: creating a video and
// taking its bytes by a tus-style PATCH, the video's file links and its thumbnails.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class VimeoApi implements StubServer.Module {

    /** Videos by numeric id: name, size, thumbnail (a path below saada/app/) and, once uploaded, file. */
    final Map<Long, JsonObject> videos = new LinkedHashMap<>();
    private long nextId = 900000;

    @Override
    public void register(StubServer server) {
        for (JsonElement e : server.seed("videos").getAsJsonArray()) {
            JsonObject v = e.getAsJsonObject();
            videos.put(v.get("id").getAsLong(), v);
            nextId = Math.max(nextId, v.get("id").getAsLong() + 1);
        }
        StubServer.Handler create = r -> {
            JsonObject body = r.json();
            long id = nextId++;
            JsonObject v = new JsonObject();
            v.addProperty("id", id);
            v.addProperty("name", body.has("name") ? body.get("name").getAsString() : "video " + id);
            v.addProperty("size", body.getAsJsonObject("upload").get("size").getAsLong());
            videos.put(id, v);
            JsonObject upload = new JsonObject();
            upload.addProperty("upload_link", r.base() + "vimeo/upload/" + id);
            JsonObject reply = new JsonObject();
            reply.addProperty("link", "https://vimeo.com/" + id);
            reply.add("upload", upload);
            return StubServer.json(201, reply);
        };
        server.route("vimeo/me/videos", create);
        server.route("vimeo/me/videos/", create);
        server.routePrefix("vimeo/upload/", r -> {
            JsonObject v = videos.get(id(r.path, "vimeo/upload/", ""));
            if (v == null) return StubServer.httpError(404, "No such upload");
            String file = "vimeo/files/" + v.get("id").getAsLong() + ".mp4";
            server.putFile(file, r.body);
            v.addProperty("file", file);
            v.addProperty("size", r.body.length);
            // Each PATCH replaces the stored file with its whole body and ignores the
            // Upload-Offset it was sent, whereas tus appends at that offset; the reply offset is
            // just this body's length.
            return new StubServer.Reply(204, "text/plain", new byte[0]).header("Upload-Offset", String.valueOf(r.body.length));
        });
        server.routePrefix("vimeo/videos/", r -> {
            long id = id(r.path, "vimeo/videos/", "");
            JsonObject v = videos.get(id);
            if (v == null) return StubServer.httpError(404, "The requested video couldn't be found");
            JsonObject reply = new JsonObject();
            reply.addProperty("uri", "/videos/" + id);
            reply.addProperty("link", "https://vimeo.com/" + id);
            JsonArray download = new JsonArray();
            if (v.has("file")) {
                // Both qualities point at the same stored file, where the real service lists
                // separate renditions.
                for (String quality : new String[]{"hd", "sd"}) {
                    JsonObject f = new JsonObject();
                    f.addProperty("quality", quality);
                    f.addProperty("link", r.base() + v.get("file").getAsString());
                    download.add(f);
                }
            }
            reply.add("download", download);
            return StubServer.json(200, reply);
        });
        server.routePrefix("vimeo/api/v2/video/", r -> {
            JsonObject v = videos.get(id(r.path, "vimeo/api/v2/video/", ".json"));
            if (v == null) return StubServer.httpError(404, "Video not found");
            JsonObject thumb = new JsonObject();
            String path = v.has("thumbnail") ? "saada/app/" + v.get("thumbnail").getAsString() : "saada/app/thumbs/video.png";
            // Only thumbnail_large is given; the real v2 reply also carries other thumbnail sizes
            // and video fields.
            thumb.addProperty("thumbnail_large", r.base() + path);
            JsonArray reply = new JsonArray();
            reply.add(thumb);
            return StubServer.json(200, reply);
        });
    }

    private static long id(String path, String prefix, String suffix) {
        String s = path.substring(path.indexOf(prefix) + prefix.length());
        if (!suffix.isEmpty() && s.endsWith(suffix)) s = s.substring(0, s.length() - suffix.length());
        try {
            return Long.parseLong(s.replace("/", ""));
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
