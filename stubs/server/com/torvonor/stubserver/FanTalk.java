/*
 * Stand-in for the club's FanTalk web service (users, wall posts, comments, waves, reports,
 * wall updates, e-mail confirmation, password recovery and profile pictures). Everything is kept
 * in memory; the initial users, posts and comments come from data/fantalk.txt. Mail is not sent:
 * it goes to an outbox that is logged to System.out.
 */
package com.torvonor.stubserver;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class FanTalk {

    /** The admin's user id: the app shows no report button and may show a link button for it. */
    static final String ADMIN = "1";

    static class User {
        String id, email, password, name, gender, pendingEmail, code;
        boolean confirmed, blocked;
        byte[] picture;
    }

    static class Post {
        int id, mood;
        String author, text, date, link;
        boolean closed, reported;
        final Set<String> waves = new LinkedHashSet<>();
    }

    static class Comment {
        int id, post, mood;
        String author, text, date;
    }

    private final ClubServer server;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final TreeMap<Integer, Post> posts = new TreeMap<>();
    private final TreeMap<Integer, Comment> comments = new TreeMap<>();
    private final List<String> outbox = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    // The look of the dates the app gives its own new posts and comments (FanTalkNewMessage).
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM, H:mm, ", Locale.ENGLISH);
    // Comment ids start with four digits: the app sorts comments by id as text.
    private int nextUser = 5001, nextPost = 101, nextComment = 1001;

    public FanTalk(ClubServer server) {
        this.server = server;
        Path file = Paths.get(System.getProperty("stubserver.data", "stubs/server/data"), "fantalk.txt");
        try {
            load(Files.readAllLines(file, StandardCharsets.UTF_8));
        } catch (IOException e) {
            System.out.println("FanTalk: no data file " + file + ", starting with an empty wall");
        }
    }

    private void load(List<String> lines) {
        long now = System.currentTimeMillis();
        for (String line : lines) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", line.startsWith("user|") ? 9 : line.startsWith("post|") ? 8 : 7);
            if (f[0].equals("user")) {
                User u = new User();
                u.id = f[1]; u.email = f[2]; u.password = f[3]; u.name = f[4]; u.gender = f[5];
                u.confirmed = f[6].equals("1"); u.blocked = f[7].equals("1");
                if (!f[8].equals("-")) u.picture = Png.solid(Integer.parseInt(f[8], 16), 75, 75);
                users.put(u.id, u);
                nextUser = Math.max(nextUser, Integer.parseInt(u.id) + 1);
            } else if (f[0].equals("post")) {
                Post p = new Post();
                p.id = Integer.parseInt(f[1]); p.author = f[2];
                p.date = dateFormat.format(new Date(now - Long.parseLong(f[3]) * 60000));
                p.mood = Integer.parseInt(f[4]); p.closed = f[5].equals("1");
                p.link = f[6].equals("-") ? null : f[6]; p.text = f[7];
                posts.put(p.id, p);
                nextPost = Math.max(nextPost, p.id + 1);
            } else if (f[0].equals("comment")) {
                Comment c = new Comment();
                c.id = Integer.parseInt(f[1]); c.post = Integer.parseInt(f[2]); c.author = f[3];
                c.date = dateFormat.format(new Date(now - Long.parseLong(f[4]) * 60000));
                c.mood = Integer.parseInt(f[5]); c.text = f[6];
                comments.put(c.id, c);
                nextComment = Math.max(nextComment, c.id + 1);
            }
        }
    }

    /** Answers FanTalk request {@code id}; p[1]..p[7] are the request's p1..p7 (null when absent). */
    public synchronized String handle(int id, String[] p) {
        switch (id) {
            case 0: return recoverPassword(dec(p[1]));
            case 1: return newPost(p[2], dec(p[3]), p[4]);
            case 5: return signIn(dec(p[1]), dec(p[2]));
            case 6: return register(dec(p[1]), dec(p[2]), dec(p[3]), p[4]);
            case 8: return comments(num(p[1]), p[2]);
            case 9: return delete(num(p[1]), p[2]);
            case 11: return report(num(p[1]));
            case 12: return wallUpdates(users.get(p[1]), num(p[2]), num(p[4]));
            case 13: return postIds(Math.max(0, num(p[3])));
            case 14: return p[4] == null ? singlePost(num(p[3]), p[2]) : posts(p[3], p[2], p[4]);
            case 17: return newComment(num(p[1]), p[2], dec(p[3]), p[4]);
            case 22: return sendConfirmation(users.get(p[1]), p[2] == null ? "" : p[2].trim());
            case 25: return users.containsKey(p[1]) && users.get(p[1]).confirmed ? "1" : "0";
            case 27: return users.containsKey(p[1]) ? users.get(p[1]).email : "";
            case 28: return wave(p[1], num(p[2]), p[3]);
            case 29: return facebookConfirmation(users.get(p[1]), p[2] == null ? "" : p[2].trim());
            default: return "";
        }
    }

    /** The picture upload (sendData): stores it as the user's picture. */
    public synchronized String upload(String userId, byte[] data) {
        User u = users.get(userId);
        if (u == null || data == null || data.length == 0) return "[]";
        u.picture = data;
        return "uploaded";
    }

    /** A user picture for "userProfilePictures/&lt;id&gt;.png" (or just "&lt;id&gt;.png"), else null. */
    public synchronized byte[] picture(String fileName) {
        String name = fileName.startsWith("/") ? fileName.substring(1) : fileName;
        if (name.startsWith("appImages/")) name = name.substring("appImages/".length());
        int slash = name.lastIndexOf('/');
        if (slash >= 0 && !name.substring(0, slash).equals("userProfilePictures")) return null;
        name = name.substring(slash + 1);
        if (name.endsWith(".png")) name = name.substring(0, name.length() - 4);
        User u = users.get(name);
        return u == null ? null : u.picture;
    }

    /** The confirmation mail's link: confirms the user and the address the mail went to. */
    public synchronized String confirm(String rawQuery) {
        Map<String, String> q = new LinkedHashMap<>();
        for (String pair : (rawQuery == null ? "" : rawQuery).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), dec(pair.substring(eq + 1)));
        }
        User u = users.get(q.get("user"));
        if (u == null || u.code == null || !u.code.equals(q.get("code"))) return "failure";
        u.email = u.pendingEmail;
        u.confirmed = true;
        u.code = null;
        return "success";
    }

    public synchronized List<String> outbox() {
        return new ArrayList<>(outbox);
    }

    // ---- accounts

    private String recoverPassword(String email) {
        User u = byEmail(email);
        if (u == null) return "0";
        mail(u.email, "Your FanTalk password", "Hello " + u.name + ",\n\nyour FanTalk password is: " + u.password);
        return "1";
    }

    private String signIn(String email, String password) {
        User u = byEmail(email);
        if (u == null || !u.password.equals(password)) return "unauthorised";
        return "[{\"user_id\":" + q(u.id) + ",\"user_display_name\":" + q(u.name)
                + ",\"user_gender\":" + q(u.gender) + ",\"user_username\":" + q(u.email)
                + ",\"user_confirmed\":" + q(u.confirmed ? "1" : "0") + "}]";
    }

    private String register(String email, String password, String name, String gender) {
        email = email.trim();
        name = name.trim();
        if (!isEmail(email) || password.isEmpty() || name.isEmpty()
                || !("0".equals(gender) || "1".equals(gender))) return "error";
        if (byEmail(email) != null) return "taken";
        for (User other : users.values())
            if (other.name.equalsIgnoreCase(name)) return "displaynametaken";
        User u = new User();
        u.id = String.valueOf(nextUser++);
        u.email = email; u.password = password; u.name = name; u.gender = gender;
        users.put(u.id, u);
        return u.id;
    }

    private String sendConfirmation(User u, String email) {
        if (u == null || !isEmail(email)) return "failure";
        User owner = byEmail(email);
        if (owner != null && owner != u) return "failure";
        u.pendingEmail = email;
        u.code = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        mail(email, "Confirm your FanTalk membership", "Hello " + u.name
                + ",\n\nopen this link to confirm your FanTalk membership:\n"
                + server.baseUrl() + "confirm?user=" + u.id + "&code=" + u.code);
        return "success";
    }

    private String facebookConfirmation(User u, String email) {
        if (u == null || !isEmail(email)) return "failure";
        // An anonymous relay address says nothing about the account's own address.
        if (email.toLowerCase(Locale.ROOT).contains("@proxymail.")) return "anonemail";
        if (!email.equalsIgnoreCase(u.email)) return "failure";
        u.confirmed = true;
        return "success";
    }

    // ---- wall

    private String newPost(String userId, String text, String mood) {
        User u = users.get(userId);
        String refused = refuse(u, text, mood);
        if (refused != null) return refused;
        Post p = new Post();
        p.id = nextPost++; p.author = u.id; p.text = text; p.mood = Integer.parseInt(mood);
        p.date = dateFormat.format(new Date());
        posts.put(p.id, p);
        return String.valueOf(p.id);
    }

    private String newComment(int postId, String userId, String text, String mood) {
        User u = users.get(userId);
        String refused = refuse(u, text, mood);
        if (refused != null) return refused;
        Post p = visible(postId);
        if (p == null || p.closed) return "error";
        Comment c = new Comment();
        c.id = nextComment++; c.post = postId; c.author = u.id; c.text = text; c.mood = Integer.parseInt(mood);
        c.date = dateFormat.format(new Date());
        comments.put(c.id, c);
        return String.valueOf(c.id);
    }

    /** Why a user may not write this post or comment, or null when they may. */
    private String refuse(User u, String text, String mood) {
        if (u == null) return "error";
        if (u.blocked) return "blocked";
        if (!u.confirmed) return "unconfirmed";
        if (text.isBlank() || !("0".equals(mood) || "1".equals(mood) || "2".equals(mood))) return "error";
        return null;
    }

    /**
     * The app sends only the post id (it offers delete on one's own posts only); a user id, if
     * given as p2, must be the author's. Admin posts cannot be deleted.
     */
    private String delete(int postId, String userId) {
        Post p = posts.get(postId);
        if (p == null || p.author.equals(ADMIN) || (userId != null && !userId.equals(p.author))) return "error";
        posts.remove(postId);
        comments.values().removeIf(c -> c.post == postId);
        return "success";
    }

    /** A reported post leaves the wall for everyone. Admin posts cannot be reported. */
    private String report(int postId) {
        Post p = visible(postId);
        if (p == null || p.author.equals(ADMIN)) return "error";
        p.reported = true;
        return "success";
    }

    private String wave(String userId, int postId, String state) {
        Post p = visible(postId);
        if (!users.containsKey(userId) || p == null || !("0".equals(state) || "1".equals(state))) return "error";
        if (state.equals("1")) p.waves.add(userId); else p.waves.remove(userId);
        return state;
    }

    /** [T]: ten post ids from the offset, newest first, and the number of posts on the wall. */
    private String postIds(int offset) {
        List<Post> wall = new ArrayList<>();
        for (Post p : posts.descendingMap().values()) if (!p.reported) wall.add(p);
        StringBuilder b = new StringBuilder("{\"getfantalkcheck\":[");
        for (int i = offset; i < Math.min(offset + 10, wall.size()); i++)
            b.append(i > offset ? "," : "").append("{\"wall_id\":").append(q(wall.get(i).id + "")).append('}');
        return b.append("],\"gettotalwallposts\":").append(q(wall.size() + "")).append('}').toString();
    }

    /** [P]: the listed posts still on the wall, newest first. */
    private String posts(String idList, String viewer, String tab) {
        Set<Integer> ids = new java.util.TreeSet<>(java.util.Collections.reverseOrder());
        for (String s : idList == null ? new String[0] : idList.split(",")) if (visible(num(s)) != null) ids.add(num(s));
        StringBuilder b = new StringBuilder("[");
        for (int id : ids) b.append(b.length() > 1 ? "," : "").append(postJson(posts.get(id), viewer, tab));
        return b.append(']').toString();
    }

    /** [P1]: one post as a one-element array, "[]" when it is gone. */
    private String singlePost(int postId, String viewer) {
        Post p = visible(postId);
        return p == null ? "[]" : "[" + postJson(p, viewer, "all") + "]";
    }

    private String postJson(Post p, String viewer, String tab) {
        int count = 0;
        for (Comment c : comments.values()) if (c.post == p.id) count++;
        boolean adminLink = p.author.equals(ADMIN) && p.link != null;
        return "{\"wall_id\":" + q(p.id + "") + ",\"wall_tab_type\":" + q(tab)
                + ",\"wall_lnk_ac_id\":" + q(p.author) + ",\"user_display_name\":" + q(users.get(p.author).name)
                + ",\"wall_text\":" + q(p.text) + ",\"wall_num_comments\":" + q(count + "")
                + ",\"wall_date\":" + q(p.date) + ",\"wall_mood\":" + q(p.mood + "")
                + ",\"wall_link\":" + q(adminLink ? "1" : "0") + ",\"wall_link_url\":" + q(adminLink ? p.link : "null")
                + ",\"wall_comments_allowed\":" + q(p.closed ? "1" : "0") + ",\"avatar\":" + q(avatar(p.author))
                + ",\"wall_waves\":" + q(p.waves.size() + "") + ",\"waved\":" + q(p.waves.contains(viewer) + "") + "}";
    }

    /** [CM]: whether the viewer waved at the post, and its comments oldest first. */
    private String comments(int postId, String viewer) {
        Post p = visible(postId);
        StringBuilder b = new StringBuilder("{\"waved\":").append(p != null && p.waves.contains(viewer)).append(",\"rows\":[");
        boolean first = true;
        for (Comment c : comments.values()) {
            if (p == null || c.post != postId) continue;
            b.append(first ? "" : ",").append("{\"subwall_id\":").append(q(c.id + ""))
                    .append(",\"subwall_lnk_wall_id\":").append(q(c.post + ""))
                    .append(",\"subwall_lnk_ac_id\":").append(q(c.author))
                    .append(",\"user_display_name\":").append(q(users.get(c.author).name))
                    .append(",\"subwall_post_text\":").append(q(c.text))
                    .append(",\"subwall_date\":").append(q(c.date))
                    .append(",\"subwall_mood\":").append(q(c.mood + ""))
                    .append(",\"avatar\":").append(q(avatar(c.author))).append('}');
            first = false;
        }
        return b.append("]}").toString();
    }

    /**
     * [W]: others' comments newer than comment id {@code sinceComment} on the user's posts ("ow")
     * and on posts the user commented on ("otw", after the user's first comment there), admin
     * posts newer than post id {@code sinceAdmin} ("aw"), and the highest comment and admin post
     * ids ("msi", "mai"). Empty sections are "[]".
     */
    private String wallUpdates(User u, int sinceComment, int sinceAdmin) {
        if (u == null) return "[]";
        Map<Integer, Set<String>> own = new TreeMap<>(), other = new TreeMap<>();
        Map<Integer, Integer> firstOwnComment = new TreeMap<>();
        for (Comment c : comments.values())
            if (c.author.equals(u.id)) firstOwnComment.putIfAbsent(c.post, c.id);
        int maxComment = 0, maxAdmin = 0;
        for (Comment c : comments.values()) {
            maxComment = Math.max(maxComment, c.id);
            Post p = visible(c.post);
            if (p == null || c.id <= sinceComment || c.author.equals(u.id)) continue;
            if (p.author.equals(u.id)) {
                own.computeIfAbsent(p.id, k -> new LinkedHashSet<>()).add(users.get(c.author).name);
            } else if (firstOwnComment.containsKey(p.id) && c.id > firstOwnComment.get(p.id)) {
                other.computeIfAbsent(p.id, k -> new LinkedHashSet<>()).add(users.get(c.author).name);
            }
        }
        StringBuilder ow = new StringBuilder(), otw = new StringBuilder(), aw = new StringBuilder();
        for (Map.Entry<Integer, Set<String>> e : own.entrySet())
            ow.append(ow.length() > 0 ? "," : "").append(q(e.getKey() + "")).append(':').append(array(null, e.getValue()));
        for (Map.Entry<Integer, Set<String>> e : other.entrySet())
            otw.append(otw.length() > 0 ? "," : "").append(q(e.getKey() + "")).append(':')
                    .append(array(posts.get(e.getKey()).text, e.getValue()));
        for (Post p : posts.values()) {
            if (!p.author.equals(ADMIN) || p.reported) continue;
            maxAdmin = Math.max(maxAdmin, p.id);
            if (p.id > sinceAdmin) aw.append(aw.length() > 0 ? "," : "").append(q(p.id + "")).append(':').append(q(p.text));
        }
        return "{\"ow\":" + section(ow) + ",\"otw\":" + section(otw) + ",\"aw\":" + section(aw)
                + ",\"msi\":" + (maxComment > 0 ? q(maxComment + "") : "[]")
                + ",\"mai\":" + (maxAdmin > 0 ? q(maxAdmin + "") : "[]") + "}";
    }

    // ---- helpers

    private Post visible(int postId) {
        Post p = posts.get(postId);
        return p == null || p.reported ? null : p;
    }

    private String avatar(String userId) {
        User u = users.get(userId);
        return u == null || u.picture == null ? "false" : Png.md5(u.picture);
    }

    private User byEmail(String email) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    private void mail(String to, String subject, String body) {
        String mail = "To: " + to + "\nSubject: " + subject + "\n\n" + body;
        outbox.add(mail);
        System.out.println("FanTalk mail sent:\n" + mail);
    }

    private static boolean isEmail(String s) {
        return s.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private static String section(StringBuilder members) {
        return members.length() == 0 ? "[]" : "{" + members + "}";
    }

    private static String array(String head, Set<String> names) {
        StringBuilder b = new StringBuilder("[");
        if (head != null) b.append(q(head));
        for (String n : names) b.append(b.length() > 1 ? "," : "").append(q(n));
        return b.append(']').toString();
    }

    /** Params the app URL-encodes itself arrive still encoded once: decode them (null as ""). */
    private static String dec(String s) {
        if (s == null) return "";
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** A JSON string literal; everything outside printable ASCII is escaped. */
    static String q(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20 || c > 0x7e) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }
}
