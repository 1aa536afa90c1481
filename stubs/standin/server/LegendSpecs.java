/*
 * Part of the stand-in server (see StandInServer): the Legend tab. 400 challenges ("PICK" most recommended first,
 * "NOW" newest first), 401 one challenge with its replies, 402 recommend (the same call by the same user takes the
 * recommendation back: the app toggles its heart and sends the same call), 403 reply, 410 legend picks and "now"
 * videos (data/picks.tsv). Challenges are data/challenges.tsv (a song of the catalogue sung by a user; "recommenders":
 * who recommends it), replies data/replies.tsv (oldest first); the challenges' video, data/video/challenge.mp4, is
 * served under /video/.
 */
package standin.server;

import static standin.server.StartSpecs.row;

import java.io.IOException;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

class LegendSpecs implements StandInServer.Area {

    private Store store;

    @Override
    public void register(StandInServer server) {
        store = server.store;
        server.files("/video/", "video");
        server.spec("400", this::challenges);
        server.spec("401", this::detail);
        server.spec("402", this::recommend);
        server.spec("403", this::reply);
        server.spec("410", request -> Reply.ok(Store.page(store.picks.stream()
                .filter(pick -> pick.get("listType").equals(request.get("listType")))
                .map(pick -> row("thumbnail", pick.get("thumbnail"), "title", pick.get("title"), "videoId", pick.get("videoId")))
                .collect(Collectors.toList()), request)));
    }

    private Map<String, String> challenge(String seq) throws IOException {
        return store.own("challenges").stream().filter(challenge -> challenge.get("seq").equals(seq)).findFirst().orElse(null);
    }

    private static List<String> recommenders(Map<String, String> challenge) {
        String who = challenge.get("recommenders");
        return who.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(who.split(",")));
    }

    private String nickname(String custId) {
        return store.accountById(custId).get("nickName");
    }

    /** Spec 400: one page of the challenges in the order of the list type. */
    private Reply challenges(Map<String, String> request) throws IOException {
        Comparator<Map<String, String>> newest = Comparator.comparing(challenge -> Integer.parseInt(challenge.get("daysAgo")));
        Comparator<Map<String, String>> order = "NOW".equals(request.get("listType")) ? newest
                : Comparator.comparing((Map<String, String> challenge) -> -recommenders(challenge).size()).thenComparing(newest);
        return Reply.ok(Store.page(store.own("challenges").stream().sorted(order)
                .map(challenge -> row("seq", challenge.get("seq"), "title", store.song(challenge.get("pro")).get("title"),
                        "nickname", nickname(challenge.get("custId")), "thumbnail", challenge.get("thumbnail"),
                        "recommCnt", Integer.toString(recommenders(challenge).size())))
                .collect(Collectors.toList()), request));
    }

    /** Spec 401: the challenge, with whether this user recommends it, and its replies newest first. */
    private Reply detail(Map<String, String> request) throws IOException {
        Map<String, String> challenge = challenge(request.get("seq"));
        if (challenge == null) {
            return Reply.fail("없는 챌린지입니다.");
        }
        Map<String, String> account = store.account(request.get("sessId"));
        List<Map<String, String>> replies = store.own("replies").stream().filter(reply -> reply.get("seq").equals(challenge.get("seq")))
                .map(reply -> row("profile", nickname(reply.get("custId")), "comment", reply.get("comment")))
                .collect(Collectors.toList());
        Collections.reverse(replies);
        return Reply.ok(List.of(row("title", store.song(challenge.get("pro")).get("title"), "nickname", nickname(challenge.get("custId")),
                "cdate", Store.daysAgo(challenge.get("daysAgo")).format(DateTimeFormatter.ofPattern("yyyy.MM.dd")),
                "recommCnt", Integer.toString(recommenders(challenge).size()), "replyCnt", Integer.toString(replies.size()),
                "recommYn", account != null && recommenders(challenge).contains(account.get("custId")) ? "Y" : "N",
                "videoUrl", challenge.get("videoUrl"))), replies);
    }

    /** Spec 402: recommends the challenge, or takes this user's recommendation back. */
    private Reply recommend(Map<String, String> request) throws IOException {
        Map<String, String> account = store.account(request.get("sessId"));
        Map<String, String> challenge = challenge(request.get("seq"));
        if (account == null || challenge == null) {
            return Reply.fail(account == null ? "로그인이 필요합니다." : "없는 챌린지입니다.");
        }
        List<String> who = recommenders(challenge);
        if (!who.remove(account.get("custId"))) {
            who.add(account.get("custId"));
        }
        challenge.put("recommenders", String.join(",", who));
        return Reply.ok(List.of(row("recommCnt", Integer.toString(who.size()))));
    }

    /** Spec 403: stores a reply. */
    private Reply reply(Map<String, String> request) throws IOException {
        Map<String, String> account = store.account(request.get("sessId"));
        if (account == null || challenge(request.get("seq")) == null) {
            return Reply.fail(account == null ? "로그인이 필요합니다." : "없는 챌린지입니다.");
        }
        if (request.getOrDefault("contents", "").trim().isEmpty()) {
            return Reply.fail("댓글 내용을 입력해주세요.");
        }
        store.own("replies").add(row("seq", request.get("seq"), "custId", account.get("custId"), "comment", request.get("contents")));
        return Reply.ok();
    }
}
