// Stand-in for the club's web service (the app's club server): answers the app's requests
// (POST /api), takes picture uploads (POST /upload), serves images, wallpapers, confirmation
// links and plain pages. Football, news, links, shop items and app details come from the data
// files in the data directory (system property stubserver.data, default stubs/server/data);
// FanTalk is answered by FanTalk. Times in the data are relative to the server's start.
// Standalone: java -cp target/test-classes com.torvonor.stubserver.ClubServer [port]
package com.torvonor.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class ClubServer {

    private static final Set<Integer> FANTALK_IDS = Set.of(0, 1, 5, 6, 8, 9, 11, 12, 13, 14, 17, 22, 25, 27, 28, 29);
    private static boolean verbose;

    /** The real time the server started; every relative time in the data counts from it. */
    public final long startMillis = System.currentTimeMillis();
    private volatile long offsetMillis;

    private final HttpServer http;
    private final ExecutorService workers;
    private final FanTalk fanTalk;
    private final Football football;
    private final Map<String, String> app = new LinkedHashMap<>();
    private final List<String[]> news = new ArrayList<>(), links = new ArrayList<>(), shop = new ArrayList<>();
    private final List<String> purchases = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private final AtomicInteger wallpaperDownloads = new AtomicInteger();
    private final Map<Integer, UnaryOperator<String>> alterations = new ConcurrentHashMap<>();
    private volatile int dataVersion;

    private ClubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        Path data = Paths.get(System.getProperty("stubserver.data", "stubs/server/data"));
        for (String line : lines(data.resolve("app.txt"))) {
            int eq = line.indexOf('=');
            app.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
        }
        dataVersion = Integer.parseInt(app.get("dv"));
        for (String line : lines(data.resolve("club.txt"))) {
            String[] f = line.split("\\|", -1);
            (f[0].equals("news") ? news : f[0].equals("link") ? links : shop).add(f);
        }
        football = new Football(this, lines(data.resolve("football.txt")));
        fanTalk = new FanTalk(this);
        workers = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "club-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(workers);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts a server on 127.0.0.1 at the port (0 = a free one). */
    public static ClubServer start(int port) {
        try {
            return new ClubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        verbose = true;
        ClubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Club server at " + server.baseUrl());
    }

    public int port() { return http.getAddress().getPort(); }
    public String baseUrl() { return "http://localhost:" + port() + "/"; }
    public FanTalk fanTalk() { return fanTalk; }

    public void stop() {
        http.stop(0);
        workers.shutdownNow();
    }

    // ---- clock and test hooks ----

    /** The server's time: real time moved on by advanceMinutes. */
    public long now() { return System.currentTimeMillis() + offsetMillis; }

    /** Moves the server's clock forward (or back) by m minutes: live games, fixtures and news follow. */
    public void advanceMinutes(int m) { offsetMillis += m * 60000L; }

    /** Sets the data version that requests 16 and 7 answer (the update service fetches app details when it rises). */
    public void setDataVersion(int v) { dataVersion = v; }

    /** Purchases reported with request 24, each "orderId|itemId|purchaseState|purchaseTime|type". */
    public List<String> purchases() { return new ArrayList<>(purchases); }

    /** How many times a wallpaper (wallpapers/<checkout id>.jpg) has been fetched. */
    public int wallpaperDownloads() { return wallpaperDownloads.get(); }

    /** Until called again with null, passes each answer to request id through change (a test's odd answers). */
    public void alter(int id, UnaryOperator<String> change) { if (change == null) alterations.remove(id); else alterations.put(id, change); }

    /**
     * A time from the data, relative to the start: "-7d 15:00" (that day at that local time) or a
     * sum of signed parts "+2h15m", "-0h30m" (= -30 minutes), "+0h-30m", "3d"; a leading sign
     * applies to the whole sum.
     */
    long at(String spec) {
        String s = spec.trim();
        Matcher day = Pattern.compile("([+-]?\\d+)d (\\d{1,2}):(\\d{2})").matcher(s);
        if (day.matches()) {
            ZoneId zone = ZoneId.systemDefault();
            LocalDate d = Instant.ofEpochMilli(startMillis).atZone(zone).toLocalDate().plusDays(Long.parseLong(day.group(1)));
            return d.atTime(Integer.parseInt(day.group(2)), Integer.parseInt(day.group(3))).atZone(zone).toInstant().toEpochMilli();
        }
        int sign = s.startsWith("-") ? -1 : 1;
        String body = s.replaceFirst("^[+-]", "");
        if (!body.matches("([+-]?\\d+[dhm])+")) throw new IllegalArgumentException("bad time " + spec);
        Matcher part = Pattern.compile("([+-]?\\d+)([dhm])").matcher(body);
        long minutes = 0;
        while (part.find())
            minutes += Long.parseLong(part.group(1)) * (part.group(2).equals("d") ? 1440 : part.group(2).equals("h") ? 60 : 1);
        return startMillis + sign * minutes * 60000L;
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getRawQuery();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.equals("/api")) {
                Map<String, String> f = form(query);
                f.putAll(form(new String(body, StandardCharsets.UTF_8)));
                String answer = f.containsKey("id") && f.get("id").matches("\\d+") ? api(Integer.parseInt(f.get("id")), f) : null;
                UnaryOperator<String> change = answer == null ? null : alterations.get(Integer.parseInt(f.get("id")));
                if (change != null) answer = change.apply(answer);
                if (verbose) System.out.println("api " + f + " -> " + (answer == null ? "404" : answer.length() + " chars"));
                send(ex, answer == null ? 404 : 200, "text/plain; charset=utf-8", answer == null ? "unknown request" : answer);
            } else if (path.equals("/upload")) {
                String answer = fanTalk.upload(form(query).get("user"), body);
                send(ex, 200, "text/plain; charset=utf-8", answer == null ? "" : answer);
            } else if (path.equals("/confirm")) {
                send(ex, 200, "text/html; charset=utf-8", fanTalk.confirm(query));
            } else if (path.startsWith("/appImages/") && path.endsWith(".png")) {
                String file = path.substring("/appImages/".length()), folder = file.substring(0, Math.max(0, file.indexOf('/')));
                byte[] png = folder.equals("userProfilePictures") ? fanTalk.picture(file)
                        : folder.isEmpty() ? null : image(folder, file.substring(folder.length() + 1, file.length() - 4));
                send(ex, png == null ? 404 : 200, "image/png", png == null ? new byte[0] : png);
            } else if (path.startsWith("/wallpapers/") && path.endsWith(".jpg")) {
                wallpaperDownloads.incrementAndGet();
                // A JPEG, sent untyped: the JVM hosting the app would turn an image type into an image
                // producer where Android's URL.getContent gives the stream that ShopHelper reads.
                send(ex, 200, "application/octet-stream", wallpaper(path));
            } else if (path.startsWith("/pages/")) {
                send(ex, 200, "text/html; charset=utf-8", page(path.substring("/pages/".length())));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", "error");
        }
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null) return m;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) m.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type, text.strip().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- requests ----

    /** The answer to request id with its params, or null for an unknown request. */
    String api(int id, Map<String, String> f) {
        String[] p = new String[8];
        for (int i = 1; i <= 7; i++) p[i] = f.get("p" + i);
        if (FANTALK_IDS.contains(id)) return fanTalk.handle(id, p);
        switch (id) {
            case 2: return football.table(p[2]);
            case 3: {
                if ("results_matches".equals(p[1])) return football.results(Football.ofTeam(p[3]));
                String live = football.live(Football.ofTeam(p[3]));
                return "true".equals(p[4]) && live.equals("[]") ? "none" : live;
            }
            case 4: return football.fixtures(Football.ofTeam(p[3]));
            case 7: return appDetails();
            case 15: return "true".equals(p[2]) ? latestNews() : news();
            case 16: return String.valueOf(dataVersion);
            case 21: return links();
            case 23: return shop();
            case 24:
                purchases.add(String.join("|", p[1], p[2], p[3], p[4], p[5]));
                return "recorded";
            case 30: {
                String country = country(p[2]);
                if ("fixtures_categories".equals(p[1])) return football.categories(country, football::notStarted, false);
                if ("results_categories".equals(p[1])) return football.categories(country, football::finished, false);
                if ("leaguetable_categories".equals(p[1])) return football.categories(country, m -> true, true);
                return "[]";
            }
            case 31:
                if ("fixtures_matches".equals(p[1])) return football.fixtures(Football.inLeague(p[3]));
                if ("results_matches".equals(p[1])) return football.results(Football.inLeague(p[3]));
                if ("live_matches".equals(p[1])) return football.live(Football.inLeague(p[3]));
                return "[]";
            case 32: return football.countries();
            case 33: return football.categories(p[3], football::live, false);
            case 34: {
                String league = p[2] == null ? null : football.leagueOf(p[2]);
                return league == null ? "[]" : football.table(league);
            }
            default: return null;
        }
    }

    /** The country ref in "/soccernew/norland", "/soccernew/norland_shedule" or "standings/norland.xml". */
    private static String country(String path) {
        if (path == null) return "";
        return path.substring(path.lastIndexOf('/') + 1).replaceFirst("\\.xml$", "").replaceFirst("_shedule$", "");
    }

    /** [A] app details (request 7); the feed and page addresses are this server's. */
    private String appDetails() {
        Json a = Json.obj();
        app.forEach((k, v) -> a.put(k, k.equals("dv") ? String.valueOf(dataVersion) : v.replace("{base}", baseUrl())));
        return Json.array(List.of(a));
    }

    /** News items (club.txt "news|id|time|source|title|description") dated up to now, newest first. */
    private List<String[]> currentNews() {
        List<String[]> list = new ArrayList<>();
        for (String[] n : news) if (at(n[2]) <= now()) list.add(n);
        list.sort((a, b) -> Long.compare(at(b[2]), at(a[2])));
        return list;
    }

    /** [N] news (request 15). */
    private String news() {
        SimpleDateFormat rfc = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
        rfc.setTimeZone(TimeZone.getTimeZone("UTC"));
        List<Json> items = new ArrayList<>();
        for (String[] n : currentNews()) {
            String link = baseUrl() + "pages/news/" + n[1];
            items.add(Json.obj().put("image", n[1]).put("title", n[4]).put("description", n[5]).put("newssource", n[3])
                    .put("link", link).put("translationlink", link + "?translated=1")
                    .put("pubDate", rfc.format(new Date(at(n[2])))).put("hash", imageHash("newsThumbs", n[1])));
        }
        return items.isEmpty() ? "[]" : Json.obj().put("value", Json.obj().put("items", items)).toString();
    }

    /** The newest news item's time in seconds (fits an int, as UpdateService parses it). */
    private String latestNews() {
        List<String[]> list = currentNews();
        return list.isEmpty() ? "[]" : String.valueOf(at(list.get(0)[2]) / 1000);
    }

    /** [LK] links (request 21), from club.txt "link|lid|title|description|url". */
    private String links() {
        List<Json> list = new ArrayList<>();
        for (String[] l : links)
            list.add(Json.obj().put("lid", l[1]).put("lt", l[2]).put("ld", l[3])
                    .put("lu", l[4].replace("{base}", baseUrl())).put("li", imageHash("linkThumbs", l[1])));
        return Json.array(list);
    }

    /** [S] shop (request 23), from club.txt "shop|id|type|title|checkout id|price"; the title carries the price, as the
     *  app's list shows only the title; wallpapers are served here. */
    private String shop() {
        List<Json> list = new ArrayList<>();
        for (String[] s : shop) {
            boolean external = s[2].equals("external");
            list.add(Json.obj().put("shop_item_id", s[1]).put("shop_item_type", s[2]).put("shop_item_title", s[3] + " (" + s[5] + ")")
                    .put("shop_item_checkout_id", s[4]).put("shop_item_price", s[5])
                    .put("shop_item_external_url", external ? baseUrl() + "wallpapers/" + s[4] + ".jpg" : "")
                    .put("shop_item_external_thumb_url", external ? baseUrl() + "appImages/shopThumbs/" + s[4] + ".png" : ""));
        }
        return Json.array(list);
    }

    // ---- images and pages ----

    /** The MD5 of the image served at appImages/folder/name.png, as the app compares it. */
    String imageHash(String folder, String name) {
        return Png.md5(image(folder, name));
    }

    /** A plain PNG whose colour is derived from its folder and name. */
    private byte[] image(String folder, String name) {
        return images.computeIfAbsent(folder + "/" + name, key -> {
            boolean flag = folder.equals("countryFlags"), thumb = folder.endsWith("Thumbs");
            return Png.solid(colour(key), flag ? 48 : thumb ? 80 : 48, flag ? 32 : thumb ? 60 : 48);
        });
    }

    private static int colour(String key) {
        int h = Integer.parseInt(Png.md5(key.getBytes(StandardCharsets.UTF_8)).substring(0, 4), 16);
        return Color.HSBtoRGB(h / 65536f, 0.45f + (h % 3) * 0.15f, 0.9f) & 0xffffff;
    }

    private byte[] wallpaper(String path) throws IOException {
        BufferedImage img = new BufferedImage(480, 800, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(colour(path)));
        g.fillRect(0, 0, 480, 800);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    /** Plain pages: "othernews" (the news WebView), "news/<id>" (a story) and any other link target. */
    private String page(String name) {
        StringBuilder b = new StringBuilder();
        if (name.equals("othernews")) {
            b.append("<h1>Other football news</h1><ul>");
            for (String[] n : currentNews()) b.append("<li>").append(html(n[4])).append(" (").append(html(n[3])).append(")</li>");
            b.append("</ul>");
        } else if (name.startsWith("news/")) {
            for (String[] n : news)
                if (n[1].equals(name.substring(5)))
                    b.append("<h1>").append(html(n[4])).append("</h1><p>").append(html(n[5])).append("</p>");
        }
        if (b.length() == 0) b.append("<h1>").append(html(name)).append("</h1><p>A page of the club server.</p>");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Club server</title></head><body>" + b + "</body></html>";
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static List<String> lines(Path file) {
        try {
            List<String> out = new ArrayList<>();
            for (String l : Files.readAllLines(file, StandardCharsets.UTF_8))
                if (!l.isBlank() && !l.startsWith("#")) out.add(l);
            return out;
        } catch (IOException e) {
            throw new UncheckedIOException("club server data: " + file.toAbsolutePath(), e);
        }
    }
}
