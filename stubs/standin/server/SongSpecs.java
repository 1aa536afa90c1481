/*
 * Part of the stand-in server (see StandInServer): the specIds of the song lists, search, recommendations and my lists.
 * 300 charts (PS by the players' age and gender, GS by genre, MRS popular/new MR songs), 310 new songs of a month,
 * 301/302/303 taste analysis, 304/305 recommendations, 316 weather songs, 307/308 themes, 101 popular searches,
 * 102 search, 201 recent songs, 202 liked songs, 203 like/unlike, 601 ticket check.
 */
package standin.server;

import static standin.server.StartSpecs.row;

import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

class SongSpecs implements StandInServer.Area {

    private Store store;

    @Override
    public void register(StandInServer server) {
        store = server.store;
        server.spec("300", this::chart);
        server.spec("310", request -> {
            String month = request.get("yyyymm").substring(2, 4) + "." + request.get("yyyymm").substring(4);
            return songs(request, store.songs.stream().filter(song -> song.get("commingDate").startsWith(month))
                    .sorted(Comparator.comparing((Map<String, String> song) -> song.get("commingDate")).reversed()));
        });
        server.spec("301", server.signedIn((account, request) -> {
            List<Map<String, String>> plays = store.playsOf(account.get("custId"));
            return plays.isEmpty() ? Reply.ok() : Reply.ok(List.of(row("title1", account.get("nickName") + "님의 취향 분석")),
                    store.shares(plays, "genre"));
        }));
        server.spec("302", server.signedIn(this::analysis));
        server.spec("303", server.signedIn(this::analysisSongs));
        server.spec("304", server.signedIn(this::recommendTitles));
        server.spec("305", server.signedIn(this::recommend));
        server.spec("316", server.signedIn((account, request) -> {
            String season = new String[]{"겨울", "봄", "여름", "가을"}[Store.today().getMonthValue() % 12 / 3];
            long since = Store.today().minusDays(30).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
            List<String> pros = Store.countByPro(store.playsOf(null).stream().filter(play -> Long.parseLong(play.get("time")) >= since)
                    .collect(Collectors.toList())).stream().limit(9).map(Map.Entry::getKey).collect(Collectors.toList());
            return Reply.ok(List.of(row("title", season + " 날씨에 많이 부른 노래")), store.songRows(pros, account));
        }));
        server.spec("307", request -> Reply.ok(store.themes.stream()
                .map(theme -> row("imgUrl", theme.get("imgUrl"), "title", theme.get("title"), "seq", theme.get("seq")))
                .collect(Collectors.toList())));
        server.spec("308", request -> {
            for (Map<String, String> theme : store.themes) {
                if (theme.get("seq").equals(request.get("seq"))) {
                    return Reply.ok(Store.page(store.songRows(List.of(theme.get("pros").split(",")), store.account(request.get("sessId"))), request));
                }
            }
            return Reply.fail("테마를 찾을 수 없습니다.");
        });
        server.spec("101", request -> {
            List<String> words = store.searches.stream().collect(Collectors.groupingBy(word -> word, Collectors.counting()))
                    .entrySet().stream()
                    .sorted(Map.Entry.<String, Long>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey()))
                    .map(Map.Entry::getKey).collect(Collectors.toList());
            List<Map<String, String>> rows = new ArrayList<>();
            for (String word : words) {
                rows.add(row("rn", Integer.toString(rows.size() + 1), "title", word));
            }
            return Reply.ok(Store.page(rows, request));
        });
        server.spec("102", this::search);
        server.spec("201", server.signedIn((account, request) -> Reply.ok(Store.page(store.songRows(store.playsOf(account.get("custId")).stream()
                .map(play -> play.get("pro")).distinct().collect(Collectors.toList()), account), request))));
        server.spec("202", server.signedIn((account, request) -> {
            List<Map<String, String>> rows = store.songRows(new ArrayList<>(store.likes.getOrDefault(account.get("custId"), Set.of())), account);
            for (Map<String, String> row : rows) {
                row.putAll(store.likeKeys.getOrDefault(account.get("custId") + "/" + row.get("pro"), Map.of()));
            }
            return Reply.ok(Store.page(rows, request));
        }));
        server.spec("203", server.signedIn(this::like));
        server.spec("601", server.signedIn((account, request) -> {
            Map<String, String> product = Store.userFields(account);
            product.keySet().retainAll(List.of("custNo", "autoSettleSts", "ishm", "remainDay", "isinapp"));
            return Reply.ok(List.of(product));
        }));
    }

    private Reply songs(Map<String, String> request, java.util.stream.Stream<Map<String, String>> songs) {
        Map<String, String> account = store.account(request.get("sessId"));
        return Reply.ok(Store.page(songs.map(song -> store.songRow(song, account)).collect(Collectors.toList()), request));
    }

    /** Song numbers of the given songs, most played in the given plays first (ties by song number). */
    private static List<String> byPlays(List<Map<String, String>> songs, List<Map<String, String>> plays) {
        Map<String, Long> counts = plays.stream().collect(Collectors.groupingBy(play -> play.get("pro"), Collectors.counting()));
        return songs.stream().map(song -> song.get("pro"))
                .sorted(Comparator.comparing((String pro) -> -counts.getOrDefault(pro, 0L)).thenComparing(pro -> pro))
                .collect(Collectors.toList());
    }

    /** Whether a play was made by a player of the agType: "ALL"|"M"|"F" then "ALL"|"10".."60" (60 and older). */
    private Predicate<Map<String, String>> players(String agType) {
        String gender = agType.startsWith("ALL") ? "ALL" : agType.substring(0, 1);
        String age = agType.substring(gender.length());
        return play -> {
            Map<String, String> account = store.accountById(play.get("custId"));
            return account != null && (gender.equals("ALL") || gender.equals(account.get("gender")))
                    && (age.equals("ALL") || Integer.parseInt(age) == Math.min(60, Period.between(
                    LocalDate.parse(account.get("birthDate"), DateTimeFormatter.BASIC_ISO_DATE), Store.today()).getYears() / 10 * 10));
        };
    }

    /** Spec 300: a chart ordered by play counts ("ago": its move since yesterday), or MR songs newest first (NMS). */
    private Reply chart(Map<String, String> request) {
        List<Map<String, String>> plays = store.playsOf(null);
        Predicate<Map<String, String>> kept = song -> true;
        switch (request.get("listType")) {
            case "PS":
                plays = plays.stream().filter(players(request.get("agType"))).collect(Collectors.toList());
                break;
            case "GS":
                kept = song -> song.get("genre").equals(request.get("genre"));
                break;
            case "MRS":
                kept = song -> !song.get("mr").equals("N");
                if ("NMS".equals(request.get("mrType"))) {
                    return songs(request, store.songs.stream().filter(kept)
                            .sorted(Comparator.comparing((Map<String, String> song) -> song.get("commingDate")).reversed()));
                }
                break;
            default:
                return Reply.fail("지원하지 않는 목록입니다.");
        }
        List<Map<String, String>> songs = store.songs.stream().filter(kept).collect(Collectors.toList());
        long today = Store.today().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        List<String> now = byPlays(songs, plays);
        List<String> before = byPlays(songs, plays.stream().filter(play -> Long.parseLong(play.get("time")) < today).collect(Collectors.toList()));
        List<Map<String, String>> rows = store.songRows(now, store.account(request.get("sessId")));
        for (int i = 0; i < rows.size(); i++) {
            int moved = before.indexOf(now.get(i)) - i;
            rows.get(i).put("rn", Integer.toString(i + 1));
            rows.get(i).put("ago", moved > 0 ? "+" : moved < 0 ? "-" : "0");
        }
        return Reply.ok(Store.page(rows, request));
    }

    /** Spec 302: the user's genres and singers (three each) and how long and how much the user has sung. */
    private Reply analysis(Map<String, String> account, Map<String, String> request) {
        List<Map<String, String>> plays = store.playsOf(account.get("custId"));
        List<Map<String, String>> counts = List.of();
        if (!plays.isEmpty()) {
            LocalDate first = java.time.Instant.ofEpochMilli(Long.parseLong(plays.get(plays.size() - 1).get("time")))
                    .atZone(ZoneId.systemDefault()).toLocalDate();
            counts = List.of(row("togetherDate", Long.toString(ChronoUnit.DAYS.between(first, Store.today()) + 1),
                    "singingCnt", Integer.toString(plays.size())));
        }
        return Reply.ok(List.of(row("title1", account.get("nickName") + "님이 즐겨 부르는 장르", "title2", account.get("nickName") + "님이 즐겨 부르는 가수")),
                store.shares(plays, "genre").stream().limit(3).collect(Collectors.toList()),
                store.shares(plays, "song").stream().limit(3).collect(Collectors.toList()), counts);
    }

    /** Spec 303: the user's songs of a genre (taste "Genre", title = its name) or a singer (taste "PS"), with play counts. */
    private Reply analysisSongs(Map<String, String> account, Map<String, String> request) {
        Function<Map<String, String>, String> column = "PS".equals(request.get("taste"))
                ? song -> song.get("song") : song -> Store.GENRES.get(song.get("genre"));
        List<Map<String, String>> plays = store.playsOf(account.get("custId")).stream()
                .filter(play -> column.apply(store.song(play.get("pro"))).equals(request.get("title"))).collect(Collectors.toList());
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map.Entry<String, Long> count : Store.countByPro(plays)) {
            Map<String, String> row = store.songRow(store.song(count.getKey()), account);
            row.put("playCnt", Long.toString(count.getValue()));
            rows.add(row);
        }
        return Reply.ok(rows);
    }

    /** The user's plays, or everybody's while the user has sung nothing. */
    private List<Map<String, String>> basis(Map<String, String> account) {
        List<Map<String, String>> mine = store.playsOf(account.get("custId"));
        return mine.isEmpty() ? store.playsOf(null) : mine;
    }

    /** Spec 304: the titles of the five recommendation lists and the singer the fifth is about. */
    private Reply recommendTitles(Map<String, String> account, Map<String, String> request) {
        String singer = store.shares(basis(account), "song").get(0).get("taste");
        String genre = store.shares(basis(account), "genre").get(0).get("taste");
        return Reply.ok(List.of(row("title1", genre + " 최신곡", "title2", account.get("nickName") + "님의 애창곡 다시 부르기",
                "title3", genre + " 취향 저격", "title4", "지금 가장 많이 부르는 노래", "title5", singer + "의 노래")),
                List.of(row("singer", singer)));
    }

    /**
     * Spec 305: list seq of the five: 0 the newest songs of the user's favourite genre, 1 the user's most sung songs,
     * 2 the favourite genre's most sung songs the user hasn't sung, 3 the most sung songs, 4 the singer's songs.
     */
    private Reply recommend(Map<String, String> account, Map<String, String> request) {
        List<Map<String, String>> all = store.playsOf(null);
        List<String> sung = store.playsOf(account.get("custId")).stream().map(play -> play.get("pro")).collect(Collectors.toList());
        String genre = store.shares(basis(account), "genre").get(0).get("genreCode");
        List<Map<String, String>> ofGenre = store.songs.stream().filter(song -> song.get("genre").equals(genre)).collect(Collectors.toList());
        List<String> pros;
        switch (request.get("seq")) {
            case "0":
                pros = ofGenre.stream().sorted(Comparator.comparing((Map<String, String> song) -> song.get("commingDate")).reversed())
                        .map(song -> song.get("pro")).collect(Collectors.toList());
                break;
            case "1":
                pros = Store.countByPro(store.playsOf(account.get("custId"))).stream().map(Map.Entry::getKey).collect(Collectors.toList());
                break;
            case "2":
                pros = byPlays(ofGenre, all).stream().filter(pro -> !sung.contains(pro)).collect(Collectors.toList());
                break;
            case "3":
                pros = Store.countByPro(all).stream().map(Map.Entry::getKey).collect(Collectors.toList());
                break;
            default:
                pros = byPlays(store.songs.stream().filter(song -> song.get("song").equals(request.get("singer"))).collect(Collectors.toList()), all);
        }
        return Reply.ok(Store.page(store.songRows(pros, account), request));
    }

    /** Spec 102: songs whose title or singer holds the word (spaces and case aside); none on page 1: no group. */
    private Reply search(Map<String, String> request) {
        String word = request.get("searchWord").toLowerCase();
        Map<String, String> account = store.account(request.get("sessId"));
        List<Map<String, String>> rows = store.songs.stream()
                .filter(song -> (song.get("title") + "\t" + song.get("song")).replace(" ", "").toLowerCase().contains(word))
                .map(song -> store.songRow(song, account)).collect(Collectors.toList());
        if (!"1".equals(request.get("pageNo"))) {
            return Reply.ok(Store.page(rows, request));
        }
        if (rows.isEmpty()) {
            return Reply.ok();
        }
        store.searches.add(request.get("searchWord"));
        return Reply.ok(Store.page(rows, request));
    }

    /** Spec 203: flag "ADD" likes the song with the key settings sent, "DEL" unlikes it. */
    private Reply like(Map<String, String> account, Map<String, String> request) {
        String key = account.get("custId") + "/" + request.get("pro");
        if ("ADD".equals(request.get("flag"))) {
            store.likes.computeIfAbsent(account.get("custId"), custId -> new LinkedHashSet<>()).add(request.get("pro"));
            Map<String, String> settings = new java.util.HashMap<>(request);
            settings.keySet().retainAll(List.of("pitch", "tempo", "basekey", "transformYn"));
            store.likeKeys.put(key, settings);
        } else {
            store.likes.getOrDefault(account.get("custId"), new LinkedHashSet<>()).remove(request.get("pro"));
            store.likeKeys.remove(key);
        }
        return Reply.ok();
    }
}
