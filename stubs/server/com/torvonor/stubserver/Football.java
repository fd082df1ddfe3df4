// Part of the stand-in club server (stands in for the club's football data feeds): countries,
// leagues, teams and matches from data/football.txt. Kick-offs are relative to the server's start,
// so fixtures, live games and results follow the server's clock; league tables are computed.
package com.torvonor.stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

class Football {

    // A game: 45 minutes, 15 minutes' break, 45 minutes; "live" lists hold it from 6 hours before
    // kick-off until 2 hours after the final whistle.
    static final int HALF_TIME = 45, SECOND_HALF = 60, FULL_TIME = 105, LIVE_BEFORE = 360, LIVE_AFTER = 120;

    static class Country { String fg, name; }
    static class League { String id, fg, name; boolean table; }
    static class Event { int minute; String type, side, player; }

    static class Match {
        String id, league, home, away, pen;
        long kickOff;
        boolean postponed;
        final List<Event> events = new ArrayList<>();
    }

    final Map<String, Country> countries = new LinkedHashMap<>();
    final Map<String, League> leagues = new LinkedHashMap<>();
    final Map<String, String> teams = new LinkedHashMap<>();
    final List<Match> matches = new ArrayList<>();
    private final ClubServer server;

    Football(ClubServer server, List<String> lines) {
        this.server = server;
        for (String line : lines) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "country": {
                    Country c = new Country();
                    c.fg = f[1]; c.name = f[2];
                    countries.put(c.fg, c);
                    break;
                }
                case "league": {
                    League l = new League();
                    l.id = f[1]; l.fg = f[2]; l.name = f[3]; l.table = f[4].equals("league");
                    leagues.put(l.id, l);
                    break;
                }
                case "team": teams.put(f[1], f[2]); break;
                case "match": {
                    Match m = new Match();
                    m.id = f[1]; m.league = f[2]; m.kickOff = server.at(f[3]); m.home = f[4]; m.away = f[5];
                    m.postponed = f[6].equals("Postponed");
                    m.pen = f[6].startsWith("Pen. ") ? f[6].substring(5) : null;
                    matches.add(m);
                    break;
                }
                case "event": {
                    Event e = new Event();
                    e.minute = Integer.parseInt(f[2]); e.type = f[3]; e.side = f[4]; e.player = f[5];
                    match(f[1]).events.add(e);
                    break;
                }
                default: throw new IllegalArgumentException("football.txt: " + line);
            }
        }
        for (Match m : matches) m.events.sort(Comparator.comparingInt(e -> e.minute));
        matches.sort(Comparator.comparingLong(m -> m.kickOff));
    }

    private Match match(String id) {
        for (Match m : matches) if (m.id.equals(id)) return m;
        throw new IllegalArgumentException("no match " + id);
    }

    // ---- the clock ----

    /** Whole minutes since kick-off (negative before). */
    private long elapsed(Match m) {
        return Math.floorDiv(server.now() - m.kickOff, 60000L);
    }

    boolean notStarted(Match m) { return elapsed(m) < 0 && !m.postponed; }
    boolean finished(Match m) { return m.postponed ? elapsed(m) >= 0 : elapsed(m) >= FULL_TIME; }
    boolean live(Match m) { long e = elapsed(m); return e >= -LIVE_BEFORE && e < FULL_TIME + LIVE_AFTER; }

    /** The status text of api-inventory [M]: countdown, minutes played, Half Time, Full Time, Pen., Postponed. */
    String status(Match m) {
        long e = elapsed(m);
        if (m.postponed && e >= 0) return "Postponed";
        if (e < 0) {
            long left = (m.kickOff - server.now() + 59999) / 60000;
            return left / 60 + "h " + left % 60 + "m";
        }
        if (e < HALF_TIME) return String.valueOf(e + 1);
        if (e < SECOND_HALF) return "Half Time";
        if (e < FULL_TIME) return String.valueOf(e - 14);
        return m.pen != null ? "Pen." : "Full Time";
    }

    /** The match minute the game has reached (events up to it have happened). */
    private long minute(Match m) {
        long e = elapsed(m);
        if (m.postponed || e < 0) return -1;
        return e < HALF_TIME ? e + 1 : e < SECOND_HALF ? HALF_TIME : e < FULL_TIME ? e - 14 : Long.MAX_VALUE;
    }

    private int[] score(Match m, long upTo) {
        int[] s = new int[2];
        for (Event e : m.events)
            if (e.type.equals("goal") && e.minute <= upTo) s[e.side.equals("home") ? 0 : 1]++;
        return s;
    }

    // ---- answers ----

    /** [K] countries (request 32). */
    String countries() {
        List<Json> list = new ArrayList<>();
        for (Country c : countries.values())
            list.add(Json.obj().put("fg", c.fg).put("display", c.name).put("image", server.imageHash("countryFlags", "flag_" + c.fg)));
        return Json.array(list);
    }

    /** [C] the leagues of a country that have fixtures / results / live games / a table (requests 30, 33). */
    String categories(String country, Predicate<Match> which, boolean tablesOnly) {
        Json cats = Json.obj();
        boolean any = false;
        for (League l : leagues.values()) {
            if (!l.fg.equals(country) || (tablesOnly && !l.table)) continue;
            if (tablesOnly || matches.stream().anyMatch(m -> m.league.equals(l.id) && which.test(m))) {
                cats.put(l.id, l.name);
                any = true;
            }
        }
        return any ? cats.toString() : "[]";
    }

    /** [F] fixtures not yet kicked off, of a league or of a team (requests 4, 31). */
    String fixtures(Predicate<Match> of) {
        List<Json> list = new ArrayList<>();
        for (Match m : matches) if (of.test(m) && notStarted(m)) list.add(common(m));
        return Json.array(list);
    }

    /** [M] finished results, newest first (requests 3, 31). */
    String results(Predicate<Match> of) {
        List<Json> list = new ArrayList<>();
        for (Match m : matches) if (of.test(m) && finished(m)) list.add(0, withScore(m));
        return Json.array(list);
    }

    /** [M] live games as the clock stands (requests 3, 31). */
    String live(Predicate<Match> of) {
        List<Json> list = new ArrayList<>();
        for (Match m : matches) if (of.test(m) && live(m)) list.add(withScore(m));
        return Json.array(list);
    }

    static Predicate<Match> inLeague(String id) { return m -> m.league.equals(id); }
    static Predicate<Match> ofTeam(String id) { return m -> m.home.equals(id) || m.away.equals(id); }

    private Json common(Match m) {
        League l = leagues.get(m.league);
        Date d = new Date(m.kickOff);
        return Json.obj().put("fix_id", m.id).put("c", l.id).put("cn", l.name).put("fg", l.fg)
                .put("mfd", fmt("yyyy-MM-dd", d)).put("md", fmt("EEE, d MMM yyyy", d)).put("mt", fmt("HH:mm", d))
                .put("lti", m.home).put("lt", teams.get(m.home)).put("vti", m.away).put("vt", teams.get(m.away))
                .put("elt", server.imageHash("teamEmblems", m.home)).put("evt", server.imageHash("teamEmblems", m.away));
    }

    private Json withScore(Match m) {
        long upTo = minute(m);
        int[] s = score(m, upTo), h = score(m, HALF_TIME);
        String[] pen = m.pen != null && upTo == Long.MAX_VALUE ? m.pen.split("-") : new String[] {"", ""};
        Map<String, List<Json>> byType = new LinkedHashMap<>();
        int[] run = new int[2];
        for (int i = 0; i < m.events.size(); i++) {
            Event e = m.events.get(i);
            if (e.minute > upTo) continue;
            String result = "";
            if (e.type.equals("goal")) {
                run[e.side.equals("home") ? 0 : 1]++;
                result = run[0] + "-" + run[1];
            }
            byType.computeIfAbsent(e.type, k -> new ArrayList<>()).add(Json.obj()
                    .put("minute", String.valueOf(e.minute)).put("team", e.side.equals("home") ? "localteam" : "visitorteam")
                    .put("player", e.player).put("result", result)
                    .put("playerId", String.valueOf(Math.abs(e.player.hashCode()) % 100000))
                    .put("eventid", m.id + String.format("%02d", i)));
        }
        Json events = Json.obj();
        byType.forEach(events::put);
        boolean started = upTo >= 0;
        return common(m).put("ms", status(m))
                .put("ltg", started ? String.valueOf(s[0]) : "").put("vtg", started ? String.valueOf(s[1]) : "")
                .put("ht", upTo >= HALF_TIME ? h[0] + "-" + h[1] : "").put("pls", pen[0]).put("pvs", pen[1])
                .put("events", byType.isEmpty() ? new ArrayList<>() : events);
    }

    /** [LT] the table of a league, computed from its finished matches (requests 2, 34). */
    String table(String leagueId) {
        League l = leagues.get(leagueId);
        if (l == null || !l.table) return "[]";
        Map<String, int[]> rows = new LinkedHashMap<>(); // played, won, drawn, lost, for, against
        Map<String, StringBuilder> form = new LinkedHashMap<>();
        for (Match m : matches) {
            if (!m.league.equals(l.id)) continue;
            for (String t : new String[] {m.home, m.away}) {
                rows.putIfAbsent(t, new int[6]);
                form.putIfAbsent(t, new StringBuilder());
            }
            if (m.postponed || !finished(m)) continue;
            int[] s = score(m, Long.MAX_VALUE);
            record(rows.get(m.home), form.get(m.home), s[0], s[1]);
            record(rows.get(m.away), form.get(m.away), s[1], s[0]);
        }
        List<String> order = new ArrayList<>(rows.keySet());
        order.sort(Comparator.<String>comparingInt(t -> -points(rows.get(t)))
                .thenComparingInt(t -> -(rows.get(t)[4] - rows.get(t)[5]))
                .thenComparingInt(t -> -rows.get(t)[4]).thenComparing(teams::get));
        List<Json> list = new ArrayList<>();
        for (String t : order) {
            int[] r = rows.get(t);
            String f = form.get(t).toString();
            list.add(Json.obj().put("c", l.id).put("cn", l.name).put("ti", t).put("p", String.valueOf(list.size() + 1))
                    .put("n", teams.get(t)).put("f", f.substring(Math.max(0, f.length() - 5)))
                    .put("gp", String.valueOf(r[0])).put("w", String.valueOf(r[1])).put("d", String.valueOf(r[2]))
                    .put("l", String.valueOf(r[3])).put("gs", String.valueOf(r[4])).put("ga", String.valueOf(r[5]))
                    .put("t_gd", String.valueOf(r[4] - r[5])).put("t_p", String.valueOf(points(r)))
                    .put("te", server.imageHash("teamEmblems", t)));
        }
        return Json.array(list);
    }

    /** The league (with a table) a team plays in, or null. */
    String leagueOf(String team) {
        for (Match m : matches)
            if (ofTeam(team).test(m) && leagues.get(m.league).table) return m.league;
        return null;
    }

    private static void record(int[] r, StringBuilder form, int scored, int conceded) {
        r[0]++;
        r[scored > conceded ? 1 : scored == conceded ? 2 : 3]++;
        r[4] += scored;
        r[5] += conceded;
        form.append(scored > conceded ? 'W' : scored == conceded ? 'D' : 'L');
    }

    private static int points(int[] r) {
        return 3 * r[1] + r[2];
    }

    private static String fmt(String pattern, Date d) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(d);
    }
}
