// Part of the replacement of the app's server (stubs/): ideas (general and of special campaigns), their
// search, detail with media, image uploads, posting, likes and deleting; comments and likes of ideas are kept
// by NewsApi's shared store under context types 4 (idea) and 7 (idea comment).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class IdeasApi implements StubServer.Module {

    /** The idea types the app offers (positions 1.. of its idea_types list). */
    static final String[] TYPES = {"Cost saving", "Customer service", "Process improvement", "Safety", "Other"};

    final List<JsonObject> campaigns = new ArrayList<>();
    /** Ideas; a flagged one (abusive words) is held back for review and shown to nobody. */
    final List<JsonObject> ideas = new ArrayList<>();
    private int nextIdeaRid = 1, nextMediaRid = 1, nextUpload = 1;
    private AuthApi auth;
    private NewsApi news;
    private StubServer server;

    @Override
    public void register(StubServer server) {
        auth = server.module(AuthApi.class);
        news = server.module(NewsApi.class);
        this.server = server;
        JsonObject seed = server.seed("ideas").getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("campaigns")) campaigns.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("ideas")) {
            JsonObject idea = e.getAsJsonObject();
            nextIdeaRid = Math.max(nextIdeaRid, rid(idea) + 1);
            for (JsonElement m : idea.getAsJsonArray("media")) nextMediaRid = Math.max(nextMediaRid, m.getAsJsonObject().get("ideaMediaRid").getAsInt() + 1);
            ideas.add(idea);
        }
        for (JsonElement e : seed.getAsJsonArray("likes")) {
            JsonObject l = e.getAsJsonObject();
            news.likesOf(l.get("contextType").getAsInt(), l.get("rid").getAsInt()).put(l.get("empRid").getAsInt(), AuthApi.str(l, "likedOn"));
        }
        news.context(NewsApi.IDEA, rid -> idea(rid) != null);
        news.registerComments(server, NewsApi.IDEA, "getIdeaComments", "getIdeaSubComments", "postIdeaComment", "updateIdeaCommentLikeCount");

        server.route("api/getGeneralIdeaList", r -> {
            JsonObject me = r.employee();
            return StubServer.ok(NewsApi.page(ideasOf(0, null), r.intParam("page", 1), NewsApi.PAGE_SIZE, i -> view(i, me, false)));
        });
        server.route("api/getSpecialCampaignIdeaList", r -> {
            JsonObject me = r.employee();
            int campaign = r.intParam("campaignId", -1);
            if (campaign(campaign) == null) return StubServer.fail(-1, "No such campaign");
            return StubServer.ok(NewsApi.page(ideasOf(campaign, null), r.intParam("page", 1), NewsApi.PAGE_SIZE, i -> view(i, me, false)));
        });
        server.route("api/searchIdeas", r -> {
            JsonObject me = r.employee();
            int campaign = r.intParam("campaignId", 0);
            String key = r.param("key") == null ? "" : r.param("key").trim();
            if (key.isEmpty()) return StubServer.fail(-1, "Enter a text to search for");
            if (campaign != 0 && campaign(campaign) == null) return StubServer.fail(-1, "No such campaign");
            return StubServer.ok(NewsApi.page(ideasOf(campaign, key), r.intParam("page", 1), NewsApi.PAGE_SIZE, i -> view(i, me, false)));
        });
        server.route("api/getSpecialCampaignList", r -> {
            r.employee();
            return StubServer.ok(NewsApi.page(campaignsMatching(null), r.intParam("page", 1), NewsApi.PAGE_SIZE, this::campaignView));
        });
        server.route("api/searchCampaign", r -> {
            r.employee();
            String key = r.param("key") == null ? "" : r.param("key").trim();
            if (key.isEmpty()) return StubServer.fail(-1, "Enter a text to search for");
            return StubServer.ok(NewsApi.page(campaignsMatching(key), r.intParam("page", 1), NewsApi.PAGE_SIZE, this::campaignView));
        });
        server.route("api/getIdeaDetail", r -> {
            JsonObject me = r.employee();
            JsonObject i = idea(r.intParam("ideaId", -1));
            return i == null ? StubServer.fail(-1, "This idea is no longer available") : StubServer.ok(view(i, me, true));
        });
        server.route("api/updateIdeaViewCount", r -> {
            r.employee();
            JsonObject i = idea(r.intParam("id", -1));
            if (i == null) return StubServer.fail(-1, "This idea is no longer available");
            i.addProperty("viewCount", i.get("viewCount").getAsInt() + 1);
            return StubServer.ok("Updated", null);
        });
        server.route("api/updateIdeaLikeCount", r -> news.like(NewsApi.IDEA, r.intParam("id", -1), r.employee(), r.intParam("value", -1)));
        server.route("api/deleteIdea", r -> {
            JsonObject me = r.employee();
            JsonObject i = idea(r.intParam("ideaId", -1));
            if (i == null) return StubServer.fail(-1, "This idea is no longer available");
            if (i.get("empRid").getAsInt() != me.get("empRid").getAsInt()) return StubServer.fail(-1, "You can delete only your own ideas");
            return delete(i);
        });
        StubServer.Handler adminDelete = r -> {
            JsonObject me = r.employee();
            if (!"ADMIN".equals(AuthApi.str(me, "systemRole"))) return StubServer.fail(-1, "Only an admin can delete this idea");
            JsonObject i = idea(r.intParam("ideaId", -1));
            return i == null ? StubServer.fail(-1, "This idea is no longer available") : delete(i);
        };
        server.route("api/deleteIdea_for_admin", adminDelete);
        server.route("api/deleteIdea_Admin", adminDelete);
        server.route("api/uploadIdeaImage", r -> {
            r.employee();
            Request.Part file = null;
            for (Request.Part p : r.parts()) if ("file".equals(p.name) && p.fileName != null) file = p;
            if (file == null || file.bytes.length == 0) return StubServer.fail(-1, "No file received");
            String type = StubServer.contentType(file.fileName);
            if (!type.startsWith("image/")) return StubServer.fail(-1, "Only images can be uploaded here");
            String path = "ideas/" + (nextUpload++) + "-" + file.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
            server.putFile("saada/app/" + path, file.bytes);
            JsonObject up = new JsonObject();
            up.addProperty("path", path);
            up.addProperty("actualFileName", file.fileName);
            up.addProperty("contentType", type);
            up.addProperty("size", file.bytes.length);
            return StubServer.ok(up);
        });
        server.route("api/postIdea", r -> {
            JsonObject me = r.employee();
            JsonObject body = r.json();
            String title = AuthApi.str(body, "title"), desc = AuthApi.str(body, "description");
            int parent = body.has("parentRid") ? body.get("parentRid").getAsInt() : 0;
            int type = body.has("type") ? body.get("type").getAsInt() : 0;
            if (title == null || title.trim().isEmpty()) return StubServer.fail(-1, "Title cannot be empty");
            if (desc == null || desc.trim().isEmpty()) return StubServer.fail(-1, "Description cannot be empty");
            if (type < 1 || type > TYPES.length) return StubServer.fail(-1, "Please select an idea type");
            if (parent != 0) {
                JsonObject c = campaign(parent);
                if (c == null) return StubServer.fail(-1, "No such campaign");
                if (c.get("status").getAsInt() != 1) return StubServer.fail(-1, "This campaign is closed");
            }
            JsonArray media = new JsonArray();
            JsonArray sent = body.has("media") && body.get("media").isJsonArray() ? body.getAsJsonArray("media") : new JsonArray();
            if (sent.size() > 5) return StubServer.fail(-1, "Cannot add more than 5 images/videos");
            int idea = nextIdeaRid++;
            for (JsonElement e : sent) {
                JsonObject m = e.getAsJsonObject();
                String path = AuthApi.str(m, "mediaPath");
                int kind = m.get("mediaTypeId").getAsInt();
                boolean known = kind == 1 ? path != null && server.file("saada/app/" + path) != null
                        : kind == 2 && path != null && path.matches("https?://vimeo.com/[0-9]+") && server.module(VimeoApi.class).videos.containsKey(Long.parseLong(path.substring(path.lastIndexOf('/') + 1)));
                if (!known) {
                    nextIdeaRid--;
                    return StubServer.fail(-1, "Unknown media: " + path);
                }
                JsonObject stored = new JsonObject();
                stored.addProperty("ideaMediaRid", nextMediaRid++);
                stored.addProperty("ideaRid", idea);
                stored.addProperty("mediaTypeId", kind);
                stored.addProperty("mediaPath", path);
                stored.addProperty("fileType", AuthApi.str(m, "fileType"));
                stored.addProperty("fileSize", m.has("fileSize") ? m.get("fileSize").getAsLong() : 0);
                stored.addProperty("isCoverImage", media.size() == 0 ? 1 : 0);
                media.add(stored);
            }
            JsonObject i = new JsonObject();
            i.addProperty("ideasRid", idea);
            i.addProperty("parentRid", parent);
            i.addProperty("empRid", me.get("empRid").getAsInt());
            i.addProperty("title", title.trim());
            i.addProperty("description", desc.trim());
            i.addProperty("type", type);
            i.addProperty("typeText", TYPES[type - 1]);
            i.addProperty("postedDate", NewsApi.now());
            // An admin's name shows as the admin's choice (getAdminPost); others may hide theirs.
            i.addProperty("anonymousPost", "ADMIN".equals(AuthApi.str(me, "systemRole")) ? NewsApi.anonymous(me)
                    : body.has("anonymousPost") && body.get("anonymousPost").getAsBoolean());
            i.addProperty("flagged", body.has("flagged") && body.get("flagged").getAsBoolean());
            i.addProperty("viewCount", 0);
            i.add("media", media);
            ideas.add(i);
            return StubServer.ok(i.get("flagged").getAsBoolean() ? "Your idea will be reviewed" : "Idea submitted", idea);
        });
    }

    // ---- inside ----

    private StubServer.Reply delete(JsonObject i) {
        ideas.remove(i);
        news.forget(NewsApi.IDEA, rid(i));
        return StubServer.ok("Idea deleted", null);
    }

    /** A shown idea by rid, or null. */
    private JsonObject idea(int rid) {
        for (JsonObject i : ideas) if (rid(i) == rid && !i.get("flagged").getAsBoolean()) return i;
        return null;
    }

    private JsonObject campaign(int rid) {
        for (JsonObject c : campaigns) if (c.get("innovationSpecialRid").getAsInt() == rid) return c;
        return null;
    }

    /** Shown ideas of a campaign (0: general), newest first, those holding the key where one is given. */
    private List<JsonObject> ideasOf(int parent, String key) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject i : ideas) {
            if (i.get("flagged").getAsBoolean() || i.get("parentRid").getAsInt() != parent) continue;
            if (key != null && !(AuthApi.str(i, "title") + " " + AuthApi.str(i, "description")).toLowerCase(Locale.ROOT).contains(key.toLowerCase(Locale.ROOT))) continue;
            list.add(i);
        }
        list.sort(Comparator.comparing((JsonObject i) -> AuthApi.str(i, "postedDate")).reversed());
        return list;
    }

    private List<JsonObject> campaignsMatching(String key) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : campaigns) {
            if (key == null || (AuthApi.str(c, "title") + " " + AuthApi.str(c, "description")).toLowerCase(Locale.ROOT).contains(key.toLowerCase(Locale.ROOT))) list.add(c);
        }
        list.sort(Comparator.comparing((JsonObject c) -> AuthApi.str(c, "startDate")).reversed());
        return list;
    }

    private JsonObject campaignView(JsonObject c) {
        JsonObject v = c.deepCopy();
        v.addProperty("ideaCount", ideasOf(c.get("innovationSpecialRid").getAsInt(), null).size());
        return v;
    }

    private static int rid(JsonObject idea) {
        return idea.get("ideasRid").getAsInt();
    }

    private JsonObject view(JsonObject i, JsonObject me, boolean detail) {
        JsonObject v = i.deepCopy();
        if (!detail) v.remove("media");
        JsonObject author = auth.byRid(i.get("empRid").getAsInt());
        boolean admin = author != null && "ADMIN".equals(AuthApi.str(author, "systemRole"));
        boolean hidden = i.get("anonymousPost").getAsBoolean();
        v.addProperty("empName", author == null ? "" : AuthApi.str(author, "empName"));
        v.addProperty("profilePic", author == null || hidden ? "" : AuthApi.str(author, "profilePic"));
        v.addProperty("picUpdatedOn", author == null || !author.has("picUpdatedOn") ? 0 : author.get("picUpdatedOn").getAsLong());
        v.addProperty("firebaseId", author == null ? null : AuthApi.str(author, "firebaseId"));
        v.addProperty("isAdmin", admin);
        v.addProperty("userDisplayName", hidden ? (admin ? "Admin" : "Anonymous") : v.get("empName").getAsString());
        JsonArray media = i.getAsJsonArray("media");
        v.addProperty("coverImagePath", media.size() == 0 ? null : AuthApi.str(media.get(0).getAsJsonObject(), "mediaPath"));
        v.addProperty("coverImageType", media.size() == 0 ? null : media.get(0).getAsJsonObject().get("mediaTypeId").getAsInt() == 2 ? "video" : "image");
        v.addProperty("likeCount", news.likesOf(NewsApi.IDEA, rid(i)).size());
        v.addProperty("commentCount", news.commentCount(NewsApi.IDEA, rid(i)));
        v.addProperty("meLiked", news.liked(NewsApi.IDEA, rid(i), me) ? 1 : 0);
        return v;
    }
}
