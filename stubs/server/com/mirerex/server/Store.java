// Stand-in for the app's REST server (the real one can't be had): the in-memory state it keeps
// (users, sessions, posts, hashtags, follows, notifications, flags) and the seeded contests,
// magazines and content pages. Public so tests can seed and inspect it; MirerexServer locks on it.
package com.mirerex.server;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Store {

    public static class User {
        public int id;
        public String username, fullname, email, password, image, cover, created;
        public String phone = "", aboutMe = "", location = "", deviceToken = "";
        public Double lat, lng;
        /** Keys as NotificationModel reads them: is_notification, is_like, ..., is_range. */
        public final Map<String, Integer> settings = new LinkedHashMap<>();
    }

    public static class Img {
        public String image, thumb;
        public int width, height;
    }

    public static class Comment {
        public int userId;
        public String text, created;
    }

    public static class Post {
        public int id, userId;
        public String description, created;
        public List<Img> media = new ArrayList<>();
        public List<Tag> tags = new ArrayList<>();
        public final Set<Integer> likes = new LinkedHashSet<>(), lightbox = new LinkedHashSet<>();
        public final List<Comment> comments = new ArrayList<>();
    }

    public static class Tag {
        public int id;
        public String name;
        public final Set<Integer> followers = new LinkedHashSet<>();
    }

    /**
     * An in-app notification for user "to"; type 1 like, 2 comment, 3 follow, and the types no call
     * records (tests seed them): 4 nearby user, 5 recommended user, 6 magazine, 7 contest, 8 contest
     * result, each with its id in the field of that name.
     */
    public static class Note {
        public int id, to, type, userId, postId, followerId, nearbyUserId, recommandedUserId, contestId, magazineId;
        public String message;
    }

    public static class Flag {
        public int postId, userId;
        public String reason;
    }

    // Seed records: field names are the seed file's keys.
    public static class SeedUser {
        String username, fullname, email, password;
        Double latitude, longitude;
    }

    public static class Contest {
        public int contest_id, default_count, remaining_day, contest_winner_id;
        public String title, sub_title, description, featured_by, contest_prize, contest_winner_name, image;
        public List<Img> photos = new ArrayList<>();
    }

    public static class Magazine {
        public int magazine_id;
        public String title, sub_title, description, zone, zone_color;
        public Img cover;
        public List<Img> media = new ArrayList<>();
        public final transient Set<Integer> likes = new LinkedHashSet<>();
        public final transient List<Comment> comments = new ArrayList<>();
    }

    public static class Page {
        public String title, content;
    }

    static class Seed {
        List<SeedUser> users = new ArrayList<>();
        List<Contest> contests = new ArrayList<>();
        List<Magazine> magazines = new ArrayList<>();
        Map<String, Page> pages = new LinkedHashMap<>();
    }

    public final String base, apiKey = UUID.randomUUID().toString();
    public final List<User> users = new ArrayList<>();
    /** Newest first. */
    public final List<Post> posts = new ArrayList<>();
    public final List<Tag> tags = new ArrayList<>();
    /** Newest first. */
    public final List<Note> notes = new ArrayList<>();
    public final List<Flag> flags = new ArrayList<>();
    /** Access token to user id. */
    public final Map<String, Integer> sessions = new LinkedHashMap<>();
    /** User id to the ids it follows. */
    public final Map<Integer, Set<Integer>> follows = new LinkedHashMap<>();
    /** Email to the last mail sent there (forgot password). */
    public final Map<String, String> mails = new LinkedHashMap<>();
    /** The X-Api-Key header of the last call, so tests can see which key the app sends. */
    public volatile String lastApiKey;
    public final List<Contest> contests;
    public final List<Magazine> magazines;
    public final Map<String, Page> pages;
    private int nextId = 1;

    Store(String base, File seedFile) throws IOException {
        this.base = base;
        Seed seed;
        try (Reader in = new FileReader(seedFile)) {
            seed = new Gson().fromJson(in, Seed.class);
        }
        for (SeedUser s : seed.users) {
            User u = addUser(s.username, s.email, s.password);
            u.fullname = s.fullname;
            u.lat = s.latitude;
            u.lng = s.longitude;
        }
        contests = seed.contests;
        for (Contest c : contests) {
            c.image = url(c.image);
            for (Img i : c.photos) fix(i);
        }
        magazines = seed.magazines;
        for (Magazine m : magazines) {
            fix(m.cover);
            for (Img i : m.media) fix(i);
        }
        pages = seed.pages;
    }

    /** A name the app sent (an uploaded file's name) or a seed name becomes a URL this server serves. */
    public String url(String name) {
        if (name == null || name.isEmpty()) return name;
        return name.startsWith("http") ? name : base + "images/" + name;
    }

    private void fix(Img i) {
        i.image = url(i.image);
        i.thumb = i.thumb == null ? i.image : url(i.thumb);
        if (i.height <= 0) i.height = 480;
        if (i.width <= 0) i.width = 640;
    }

    public Img img(String name, int width, int height) {
        Img i = new Img();
        i.image = url(name);
        i.thumb = url(name.startsWith("http") ? name : "thumb/" + name);
        i.width = width > 0 ? width : 640;
        i.height = height > 0 ? height : 480;
        return i;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    // Test-facing helpers (the HTTP calls use them too).

    public synchronized User addUser(String username, String email, String password) {
        User u = new User();
        u.id = nextId++;
        u.username = username;
        u.fullname = username;
        u.email = email;
        u.password = password;
        u.image = url("user-" + u.id + ".png");
        u.cover = url("cover-" + u.id + ".png");
        u.created = now();
        for (String k : new String[]{"is_notification", "is_like", "is_comment", "is_contest", "is_magazine", "is_follow", "is_message"}) {
            u.settings.put(k, 1);
        }
        u.settings.put("is_range", 0);
        users.add(u);
        follows.put(u.id, new LinkedHashSet<Integer>());
        return u;
    }

    /** Starts a session for the user and hands back its access token. */
    public synchronized String newSession(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, u.id);
        return token;
    }

    /** A post by the user with one generated image and the given hashtags, newest in the feed. */
    public synchronized Post addPost(User u, String description, String... hashtags) {
        Post p = new Post();
        p.id = nextId++;
        p.userId = u.id;
        p.description = description;
        p.created = now();
        p.media.add(img("post-" + p.id + ".png", 640, 480));
        for (String h : hashtags) {
            Tag t = tag(h, true);
            if (t != null && !p.tags.contains(t)) p.tags.add(t);
        }
        posts.add(0, p);
        return p;
    }

    public synchronized User user(int id) {
        for (User u : users) if (u.id == id) return u;
        return null;
    }

    public synchronized User userByEmail(String email) {
        for (User u : users) if (u.email != null && u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    public synchronized Post post(int id) {
        for (Post p : posts) if (p.id == id) return p;
        return null;
    }

    /** The tag of that name ("#" and case ignored), made when create is set. */
    public synchronized Tag tag(String name, boolean create) {
        name = name.trim().replaceFirst("^#+", "");
        if (name.isEmpty()) return null;
        for (Tag t : tags) if (t.name.equalsIgnoreCase(name)) return t;
        if (!create) return null;
        Tag t = new Tag();
        t.id = nextId++;
        t.name = name;
        tags.add(t);
        return t;
    }

    public synchronized Tag tag(int id) {
        for (Tag t : tags) if (t.id == id) return t;
        return null;
    }

    public synchronized List<Post> postsWith(Tag t) {
        List<Post> out = new ArrayList<>();
        for (Post p : posts) if (p.tags.contains(t)) out.add(p);
        return out;
    }

    public synchronized boolean isFollowing(int who, int whom) {
        Set<Integer> s = follows.get(who);
        return s != null && s.contains(whom);
    }

    public synchronized List<User> followers(int whom) {
        List<User> out = new ArrayList<>();
        for (User u : users) if (isFollowing(u.id, whom)) out.add(u);
        return out;
    }

    public synchronized void note(int to, int type, String message, int userId, int postId, int followerId) {
        Note n = new Note();
        n.id = nextId++;
        n.to = to;
        n.type = type;
        n.message = message;
        n.userId = userId;
        n.postId = postId;
        n.followerId = followerId;
        notes.add(0, n);
    }
}
