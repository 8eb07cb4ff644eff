// Part of the replacement of the app's server (stubs/): news (lists, search, detail with media, views, likes)
// and the store shared with the ideas: comments and replies with mentions, likes of items and comments, and
// who liked what. Context types: 3 news, 4 idea, 6 news comment, 7 idea comment.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.IntPredicate;

public class NewsApi implements StubServer.Module {

    static final int NEWS = 3, IDEA = 4, NEWS_COMMENT = 6, IDEA_COMMENT = 7;
    static final int PAGE_SIZE = 10, COMMENT_PAGE_SIZE = 10, REPLY_PAGE_SIZE = 5;
    static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss.SSS";

    public final List<JsonObject> news = new ArrayList<>();
    /** Comments of news and ideas; a flagged one (abusive words) is held back and shown to nobody. */
    final List<JsonObject> comments = new ArrayList<>();
    /** Likes by "contextType:rid": empRid -> when. */
    private final Map<String, Map<Integer, String>> likes = new HashMap<>();
    /** Whether an item of a context type exists (3 news; the ideas add 4). */
    private final Map<Integer, IntPredicate> contexts = new HashMap<>();
    private int nextCommentRid = 1;
    private AuthApi auth;

    @Override
    public void register(StubServer server) {
        auth = server.module(AuthApi.class);
        JsonObject seed = server.seed("news").getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("news")) news.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("likes")) {
            JsonObject l = e.getAsJsonObject();
            likesOf(l.get("contextType").getAsInt(), l.get("rid").getAsInt()).put(l.get("empRid").getAsInt(), AuthApi.str(l, "likedOn"));
        }
        for (JsonElement e : seed.getAsJsonArray("comments")) addComment(e.getAsJsonObject().deepCopy());
        contexts.put(NEWS, rid -> newsItem(rid) != null);

        server.route("api/getLatestNews", r -> {
            JsonObject me = r.employee();
            List<JsonObject> list = new ArrayList<>(news);
            list.sort(Comparator.comparing((JsonObject n) -> AuthApi.str(n, "publishedDate")).reversed());
            return StubServer.ok(page(list, r.intParam("page", 1), PAGE_SIZE, n -> newsView(n, me, false)));
        });
        server.route("api/getPopularNews", r -> {
            JsonObject me = r.employee();
            List<JsonObject> list = new ArrayList<>(news);
            list.sort(Comparator.comparingInt((JsonObject n) -> likesOf(NEWS, rid(n)).size())
                    .thenComparingInt(n -> commentCount(NEWS, rid(n)))
                    .thenComparingInt(n -> n.get("viewCount").getAsInt()).reversed());
            return StubServer.ok(page(list, r.intParam("page", 1), PAGE_SIZE, n -> newsView(n, me, false)));
        });
        server.route("api/searchNews", r -> {
            JsonObject me = r.employee();
            String key = r.param("key") == null ? "" : r.param("key").trim().toLowerCase(Locale.ROOT);
            if (key.isEmpty()) return StubServer.fail(-1, "Enter a text to search for");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject n : news) {
                String body = AuthApi.str(n, "newsBody") == null ? "" : AuthApi.str(n, "newsBody").replaceAll("<[^>]*>", " ");
                if ((AuthApi.str(n, "title") + " " + body).toLowerCase(Locale.ROOT).contains(key)) list.add(n);
            }
            list.sort(Comparator.comparing((JsonObject n) -> AuthApi.str(n, "publishedDate")).reversed());
            return StubServer.ok(page(list, r.intParam("page", 1), PAGE_SIZE, n -> newsView(n, me, false)));
        });
        server.route("api/getNewsDetail", r -> {
            JsonObject me = r.employee();
            JsonObject n = newsItem(r.intParam("newsId", -1));
            return n == null ? StubServer.fail(-1, "This news is no longer available") : StubServer.ok(newsView(n, me, true));
        });
        server.route("api/updateViewCount", r -> {
            r.employee();
            JsonObject n = newsItem(r.intParam("id", -1));
            if (n == null) return StubServer.fail(-1, "This news is no longer available");
            n.addProperty("viewCount", n.get("viewCount").getAsInt() + 1);
            return StubServer.ok("Updated", null);
        });
        server.route("api/updateNewsLikeCount", r -> like(NEWS, r.intParam("id", -1), r.employee(), r.intParam("value", -1)));

        // Who liked: callers pass the item's rid as "campaignId" and the context type as "page".
        server.route("api/getUsersliked", r -> {
            r.employee();
            int type = r.intParam("page", -1), rid = r.intParam("campaignId", -1);
            if (!exists(type, rid)) return StubServer.fail(-1, "No such item");
            List<JsonObject> list = new ArrayList<>();
            for (Map.Entry<Integer, String> l : likesOf(type, rid).entrySet()) {
                JsonObject e = auth.byRid(l.getKey());
                if (e == null) continue;
                JsonObject v = AuthApi.view(e);
                v.addProperty("likedOn", l.getValue());
                list.add(v);
            }
            list.sort(Comparator.comparing((JsonObject v) -> AuthApi.str(v, "likedOn")).reversed());
            return StubServer.ok(list);
        });
        server.route("api/deleteComment", r -> {
            JsonObject me = r.employee();
            JsonObject body = r.json();
            JsonObject c = comment(body.has("commentRid") ? body.get("commentRid").getAsInt() : -1);
            if (c == null) return StubServer.fail(-1, "This comment is no longer available");
            if (c.get("empRid").getAsInt() != me.get("empRid").getAsInt() && !superAdmin(me))
                return StubServer.fail(-1, "You can delete only your own comments");
            comments.removeIf(x -> x == c || x.get("parentRid").getAsInt() == rid(c));
            return StubServer.ok("Comment deleted", null);
        });
        registerComments(server, NEWS, "getNewsComments", "getNewsSubComments", "postComment", "updateCommentLikeCount");
    }

    // ---- for the ideas ----

    /** Names how to tell whether an item of a context type exists. */
    void context(int type, IntPredicate exists) {
        contexts.put(type, exists);
    }

    /** The comment calls of one context type (3 news, 4 ideas). */
    void registerComments(StubServer server, int type, String list, String replies, String post, String like) {
        int likeType = type == NEWS ? NEWS_COMMENT : IDEA_COMMENT;
        // Callers pass the item's rid as "page" and the rid of the last comment they hold as "id" (0: from the newest).
        server.route("api/" + list, r -> {
            JsonObject me = r.employee();
            int itemRid = r.intParam("page", -1), before = r.intParam("id", 0);
            if (!exists(type, itemRid)) return StubServer.fail(-1, "This item is no longer available");
            List<JsonObject> found = new ArrayList<>();
            for (int i = comments.size() - 1; i >= 0; i--) {
                JsonObject c = comments.get(i);
                if (shown(c, type, itemRid) && c.get("parentRid").getAsInt() == 0 && (before == 0 || rid(c) < before)) found.add(c);
            }
            return StubServer.ok(page(found, 1, COMMENT_PAGE_SIZE, c -> commentView(c, me)));
        });
        // Replies oldest first; "page" is the rid of the last reply the caller holds (0: from the first).
        server.route("api/" + replies, r -> {
            JsonObject me = r.employee();
            JsonObject parent = comment(r.intParam("commentId", -1));
            if (parent == null || parent.get("contextType").getAsInt() != type) return StubServer.fail(-1, "This comment is no longer available");
            int after = r.intParam("page", 0);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject c : comments) {
                if (shown(c, type, parent.get("contextRid").getAsInt()) && c.get("parentRid").getAsInt() == rid(parent) && rid(c) > after) found.add(c);
            }
            return StubServer.ok(page(found, 1, REPLY_PAGE_SIZE, c -> commentView(c, me)));
        });
        server.route("api/" + post, r -> {
            JsonObject me = r.employee();
            JsonObject body = r.json();
            int itemRid = body.has("contextRid") ? body.get("contextRid").getAsInt() : -1;
            int parentRid = body.has("parentRid") ? body.get("parentRid").getAsInt() : 0;
            String text = AuthApi.str(body, "comment");
            if (text == null || text.trim().isEmpty()) return StubServer.fail(-1, "Enter comment!");
            if (!exists(type, itemRid)) return StubServer.fail(-1, "This item is no longer available");
            if (parentRid != 0) {
                JsonObject parent = comment(parentRid);
                if (parent == null || !shown(parent, type, itemRid) || parent.get("parentRid").getAsInt() != 0)
                    return StubServer.fail(-1, "The comment you reply to is no longer available");
            }
            JsonObject c = new JsonObject();
            c.addProperty("contextType", type);
            c.addProperty("contextRid", itemRid);
            c.addProperty("parentRid", parentRid);
            c.addProperty("empRid", me.get("empRid").getAsInt());
            c.addProperty("comment", text);
            c.addProperty("commentedOn", now());
            c.addProperty("flagged", body.has("flagged") && body.get("flagged").getAsBoolean());
            c.addProperty("adminAnonymous", anonymous(me));
            JsonElement mentions = body.get("mentionList");
            c.addProperty("mentions", mentions != null && mentions.isJsonArray() && mentions.getAsJsonArray().size() > 0
                    ? StubServer.GSON.toJson(mentions) : null);
            addComment(c);
            return StubServer.ok(c.get("flagged").getAsBoolean() ? "Your comment will be reviewed" : "Comment posted", commentView(c, me));
        });
        server.route("api/" + like, r -> {
            JsonObject c = comment(r.intParam("commentId", -1));
            if (c != null && c.get("contextType").getAsInt() != type) c = null;
            return like(likeType, c == null ? -1 : rid(c), r.employee(), r.intParam("value", -1));
        });
    }

    Map<Integer, String> likesOf(int type, int rid) {
        return likes.computeIfAbsent(type + ":" + rid, k -> new LinkedHashMap<>());
    }

    boolean liked(int type, int rid, JsonObject emp) {
        return likesOf(type, rid).containsKey(emp.get("empRid").getAsInt());
    }

    /** Comments shown on an item, replies included. */
    int commentCount(int type, int rid) {
        int n = 0;
        for (JsonObject c : comments) if (shown(c, type, rid)) n++;
        return n;
    }

    /** Sets or takes back the employee's like (value 1 / 0) of an item or comment. */
    StubServer.Reply like(int type, int rid, JsonObject me, int value) {
        if (!exists(type, rid)) return StubServer.fail(-1, "This item is no longer available");
        if (value != 0 && value != 1) return StubServer.fail(-1, "value must be 1 (like) or 0 (unlike)");
        Map<Integer, String> l = likesOf(type, rid);
        int emp = me.get("empRid").getAsInt();
        if (value == 1 && !l.containsKey(emp)) l.put(emp, now());
        if (value == 0) l.remove(emp);
        return StubServer.ok(value == 1 ? "Liked" : "Unliked", null);
    }

    /** Forgets the comments and likes of an item that is gone. */
    void forget(int type, int rid) {
        int likeType = type == NEWS ? NEWS_COMMENT : IDEA_COMMENT;
        for (JsonObject c : comments) {
            if (c.get("contextType").getAsInt() == type && c.get("contextRid").getAsInt() == rid) likes.remove(likeType + ":" + rid(c));
        }
        comments.removeIf(c -> c.get("contextType").getAsInt() == type && c.get("contextRid").getAsInt() == rid);
        likes.remove(type + ":" + rid);
    }

    static String now() {
        return new SimpleDateFormat(DATE_TIME, Locale.ROOT).format(new Date());
    }

    static boolean superAdmin(JsonObject emp) {
        return emp.has("isSuperAdmin") && emp.get("isSuperAdmin").getAsBoolean();
    }

    /** An admin who chose to post anonymously. */
    static boolean anonymous(JsonObject emp) {
        return "ADMIN".equals(AuthApi.str(emp, "systemRole")) && emp.has("adminAnonymous") && emp.get("adminAnonymous").getAsBoolean();
    }

    /** One page (from 1) of a list, each shown through the view. */
    static List<JsonObject> page(List<JsonObject> list, int page, int size, java.util.function.Function<JsonObject, JsonObject> view) {
        List<JsonObject> out = new ArrayList<>();
        for (int i = Math.max(0, (page - 1) * size); i < list.size() && i < page * size; i++) out.add(view.apply(list.get(i)));
        return out;
    }

    // ---- inside ----

    private boolean exists(int type, int rid) {
        if (type == NEWS_COMMENT || type == IDEA_COMMENT) {
            JsonObject c = comment(rid);
            return c != null && !c.get("flagged").getAsBoolean() && c.get("contextType").getAsInt() == (type == NEWS_COMMENT ? NEWS : IDEA);
        }
        IntPredicate p = contexts.get(type);
        return p != null && p.test(rid);
    }

    private void addComment(JsonObject c) {
        if (!c.has("commentRid")) c.addProperty("commentRid", nextCommentRid);
        if (!c.has("flagged")) c.addProperty("flagged", false);
        if (!c.has("adminAnonymous")) c.addProperty("adminAnonymous", false);
        nextCommentRid = Math.max(nextCommentRid, rid(c) + 1);
        comments.add(c);
    }

    private static boolean shown(JsonObject c, int type, int itemRid) {
        return !c.get("flagged").getAsBoolean() && c.get("contextType").getAsInt() == type && c.get("contextRid").getAsInt() == itemRid;
    }

    private JsonObject comment(int rid) {
        for (JsonObject c : comments) if (rid(c) == rid) return c;
        return null;
    }

    private JsonObject newsItem(int rid) {
        for (JsonObject n : news) if (n.get("newsRid").getAsInt() == rid) return n;
        return null;
    }

    private static int rid(JsonObject o) {
        return (o.has("commentRid") ? o.get("commentRid") : o.get("newsRid")).getAsInt();
    }

    private JsonObject newsView(JsonObject n, JsonObject me, boolean detail) {
        JsonObject v = n.deepCopy();
        if (!detail) v.remove("mediaList");
        int rid = rid(n);
        v.addProperty("likeCount", likesOf(NEWS, rid).size());
        v.addProperty("commentCount", commentCount(NEWS, rid));
        v.addProperty("meLiked", liked(NEWS, rid, me) ? 1 : 0);
        return v;
    }

    private JsonObject commentView(JsonObject c, JsonObject me) {
        JsonObject v = new JsonObject();
        JsonObject author = auth.byRid(c.get("empRid").getAsInt());
        boolean hidden = c.get("adminAnonymous").getAsBoolean();
        for (String f : new String[]{"commentRid", "parentRid", "contextType", "contextRid", "comment", "commentedOn", "mentions"}) {
            v.add(f, c.get(f));
        }
        v.addProperty("empRid", c.get("empRid").getAsInt());
        v.addProperty("empName", author == null ? "" : AuthApi.str(author, "empName"));
        v.addProperty("profilePic", author == null || hidden ? "" : AuthApi.str(author, "profilePic"));
        v.addProperty("picUpdatedOn", author == null || !author.has("picUpdatedOn") ? 0 : author.get("picUpdatedOn").getAsLong());
        v.addProperty("firebaseId", author == null ? null : AuthApi.str(author, "firebaseId"));
        v.addProperty("isAdmin", author != null && "ADMIN".equals(AuthApi.str(author, "systemRole")));
        v.addProperty("adminAnonymous", hidden);
        v.addProperty("userDisplayName", hidden ? "Admin" : v.get("empName").getAsString());
        int likeType = c.get("contextType").getAsInt() == NEWS ? NEWS_COMMENT : IDEA_COMMENT;
        v.addProperty("likeCount", likesOf(likeType, rid(c)).size());
        v.addProperty("meLiked", liked(likeType, rid(c), me) ? 1 : 0);
        int replies = 0;
        for (JsonObject x : comments) {
            if (!x.get("flagged").getAsBoolean() && x.get("parentRid").getAsInt() == rid(c)) replies++;
        }
        v.addProperty("commentCount", replies);
        v.add("subCommentList", new JsonArray());
        return v;
    }
}
