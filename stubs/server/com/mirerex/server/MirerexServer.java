// Stand-in for the app's REST server (the real one can't be had): the JDK's HTTP server on a free
// loopback port answering every mirerex/v1/ call the app makes, with real in-memory work (see
// Store), plus GET /images/<name> serving a small solid-colour PNG for any name.
package com.mirerex.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mirerex.server.Store.Comment;
import com.mirerex.server.Store.Contest;
import com.mirerex.server.Store.Img;
import com.mirerex.server.Store.Magazine;
import com.mirerex.server.Store.Note;
import com.mirerex.server.Store.Post;
import com.mirerex.server.Store.Tag;
import com.mirerex.server.Store.User;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

public class MirerexServer {

    public static final int PAGE_SIZE = 10;
    private static final String API = "/mirerex/v1/";
    /** Calls answered without a session. */
    private static final Set<String> PUBLIC = new java.util.HashSet<>(Arrays.asList(
            "api-key.json", "login.json", "register.json", "forgot-password.json", "content-pages.json"));
    /** Calls whose model reads "data" as a list; the others get an object even on failure. */
    private static final Set<String> LIST_DATA = new java.util.HashSet<>(Arrays.asList(
            "post/comment/list.json", "post/comment.json", "magazine/comment/list.json",
            "magazine/comment.json", "feed/hastag", "feed/hastaglisting"));
    private static final String[] SETTINGS = {"is_notification", "is_like", "is_comment", "is_contest",
            "is_magazine", "is_follow", "is_message", "is_range"};

    private final HttpServer http;
    private final String base;
    /** All state, for tests to seed and inspect. */
    public final Store store;
    private final Gson gson = new Gson();
    /** While set, every API call answers HTTP 503, as a server that is down; images still load. */
    public volatile boolean down;

    private static MirerexServer shared;

    /**
     * One server for this class loader, started on first use, with "mirerex.base.url" set to it.
     * The app reads that setting once (NetWorkCallRequest.BASE_URL), so tests share this server.
     */
    public static synchronized MirerexServer shared() throws IOException {
        if (shared == null) {
            shared = start();
            System.setProperty("mirerex.base.url", shared.baseUrl());
        }
        return shared;
    }

    /** Starts on a free loopback port with the seed file stubs/server/seed.json (or -Dmirerex.seed). */
    public static MirerexServer start() throws IOException {
        return new MirerexServer(new File(System.getProperty("mirerex.seed", "stubs/server/seed.json")));
    }

    public MirerexServer(File seed) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        store = new Store(base, seed);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        http.start();
    }

    /** e.g. "http://127.0.0.1:40123/", what the app's "mirerex.base.url" setting takes. */
    public String baseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        MirerexServer server = start();
        System.out.println("Mirerex stand-in server at " + server.baseUrl());
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/images/")) {
                send(ex, 200, "image/png", png(path));
                return;
            }
            if (!path.startsWith(API)) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (down) {
                send(ex, 503, "text/plain", "down".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String call = path.substring(API.length());
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> p = form(ex.getRequestURI().getRawQuery());
            p.putAll(form(new String(body, StandardCharsets.UTF_8)));
            Object reply;
            synchronized (store) {
                store.lastApiKey = ex.getRequestHeaders().getFirst("X-Api-Key");
                User me = null;
                String token = ex.getRequestHeaders().getFirst("Access-Token");
                Integer sessionUser = token == null ? null : store.sessions.get(token);
                if (sessionUser != null && String.valueOf(sessionUser).equals(ex.getRequestHeaders().getFirst("User-Id"))) {
                    me = store.user(sessionUser);
                }
                if (me == null && !PUBLIC.contains(call)) {
                    // The app reads 401 from the body: Volley hands an HTTP 401 to the error
                    // listener, which never shows the auth dialog.
                    reply = fail(call, 401, "Your session has expired. Please log in again.");
                } else {
                    reply = answer(call, p, me, token);
                }
            }
            int code = reply == null ? 404 : 200;
            if (reply == null) reply = fail(call, 404, "Unknown call " + call);
            send(ex, code, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json", ("{\"status\":500,\"message\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> form(String s) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return p;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return p;
    }

    /** A 48x48 PNG of one colour taken from the name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = img.getGraphics();
        g.setColor(new Color(name.hashCode() & 0xffffff));
        g.fillRect(0, 0, 48, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // JSON building

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    private static Map<String, Object> ok(String message, Object data) {
        return m("status", 200, "message", message, "data", data);
    }

    /** Lower- and upper-case keys, so every model reads it, and "data" in the form the model expects. */
    private static Map<String, Object> fail(String call, int status, String message) {
        return m("status", status, "message", message, "STATUS", status, "MESSAGE", message,
                "data", LIST_DATA.contains(call) ? new ArrayList<>() : new LinkedHashMap<>());
    }

    private static int num(Map<String, String> p, String key, int def) {
        try {
            return Integer.parseInt(p.get(key).trim());
        } catch (Exception e) {
            return def;
        }
    }

    private static String str(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    /** Page n (1-based; 0 and below mean the first) of PAGE_SIZE items. */
    private static <T> List<T> page(List<T> all, int n) {
        int from = Math.min(all.size(), (Math.max(n, 1) - 1) * PAGE_SIZE);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
    }

    private static boolean more(List<?> all, int n) {
        return Math.max(n, 1) * PAGE_SIZE < all.size();
    }

    /** The state the app asks for: 1/0 when sent, otherwise the opposite of the current one. */
    private static boolean wanted(Map<String, String> p, String key, boolean now) {
        return p.containsKey(key) ? num(p, key, 0) == 1 : !now;
    }

    private Object userShort(User u) {
        return m("user_id", u.id, "username", u.username, "fullname", u.fullname, "user_image", u.image);
    }

    private Object userDetail(User u, User me, String token) {
        boolean self = me != null && me.id == u.id;
        return m("user_id", u.id, "username", u.username, "fullname", u.fullname, "email", u.email,
                "user_image", u.image, "phone", u.phone, "latitude", u.lat == null ? "" : String.valueOf(u.lat),
                "longitude", u.lng == null ? "" : String.valueOf(u.lng), "location", u.location,
                "device_token", self ? u.deviceToken : "", "createdAt", u.created,
                "access_token", self ? token : "", "status", "1", "pn_userimage_thumb", u.image,
                "total_follower", store.followers(u.id).size(), "total_following", store.follows.get(u.id).size(),
                "about_me", u.aboutMe, "user_cover", u.cover, "pn_coverimage_thumb", u.cover,
                "is_follow", me != null && store.isFollowing(me.id, u.id) ? 1 : 0,
                "user_notification_setting", u.settings);
    }

    private Object followInfo(User u, User me) {
        return m("user_id", u.id, "username", u.username, "user_image", u.image,
                "is_following", store.isFollowing(me.id, u.id) ? 1 : 0);
    }

    private static Object img(Img i) {
        return m("image", i.image, "thumb", i.thumb, "width", i.width, "height", i.height);
    }

    private Object postInfo(Post p, User me) {
        List<Object> media = new ArrayList<>(), tags = new ArrayList<>();
        for (Img i : p.media) media.add(img(i));
        for (Tag t : p.tags) tags.add(m("id", t.id, "name", t.name));
        // Only an album row's header shows the tag; the others lead to the author.
        boolean album = p.media.size() > 1;
        Tag first = p.tags.isEmpty() || !album ? null : p.tags.get(0);
        return m("post_id", p.id, "user_id", p.userId, "type", album ? 2 : 1,
                "hashtag_id", first == null ? 0 : first.id, "hastag_name", first == null ? "" : first.name,
                "description", p.description, "created_date", p.created, "total_likes", p.likes.size(),
                "total_comments", p.comments.size(), "is_like", p.likes.contains(me.id) ? 1 : 0,
                "is_lightbox", p.lightbox.contains(me.id) ? 1 : 0, "user", userShort(store.user(p.userId)),
                "media", media, "hashtags", tags);
    }

    private Object postList(List<Post> all, int page, User me, String message) {
        List<Object> out = new ArrayList<>();
        for (Post p : page(all, page)) out.add(postInfo(p, me));
        return ok(message, m("next_page", more(all, page), "total_records", all.size(), "post_info", out));
    }

    private Object comments(List<Comment> list) {
        List<Object> out = new ArrayList<>();
        for (Comment c : list) {
            out.add(m("comment", c.text, "created_date", c.created, "user", userShort(store.user(c.userId))));
        }
        return out;
    }

    private List<Img> mediaOf(List<Post> posts) {
        List<Img> out = new ArrayList<>();
        for (Post p : posts) out.addAll(p.media);
        return out;
    }

    private List<Object> imgs(List<Img> list) {
        List<Object> out = new ArrayList<>();
        for (Img i : list) out.add(img(i));
        return out;
    }

    /** Images the app names in a "media" param: {"name","width","height"} or an array of them. */
    private List<Img> uploaded(String media) {
        List<Img> out = new ArrayList<>();
        if (media.isEmpty()) return out;
        JsonElement e = JsonParser.parseString(media);
        JsonArray arr = e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        if (e.isJsonObject()) arr.add(e);
        for (JsonElement el : arr) {
            JsonObject o = el.getAsJsonObject();
            String name = o.has("name") ? o.get("name").getAsString() : o.has("url") ? o.get("url").getAsString() : "";
            if (name.isEmpty()) continue;
            out.add(store.img(name, o.has("width") ? o.get("width").getAsInt() : 0, o.has("height") ? o.get("height").getAsInt() : 0));
        }
        return out;
    }

    private Object tagDetail(Tag t, User me) {
        List<Post> posts = store.postsWith(t);
        Img cover = posts.isEmpty() ? null : posts.get(0).media.get(0);
        return m("hastag_id", String.valueOf(t.id), "hastag_name", t.name,
                "hastag_image", cover == null ? "" : cover.image, "hastag_image_thumb", cover == null ? "" : cover.thumb,
                "is_follow", t.followers.contains(me.id) ? 1 : 0, "total_follow", t.followers.size(),
                "total_photos", mediaOf(posts).size(), "type", 0);
    }

    private Object tagList(List<Tag> all, int page, User me) {
        List<Object> out = new ArrayList<>();
        for (Tag t : page(all, page)) out.add(tagDetail(t, me));
        return m("status", 200, "message", "Hashtags", "TOTAL_RECORD", all.size(), "data", out);
    }

    private Object contest(Contest c, boolean withPhotos) {
        Map<String, Object> o = m("contest_id", c.contest_id, "title", c.title, "sub_title", c.sub_title,
                "description", c.description, "featured_by", c.featured_by, "contest_prize", c.contest_prize,
                "total_photo", c.photos.size(), "default_count", c.default_count, "remaining_day", c.remaining_day,
                "contest_winner_id", c.contest_winner_id, "contest_winner_name", c.contest_winner_name,
                "media", m("image", c.image));
        if (withPhotos) o.put("user_data", imgs(c.photos));
        return o;
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private Magazine magazine(Map<String, String> p) {
        int id = num(p, "magazine_id", 0);
        for (Magazine mg : store.magazines) if (mg.magazine_id == id) return mg;
        return null;
    }

    /** The reply to one call, or null when no such call exists. me is null only on public calls. */
    private Object answer(String call, Map<String, String> p, User me, String token) {
        int page = num(p, "page", num(p, "pageid", 1));
        switch (call) {
            case "api-key.json":
                return m("STATUS", 200, "KEY", store.apiKey);

            case "register.json": {
                String email = str(p, "email"), password = p.containsKey("password") ? p.get("password") : "";
                String username = str(p, "username").isEmpty() ? email.replaceFirst("@.*", "") : str(p, "username");
                if (email.isEmpty() || password.isEmpty()) return fail(call, 400, "Email and password are required.");
                if (store.userByEmail(email) != null) return fail(call, 400, "This email is already registered.");
                for (User u : store.users) {
                    if (u.username.equalsIgnoreCase(username)) return fail(call, 400, "This username is already taken.");
                }
                User u = store.addUser(username, email, password);
                if (!str(p, "fullname").isEmpty()) u.fullname = str(p, "fullname");
                u.phone = str(p, "phone");
                u.deviceToken = str(p, "device_token");
                return ok("Registration successful.", userDetail(u, u, store.newSession(u)));
            }

            case "login.json": {
                User u = store.userByEmail(str(p, "email"));
                if (u == null || !u.password.equals(p.get("password"))) return fail(call, 400, "Invalid email or password.");
                if (p.containsKey("device_token")) u.deviceToken = str(p, "device_token");
                return ok("Login successful.", userDetail(u, u, store.newSession(u)));
            }

            case "forgot-password.json": {
                User u = store.userByEmail(str(p, "email"));
                if (u == null) return fail(call, 404, "No account found for this email.");
                u.password = UUID.randomUUID().toString().substring(0, 8);
                store.mails.put(u.email, "Your new password is " + u.password);
                return m("status", 200, "message", "A new password has been sent to " + u.email + ".");
            }

            case "change-password.json": {
                if (!me.password.equals(p.get("old_password"))) return fail(call, 400, "Old password is incorrect.");
                if (str(p, "new_password").length() < 6) return fail(call, 400, "New password must be at least 6 characters.");
                me.password = p.get("new_password");
                return m("status", 200, "message", "Password changed successfully.");
            }

            case "logout.json":
                store.sessions.remove(token);
                return m("status", 200, "message", "Logged out.");

            case "content-pages.json": {
                Store.Page pg = store.pages.get(str(p, "name"));
                if (pg == null) return fail(call, 404, "Page not found.");
                return ok(pg.title, m("name", str(p, "name"), "title", pg.title, "content", pg.content));
            }

            case "profile.json": {
                User u = store.user(num(p, "user_id", me.id));
                if (u == null) return fail(call, 404, "User not found.");
                return ok("User profile.", userDetail(u, me, token));
            }

            case "user/profile/update.json": {
                String username = str(p, "username");
                if (!username.isEmpty()) {
                    for (User u : store.users) {
                        if (u != me && u.username.equalsIgnoreCase(username)) return fail(call, 400, "This username is already taken.");
                    }
                    me.username = username;
                }
                if (p.containsKey("fullname")) me.fullname = str(p, "fullname");
                if (p.containsKey("email")) me.email = str(p, "email");
                if (p.containsKey("phone")) me.phone = str(p, "phone");
                if (p.containsKey("about_me")) me.aboutMe = str(p, "about_me");
                if (p.containsKey("location")) me.location = str(p, "location");
                if (!str(p, "user_image").isEmpty()) me.image = store.url(str(p, "user_image"));
                if (!str(p, "user_cover").isEmpty()) me.cover = store.url(str(p, "user_cover"));
                return ok("Profile updated.", userDetail(me, me, token));
            }

            case "user/notification/setting.json":
                for (String k : SETTINGS) {
                    if (p.containsKey(k)) me.settings.put(k, num(p, k, 0));
                }
                return ok("Notification settings updated.", me.settings);

            case "user/location/update.json":
                try {
                    me.lat = Double.parseDouble(str(p, "latitude"));
                    me.lng = Double.parseDouble(str(p, "longitude"));
                } catch (NumberFormatException e) {
                    return fail(call, 400, "Latitude and longitude are required.");
                }
                return m("status", 200, "message", "Location updated.");

            case "user/nearby/list.json": {
                final Map<User, Double> dist = new LinkedHashMap<>();
                int range = me.settings.get("is_range");
                for (User u : store.users) {
                    if (u == me || u.lat == null || me.lat == null) continue;
                    double d = km(me.lat, me.lng, u.lat, u.lng);
                    if (range <= 0 || d <= range) dist.put(u, Math.round(d * 100) / 100.0);
                }
                List<User> all = new ArrayList<>(dist.keySet());
                Collections.sort(all, new Comparator<User>() {
                    @Override
                    public int compare(User a, User b) {
                        return Double.compare(dist.get(a), dist.get(b));
                    }
                });
                List<Object> out = new ArrayList<>();
                for (User u : page(all, page)) {
                    out.add(m("user_id", u.id, "username", u.username, "user_image", u.image, "distance", dist.get(u)));
                }
                return ok("Nearby users.", m("total_records", all.size(), "near_by_user_info", out));
            }

            case "search/users.json": {
                String q = str(p, "query").toLowerCase();
                List<User> all = new ArrayList<>();
                for (User u : store.users) {
                    if (u != me && (u.username.toLowerCase().contains(q) || String.valueOf(u.fullname).toLowerCase().contains(q))) all.add(u);
                }
                List<Object> out = new ArrayList<>();
                for (User u : page(all, page)) {
                    out.add(m("user_id", String.valueOf(u.id), "username", u.username, "fullname", u.fullname,
                            "user_image", u.image, "is_following", store.isFollowing(me.id, u.id) ? 1 : 0,
                            "is_follower", store.isFollowing(u.id, me.id) ? 1 : 0));
                }
                return m("status", all.isEmpty() ? 404 : 200, "message", all.isEmpty() ? "No photographers found." : "Photographers.",
                        "data", m("total_record", all.size(), "photographer_list", out));
            }

            case "user/follow.json": {
                User u = store.user(num(p, "following_id", 0));
                if (u == null) return fail(call, 404, "User not found.");
                if (u == me) return fail(call, 400, "You cannot follow yourself.");
                Set<Integer> mine = store.follows.get(me.id);
                boolean follow = wanted(p, "is_follow", mine.contains(u.id));
                if (follow && mine.add(u.id)) {
                    store.note(u.id, 3, me.username + " started following you.", me.id, 0, me.id);
                } else if (!follow) {
                    mine.remove(u.id);
                }
                return ok(follow ? "You are now following " + u.username + "." : "You unfollowed " + u.username + ".",
                        m("is_follow", follow ? 1 : 0, "total_follower", store.followers(u.id).size()));
            }

            case "user/following/list.json":
            case "user/follower/list.json": {
                int id = num(p, "user_id", me.id);
                List<User> all = call.contains("following") ? new ArrayList<User>() : store.followers(id);
                if (call.contains("following") && store.follows.containsKey(id)) {
                    for (int f : store.follows.get(id)) all.add(store.user(f));
                }
                List<Object> out = new ArrayList<>();
                for (User u : page(all, page)) out.add(followInfo(u, me));
                Map<String, Object> data = m("total_records", all.size(), call.contains("following") ? "following_info" : "follower_info", out);
                return m("status", all.isEmpty() ? 404 : 200, "message", all.isEmpty() ? "No users found." : "Users.", "data", data);
            }

            case "user/recommanded/list.json": {
                User of = store.user(num(p, "user_id", me.id));
                if (of == null) of = me;
                List<User> all = new ArrayList<>();
                for (User u : store.users) if (u != of && !store.isFollowing(of.id, u.id)) all.add(u);
                Collections.sort(all, new Comparator<User>() {
                    @Override
                    public int compare(User a, User b) {
                        return store.followers(b.id).size() - store.followers(a.id).size();
                    }
                });
                List<Object> out = new ArrayList<>();
                for (User u : page(all, page)) out.add(m("user_id", u.id, "username", u.username, "user_image", u.image));
                return ok("Recommended users.", m("total_records", all.size(), "recommanded_users_user_info", out));
            }

            case "user/media.json": {
                int id = num(p, "user_id", me.id);
                List<Post> mine = new ArrayList<>();
                for (Post po : store.posts) if (po.userId == id) mine.add(po);
                List<Img> all = mediaOf(mine);
                return ok("Photos.", m("total_records", all.size(), "media_info", imgs(page(all, page))));
            }

            case "user/timeline.json":
            case "post/home/list.json": {
                int id = num(p, "user_id", me.id);
                boolean onlyUser = call.startsWith("user/") || num(p, "is_timeline", 0) == 1;
                List<Post> all = new ArrayList<>();
                for (Post po : store.posts) if (!onlyUser || po.userId == id) all.add(po);
                // An empty timeline is told as not found; the timeline screen shows its message then.
                if (all.isEmpty() && call.startsWith("user/")) return fail(call, 404, "No posts found.");
                return postList(all, page, me, "Posts.");
            }

            case "post/view.json": {
                Post po = store.post(num(p, "post_id", 0));
                if (po == null) return fail(call, 404, "Post not found.");
                return ok("Post.", m("next_page", false, "post_info", Collections.singletonList(postInfo(po, me))));
            }

            case "collection/posts.json": {
                Tag t = store.tag(num(p, "hashtag_id", 0));
                if (t == null) return fail(call, 404, "Collection not found.");
                return postList(store.postsWith(t), page, me, "Posts of #" + t.name + ".");
            }

            case "post/create.json": {
                List<Img> media = uploaded(str(p, "media"));
                if (media.isEmpty()) return fail(call, 400, "Please select a photo.");
                List<String> names = new ArrayList<>();
                String tags = str(p, "hashtags");
                if (tags.startsWith("[")) {
                    for (JsonElement e : JsonParser.parseString(tags).getAsJsonArray()) names.add(e.getAsString());
                } else if (!tags.isEmpty()) {
                    names.addAll(Arrays.asList(tags.split("[\\s,]+")));
                }
                Post po = store.addPost(me, str(p, "description"), names.toArray(new String[0]));
                po.media = media;
                return m("STATUS", 200, "MESSAGE", "Your photo has been posted.", "status", 200, "post_id", po.id);
            }

            case "post/like.json":
            case "post/litebox.json": {
                Post po = store.post(num(p, "post_id", 0));
                if (po == null) return fail(call, 404, "Post not found.");
                if (call.equals("post/litebox.json")) {
                    boolean mark = wanted(p, "is_like", po.lightbox.contains(me.id));
                    if (mark) po.lightbox.add(me.id); else po.lightbox.remove(me.id);
                    return ok(mark ? "Added to your lightbox." : "Removed from your lightbox.", m("is_lightbox", mark ? 1 : 0));
                }
                boolean like = wanted(p, "is_like", po.likes.contains(me.id));
                if (like && po.likes.add(me.id) && po.userId != me.id) {
                    store.note(po.userId, 1, me.username + " liked your post.", po.userId, po.id, 0);
                } else if (!like) {
                    po.likes.remove(me.id);
                }
                return ok(like ? "Post liked." : "Post unliked.", m("is_like", like ? 1 : 0, "total_likes", po.likes.size()));
            }

            case "post/like/list.json": {
                Post po = store.post(num(p, "post_id", 0));
                if (po == null) return fail(call, 404, "Post not found.");
                List<Object> out = new ArrayList<>();
                List<Integer> ids = new ArrayList<>(po.likes);
                for (int id : page(ids, page)) out.add(followInfo(store.user(id), me));
                return ok("Likes.", m("total_records", ids.size(), "likes_info", out));
            }

            case "post/litebox/list.json": {
                int id = num(p, "user_id", me.id);
                List<Post> all = new ArrayList<>();
                for (Post po : store.posts) if (po.lightbox.contains(id)) all.add(po);
                List<Object> out = new ArrayList<>();
                for (Post po : page(all, page)) {
                    Img i = po.media.get(0);
                    out.add(m("post_image", i.image, "width", String.valueOf(i.width), "height", String.valueOf(i.height)));
                }
                return m("status", all.isEmpty() ? 404 : 200, "message", all.isEmpty() ? "Your lightbox is empty." : "Lightbox.",
                        "data", m("total_records", all.size(), "post_info", out));
            }

            case "post/comment/list.json":
            case "post/comment.json": {
                Post po = store.post(num(p, "post_id", 0));
                if (po == null) return fail(call, 404, "Post not found.");
                if (call.equals("post/comment/list.json")) return ok("Comments.", comments(po.comments));
                if (str(p, "comment").isEmpty()) return fail(call, 400, "Please enter a comment.");
                Comment c = comment(me, str(p, "comment"));
                po.comments.add(c);
                if (po.userId != me.id) store.note(po.userId, 2, me.username + " commented on your post.", po.userId, po.id, 0);
                return ok("Comment added.", comments(Collections.singletonList(c)));
            }

            case "post/report-abuse.json": {
                Post po = store.post(num(p, "post_id", 0));
                if (po == null) return fail(call, 404, "Post not found.");
                Store.Flag f = new Store.Flag();
                f.postId = po.id;
                f.userId = me.id;
                f.reason = str(p, "reason");
                store.flags.add(f);
                return m("status", 200, "message", "Thank you, the post has been reported.");
            }

            case "notifications/list.json": {
                List<Note> all = new ArrayList<>();
                for (Note n : store.notes) if (n.to == me.id) all.add(n);
                List<Object> out = new ArrayList<>();
                for (Note n : page(all, page)) {
                    out.add(m("notification_id", n.id, "type", n.type, "message", n.message, "user_id", n.userId,
                            "post_id", n.postId, "follower_id", n.followerId, "nearby_user_id", n.nearbyUserId,
                            "recommanded_user_id", n.recommandedUserId, "contest_id", n.contestId, "magazine_id", n.magazineId));
                }
                return ok("Notifications.", m("total_records", all.size(), "notifications_info", out));
            }

            case "notification/delete.json": {
                for (Note n : store.notes) {
                    if (n.id == num(p, "notification_id", 0) && n.to == me.id) {
                        store.notes.remove(n);
                        return m("status", 200, "message", "Notification deleted.");
                    }
                }
                return fail(call, 404, "Notification not found.");
            }

            case "search/collections.json": {
                String q = str(p, "query").toLowerCase();
                List<Tag> all = new ArrayList<>();
                for (Tag t : store.tags) if (t.name.toLowerCase().contains(q) && !store.postsWith(t).isEmpty()) all.add(t);
                List<Object> out = new ArrayList<>();
                for (Tag t : page(all, page)) {
                    List<Img> media = mediaOf(store.postsWith(t));
                    out.add(m("hashtag_id", t.id, "hastag_name", t.name, "total_media", media.size(),
                            "total_follower", t.followers.size(), "is_follow", t.followers.contains(me.id) ? 1 : 0,
                            "media", img(media.get(0))));
                }
                return m("status", all.isEmpty() ? 404 : 200, "message", all.isEmpty() ? "No collections found." : "Collections.",
                        "data", m("total_records", all.size(), "collection_info", out));
            }

            case "collection/follow.json": {
                Tag t = store.tag(num(p, "hashtag_id", 0));
                if (t == null) return fail(call, 404, "Collection not found.");
                boolean follow = wanted(p, "is_follow", t.followers.contains(me.id));
                if (follow) t.followers.add(me.id); else t.followers.remove(me.id);
                return ok(follow ? "You are following #" + t.name + "." : "You unfollowed #" + t.name + ".",
                        m("is_follow", follow ? 1 : 0, "total_follower", t.followers.size()));
            }

            case "collection/media.json": {
                Tag t = store.tag(num(p, "hashtag_id", 0));
                if (t == null) return fail(call, 404, "Collection not found.");
                List<Img> all = mediaOf(store.postsWith(t));
                return ok("Collection media.", m("total_records", all.size(), "media_info", m("hashtag_id", t.id,
                        "hastag_name", t.name, "is_follow", t.followers.contains(me.id) ? 1 : 0, "media", imgs(page(all, page)))));
            }

            case "feed/hastag": {
                String q = str(p, "hastag_name").replaceFirst("^#+", "").toLowerCase();
                List<Tag> all = new ArrayList<>();
                for (Tag t : store.tags) if (t.name.toLowerCase().startsWith(q)) all.add(t);
                return tagList(all, page, me);
            }

            case "feed/hastaglisting": {
                List<Tag> all = new ArrayList<>(store.tags);
                Collections.sort(all, new Comparator<Tag>() {
                    @Override
                    public int compare(Tag a, Tag b) {
                        return mediaOf(store.postsWith(b)).size() - mediaOf(store.postsWith(a)).size();
                    }
                });
                return tagList(all, page, me);
            }

            case "contests/list.json": {
                List<Object> out = new ArrayList<>();
                for (Contest c : page(store.contests, page)) out.add(contest(c, false));
                return ok("Contests.", m("total_records", store.contests.size(), "contests_info", out));
            }

            case "contests/view.json":
            case "contests/participate.json": {
                Contest c = null;
                for (Contest each : store.contests) if (each.contest_id == num(p, "contest_id", 0)) c = each;
                if (c == null) return fail(call, 404, "Contest not found.");
                if (call.equals("contests/view.json")) return ok("Contest.", m("contests_detail", contest(c, true)));
                if (c.remaining_day == -1 || c.contest_winner_name != null && !c.contest_winner_name.isEmpty()) {
                    return fail(call, 400, "This contest is closed.");
                }
                List<Img> media = uploaded(str(p, "media"));
                if (media.isEmpty()) return fail(call, 400, "Please select a photo.");
                c.photos.add(0, media.get(0));
                return ok("Your photo has been added to the contest.", m("participant_info", img(media.get(0))));
            }

            case "magazines/list.json": {
                List<Object> out = new ArrayList<>();
                for (Magazine mg : page(store.magazines, page)) {
                    out.add(m("magazine_id", mg.magazine_id, "title", mg.title, "cover_image", mg.cover.image,
                            "cover_width", mg.cover.width, "cover_height", mg.cover.height, "zone", mg.zone, "zone_color", mg.zone_color));
                }
                return ok("Magazines.", m("total_records", store.magazines.size(), "magazines_info", out));
            }

            case "magazine/view.json":
            case "magazine/like.json":
            case "magazine/comment/list.json":
            case "magazine/comment.json": {
                Magazine mg = magazine(p);
                if (mg == null) return fail(call, 404, "Magazine not found.");
                if (call.equals("magazine/like.json")) {
                    boolean like = wanted(p, "is_like", mg.likes.contains(me.id));
                    if (like) mg.likes.add(me.id); else mg.likes.remove(me.id);
                    return ok(like ? "Magazine liked." : "Magazine unliked.", m("is_like", like ? 1 : 0, "total_likes", mg.likes.size()));
                }
                if (call.equals("magazine/comment/list.json")) return ok("Comments.", comments(mg.comments));
                if (call.equals("magazine/comment.json")) {
                    if (str(p, "comment").isEmpty()) return fail(call, 400, "Please enter a comment.");
                    Comment c = comment(me, str(p, "comment"));
                    mg.comments.add(c);
                    return ok("Comment added.", comments(Collections.singletonList(c)));
                }
                return ok("Magazine.", m("magazine_id", mg.magazine_id, "title", mg.title, "sub_title", mg.sub_title,
                        "description", mg.description, "zone", mg.zone, "zone_color", mg.zone_color,
                        "is_like", mg.likes.contains(me.id) ? 1 : 0, "total_likes", mg.likes.size(),
                        "total_comments", mg.comments.size(), "media", imgs(mg.media)));
            }

            default:
                return null;
        }
    }

    private static Comment comment(User me, String text) {
        Comment c = new Comment();
        c.userId = me.id;
        c.text = text;
        c.created = Store.now();
        return c;
    }
}
