/*
 * Part of the stand-in server (see StandInServer): its data and state. The data ships as tab-separated tables in
 * stubs/standin/data (first line: the column names); what requests change (accounts, sessions, play logs ...) is kept
 * here while the server runs. Dates that the data gives as "days ago" are counted from today.
 */
package standin.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class Store {

    /** The genre codes of the app's genre list, with their names. */
    static final Map<String, String> GENRES = new LinkedHashMap<>();

    static {
        String[] pairs = {"B", "발라드", "POP", "POP", "RH", "랩/힙합", "D", "댄스", "R", "ROCK", "RB", "R&B", "T", "트로트",
                "I", "인디", "DM", "어린이/동요", "OST", "OST", "M", "뮤지컬", "JPOP", "일본곡", "CO", "크로스오버", "ETC", "기타"};
        for (int i = 0; i < pairs.length; i += 2) {
            GENRES.put(pairs[i], pairs[i + 1]);
        }
    }

    /** The session id the app sends when nobody is logged in. */
    static final String NO_SESSION = "10000";

    final Path dataDir;
    final String baseUrl;
    final List<Map<String, String>> songs = new ArrayList<>();
    final List<Map<String, String>> accounts = new ArrayList<>();
    final Map<String, String> sessions = new HashMap<>();
    final List<Map<String, String>> plays = new ArrayList<>();
    public final Map<String, String> settings = new HashMap<>();
    final List<Map<String, String>> banners = new ArrayList<>();
    final List<Map<String, String>> themes = new ArrayList<>();
    final List<Map<String, String>> picks = new ArrayList<>();
    public final Map<String, Map<String, String>> pushKeys = new HashMap<>();
    /** The video-ad SDK's VAST requests, with their query. */
    public final List<Map<String, String>> adRequests = new ArrayList<>();
    /** Liked song numbers per custId. */
    final Map<String, Set<String>> likes = new HashMap<>();
    /** What users sent: questions (spec 15) and review answers (spec 18), oldest first. */
    public final List<Map<String, String>> questions = new ArrayList<>();
    public final List<Map<String, String>> reviews = new ArrayList<>();
    /** Coupon keys with their days: none ships, and nothing here makes one. */
    final Map<String, Integer> coupons = new HashMap<>();
    /** Tables an area keeps to itself (see own), by name. */
    private final Map<String, List<Map<String, String>>> own = new HashMap<>();
    /** The key settings (pitch, tempo, transformYn ...) sent with a like, by custId + "/" + song number. */
    final Map<String, Map<String, String>> likeKeys = new HashMap<>();
    /** The words of the searches made, one entry per search. */
    final List<String> searches = new ArrayList<>();

    Store(Path dataDir, String baseUrl) throws IOException {
        this.dataDir = dataDir;
        this.baseUrl = baseUrl;
        reset();
    }

    /** Back to the shipped data: what requests changed is forgotten. */
    public void reset() throws IOException {
        for (List<?> table : List.of(songs, accounts, plays, banners, themes, picks, adRequests, questions, reviews, searches)) {
            table.clear();
        }
        for (Map<?, ?> state : List.of(sessions, settings, pushKeys, likes, coupons, likeKeys)) {
            state.clear();
        }
        songs.addAll(table("songs"));
        for (Map<String, String> song : songs) {
            song.put("commingDate", daysAgo(song.remove("released")).format(DateTimeFormatter.ofPattern("yy.MM.dd")));
        }
        accounts.addAll(table("accounts"));
        for (Map<String, String> account : accounts) {
            account.put("ticketEnd", today().plusDays(Integer.parseInt(account.remove("remainDay"))).toString());
        }
        for (Map<String, String> session : table("sessions")) {
            sessions.put(session.get("sessId"), session.get("custId"));
        }
        for (Map<String, String> seed : table("plays")) {
            long time = daysAgo(seed.get("daysAgo")).atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
            for (int i = 0; i < Integer.parseInt(seed.get("count")); i++) {
                addPlay(seed.get("custId"), seed.get("pro"), time + i);
            }
        }
        for (Map<String, String> setting : table("settings")) {
            settings.put(setting.get("key"), setting.get("value"));
        }
        for (Map<String, String> seed : table("searches")) {
            searches.addAll(java.util.Collections.nCopies(Integer.parseInt(seed.get("count")), seed.get("word")));
        }
        banners.addAll(table("banners"));
        themes.addAll(table("themes"));
        picks.addAll(table("picks"));
        for (Map.Entry<String, List<Map<String, String>>> entry : own.entrySet()) {
            entry.getValue().clear();
            entry.getValue().addAll(table(entry.getKey()));
        }
    }

    /** An area's own table (data/NAME.tsv), loaded on first use and again on every reset; requests may change it. */
    List<Map<String, String>> own(String name) throws IOException {
        if (!own.containsKey(name)) {
            own.put(name, table(name));
        }
        return own.get(name);
    }

    /** Reads one table of the data folder; "{base}" in a value becomes this server's address. */
    List<Map<String, String>> table(String name) throws IOException {
        List<String> lines = Files.readAllLines(dataDir.resolve(name + ".tsv"), StandardCharsets.UTF_8);
        String[] columns = lines.get(0).split("\t", -1);
        List<Map<String, String>> rows = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            if (line.isEmpty()) {
                continue;
            }
            String[] values = line.split("\t", -1);
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < columns.length; i++) {
                row.put(columns[i], i < values.length ? values[i].replace("{base}", baseUrl) : "");
            }
            rows.add(row);
        }
        return rows;
    }

    static LocalDate today() {
        return LocalDate.now();
    }

    static LocalDate daysAgo(String days) {
        return today().minusDays(Integer.parseInt(days));
    }

    public void addPlay(String custId, String pro, long time) {
        Map<String, String> play = new HashMap<>();
        play.put("custId", custId);
        play.put("pro", pro);
        play.put("time", Long.toString(time));
        plays.add(play);
    }

    /** The account of a session, or null when the session is unknown (or nobody's). */
    public Map<String, String> account(String sessId) {
        String custId = sessId == null ? null : sessions.get(sessId);
        return custId == null ? null : accountById(custId);
    }

    public Map<String, String> accountById(String custId) {
        for (Map<String, String> account : accounts) {
            if (account.get("custId").equals(custId)) {
                return account;
            }
        }
        return null;
    }

    Map<String, String> song(String pro) {
        for (Map<String, String> song : songs) {
            if (song.get("pro").equals(pro)) {
                return song;
            }
        }
        return null;
    }

    /** Days left on the account's ticket. */
    static long remainDay(Map<String, String> account) {
        return Math.max(0, ChronoUnit.DAYS.between(today(), LocalDate.parse(account.get("ticketEnd"))));
    }

    /** The user fields the app copies into its UserInfo (specs 2, 6, 601, 721, 722). */
    static Map<String, String> userFields(Map<String, String> account) {
        Map<String, String> row = new LinkedHashMap<>();
        for (String key : new String[]{"custId", "nickName", "custName", "emailAddr", "phoneNum", "custNo", "autoSettleSts",
                "ishm", "isinapp", "authType", "agreeYn", "agreeDate"}) {
            row.put(key, account.get(key));
        }
        row.put("remainDay", Long.toString(remainDay(account)));
        return row;
    }

    /** The plays of one user (all users for null), newest first. */
    List<Map<String, String>> playsOf(String custId) {
        return plays.stream()
                .filter(play -> custId == null || play.get("custId").equals(custId))
                .sorted(Comparator.comparing((Map<String, String> play) -> Long.parseLong(play.get("time"))).reversed())
                .collect(Collectors.toList());
    }

    /** Play counts per song number over the given plays, highest first (ties by song number). */
    static List<Map.Entry<String, Long>> countByPro(List<Map<String, String>> plays) {
        Map<String, Long> counts = plays.stream().collect(Collectors.groupingBy(play -> play.get("pro"), Collectors.counting()));
        return counts.entrySet().stream()
                .sorted(Map.Entry.<String, Long>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey()))
                .collect(Collectors.toList());
    }

    /**
     * Shares of the given plays by a column of their songs ("genre", or "song" = singer), highest first, at most 5, as
     * {taste, tp} (genres by name, with their genreCode).
     */
    List<Map<String, String>> shares(List<Map<String, String>> plays, String column) {
        Map<String, Long> counts = plays.stream().collect(Collectors.groupingBy(play -> song(play.get("pro")).get(column), Collectors.counting()));
        return counts.entrySet().stream()
                .sorted(Map.Entry.<String, Long>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey()))
                .limit(5)
                .map(entry -> {
                    Map<String, String> row = StartSpecs.row("taste", GENRES.getOrDefault(entry.getKey(), entry.getKey()),
                            "tp", Long.toString(Math.round(100.0 * entry.getValue() / plays.size())));
                    if (column.equals("genre")) {
                        row.put("genreCode", entry.getKey());
                    }
                    return row;
                })
                .collect(Collectors.toList());
    }

    /** A song as the app's lists read it (notes: the canonical song row), for the given user (or nobody). */
    Map<String, String> songRow(Map<String, String> song, Map<String, String> account) {
        Map<String, String> row = new LinkedHashMap<>(song);
        row.remove("genre");
        row.put("transformYn", "N");
        row.put("fsYn", account != null && likes.getOrDefault(account.get("custId"), Set.of()).contains(song.get("pro")) ? "Y" : "N");
        row.put("playCnt", Long.toString(plays.stream().filter(play -> play.get("pro").equals(song.get("pro"))).count()));
        return row;
    }

    List<Map<String, String>> songRows(List<String> pros, Map<String, String> account) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (String pro : pros) {
            Map<String, String> song = song(pro);
            if (song != null) {
                rows.add(songRow(song, account));
            }
        }
        return rows;
    }

    /** One page of rows as the app's lists ask for them ("pageNo" from 1, "rowCnt" rows a page). */
    static <T> List<T> page(List<T> rows, Map<String, String> request) {
        int count = Integer.parseInt(request.get("rowCnt"));
        int from = Math.min(rows.size(), (Integer.parseInt(request.get("pageNo")) - 1) * count);
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + count)));
    }
}
