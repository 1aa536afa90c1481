/*
 * Part of the stand-in server (see StandInServer): the specIds of the app's start and Home tab.
 * 999 version check, 6 user info / session check, 10 push key, 16 marketing consent, 99 Home header, 200 Home,
 * 860 popup banner, 12 event banner.
 */
package standin.server;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

class StartSpecs implements StandInServer.Area {

    private Store store;

    @Override
    public void register(StandInServer server) {
        store = server.store;
        server.spec("999", request -> Reply.ok(List.of(row("appsVersion", store.settings.get("appsVersion"),
                "updateFlag", store.settings.get("updateFlag")))));
        server.spec("6", server.signedIn((account, request) -> Reply.ok(List.of(Store.userFields(account)))));
        server.spec("10", request -> {
            store.pushKeys.put(request.get("deviceId"), row("sessId", request.get("sessId"), "userId", request.get("userId")));
            return Reply.ok();
        });
        server.spec("16", this::marketingConsent);
        server.spec("99", server.signedIn(this::header));
        server.spec("200", this::home);
        server.spec("860", request -> Reply.ok(banners("popup")));
        server.spec("12", request -> Reply.ok(banners("event")));
    }

    static Map<String, String> row(String... keysAndValues) {
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            row.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return row;
    }

    private List<Map<String, String>> banners(String kind) {
        return store.banners.stream().filter(banner -> banner.get("kind").equals(kind))
                .map(banner -> {
                    Map<String, String> row = new LinkedHashMap<>(banner);
                    row.remove("kind");
                    return row;
                }).collect(Collectors.toList());
    }

    private Reply marketingConsent(Map<String, String> request) {
        Map<String, String> account = store.account(request.get("sessId"));
        if (account == null) {
            return Reply.fail("로그인이 필요합니다.");
        }
        String date = Store.today().format(DateTimeFormatter.ofPattern("yyyy.MM.dd"));
        account.put("agreeYn", request.get("agreeYn"));
        account.put("agreeDate", date.replace(".", ""));
        return Reply.code("true", "Y".equals(request.get("agreeYn"))
                ? "마케팅 정보 수신에 동의하셨습니다.\n(" + date + ")" : "마케팅 정보 수신을 거부하셨습니다.\n(" + date + ")");
    }

    /** Spec 99: "S2" with the user's last song when the user has sung, otherwise a greeting. */
    private Reply header(Map<String, String> account, Map<String, String> request) {
        List<Map<String, String>> mine = store.playsOf(account.get("custId"));
        if (mine.isEmpty()) {
            return Reply.ok(List.of(row("code", "M1", "title", account.get("nickName") + "님, 첫 노래를 불러보세요!")));
        }
        return Reply.ok(List.of(row("code", "S2", "title",
                "최근에 부른 '" + store.song(mine.get(0).get("pro")).get("title") + "', 오늘 한 번 더?")));
    }

    private List<String> topPros(List<Map<String, String>> plays, int limit) {
        return Store.countByPro(plays).stream().limit(limit).map(Map.Entry::getKey).collect(Collectors.toList());
    }

    /** Spec 200: the Home tab's 11 groups, from the catalogue, the play logs and the user's own history. */
    private Reply home(Map<String, String> request) {
        Map<String, String> account = store.account(request.get("sessId"));
        List<Map<String, String>> all = store.playsOf(null);
        List<Map<String, String>> mine = account == null ? List.of() : store.playsOf(account.get("custId"));
        List<Map<String, String>> basis = mine.isEmpty() ? all : mine;

        Map<String, String> titles = row("title02", account == null ? "인기 장르 분석" : account.get("nickName") + "님의 취향 분석",
                "title03", "최근 부른 노래", "title07", Store.today().getMonthValue() + "월의 테마", "title09", "주목해야 할 오늘의 레전드");

        List<String> favorite = topPros(basis, 1);

        List<String> recent = mine.stream().map(play -> play.get("pro")).distinct().limit(9).collect(Collectors.toList());

        // Recommended: the most sung songs of the user's (or everybody's) favourite genre that the user hasn't sung.
        String genre = store.shares(basis, "genre").isEmpty() ? "B" : store.shares(basis, "genre").get(0).get("genreCode");
        List<String> sung = mine.stream().map(play -> play.get("pro")).collect(Collectors.toList());
        List<String> recommend = store.songs.stream()
                .filter(song -> song.get("genre").equals(genre) && !sung.contains(song.get("pro")))
                .sorted(Comparator.comparing((Map<String, String> song) -> -Long.parseLong(store.songRow(song, null).get("playCnt"))))
                .map(song -> song.get("pro")).limit(9).collect(Collectors.toList());

        Map<String, Long> bySinger = all.stream().collect(Collectors.groupingBy(play -> store.song(play.get("pro")).get("song"), Collectors.counting()));
        List<Map<String, String>> artists = bySinger.entrySet().stream()
                .sorted(Map.Entry.<String, Long>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey()))
                .limit(10).map(entry -> row("singer", entry.getKey())).collect(Collectors.toList());

        String yesterday = Store.today().minusDays(1).toString();
        List<String> yesterdays = topPros(all.stream().filter(play -> java.time.Instant.ofEpochMilli(Long.parseLong(play.get("time")))
                .atZone(java.time.ZoneId.systemDefault()).toLocalDate().toString().equals(yesterday)).collect(Collectors.toList()), 9);

        List<Map<String, String>> theme = new ArrayList<>();
        if (!store.themes.isEmpty()) {
            Map<String, String> current = store.themes.get(Store.today().getMonthValue() % store.themes.size());
            List<String> singers = new ArrayList<>();
            for (String pro : current.get("pros").split(",")) {
                singers.add(store.song(pro).get("song"));
            }
            theme.add(row("imgUrl", current.get("imgUrl"), "title", current.get("title"),
                    "song", singers.stream().distinct().limit(3).collect(Collectors.joining(", ")), "seq", current.get("seq")));
        }

        List<Map<String, String>> legends = store.picks.stream().filter(pick -> pick.get("listType").equals("PICK")).limit(5)
                .map(pick -> row("thumbnail", pick.get("thumbnail"), "videoId", pick.get("videoId"), "title", pick.get("title")))
                .collect(Collectors.toList());

        // New and popular: songs released in the last 60 days, most sung first.
        Map<String, Long> counts = new HashMap<>();
        Store.countByPro(all).forEach(entry -> counts.put(entry.getKey(), entry.getValue()));
        String since = Store.today().minusDays(60).format(DateTimeFormatter.ofPattern("yy.MM.dd"));
        List<String> fresh = store.songs.stream().filter(song -> song.get("commingDate").compareTo(since) >= 0)
                .sorted(Comparator.comparing((Map<String, String> song) -> -counts.getOrDefault(song.get("pro"), 0L)))
                .map(song -> song.get("pro")).limit(9).collect(Collectors.toList());

        return Reply.ok(List.of(titles), store.songRows(favorite, account), store.shares(basis, "genre"), store.songRows(recent, account),
                store.songRows(recommend, account), artists, store.songRows(yesterdays, account), theme, legends,
                store.songRows(fresh, account), banners("main"));
    }
}
