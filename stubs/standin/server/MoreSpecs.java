/*
 * Part of the stand-in server (see StandInServer): the specIds of the More tab's screens and of billing.
 * 601 ticket state, 611 coupon, 15 Q&A, 17 whether to ask for a review, 18 review answer, 721/723 subscription sync
 * (monthly / car monthly), 722 in-app receipt, 9999 ticket reset.
 */
package standin.server;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

class MoreSpecs implements StandInServer.Area {

    /** Days a one-time ticket adds. */
    private static final Map<String, Integer> TICKETS = Map.of("30days_ticket", 30, "3months_ticket", 90, "1year_ticket", 365);
    /** The account flag a subscription sets. */
    private static final Map<String, String> SUBSCRIPTIONS = Map.of("tj_month_2023", "autoSettleSts", "tj_car_month_2024", "ishm");

    private Store store;

    @Override
    public void register(StandInServer server) {
        store = server.store;
        server.spec("611", server.signedIn((account, request) -> {
            Integer days = store.coupons.remove(request.get("couponKey"));
            if (days == null) {
                return Reply.fail("유효하지 않은 쿠폰 번호입니다.");
            }
            addDays(account, days);
            return Reply.ok(List.of(Store.userFields(account)));
        }));
        server.spec("15", this::question);
        // "true" asks a user who has sung and not answered yet
        server.spec("17", server.signedIn((account, request) -> !store.playsOf(account.get("custId")).isEmpty()
                && store.reviews.stream().noneMatch(review -> review.get("custId").equals(account.get("custId"))) ? Reply.ok() : Reply.fail("")));
        server.spec("18", server.signedIn((account, request) -> {
            store.reviews.add(StartSpecs.row("custId", account.get("custId"), "type", request.get("type"), "date", Store.today().toString()));
            return Reply.ok();
        }));
        server.spec("721", server.signedIn((account, request) -> sync(account, "autoSettleSts", request)));
        server.spec("723", server.signedIn((account, request) -> sync(account, "ishm", request)));
        server.spec("722", server.signedIn((account, request) -> {
            String product = request.get("prdId");
            if (TICKETS.containsKey(product)) {
                addDays(account, TICKETS.get(product));
            } else if (SUBSCRIPTIONS.containsKey(product)) {
                account.put(SUBSCRIPTIONS.get(product), "Y");
                account.put("orderId", request.get("orderId"));
            } else {
                return Reply.fail("알 수 없는 상품입니다.");
            }
            account.put("isinapp", "Y");
            return Reply.ok(List.of(Store.userFields(account)));
        }));
        server.spec("9999", request -> {
            for (Map<String, String> account : store.accounts) {
                if (account.get("custNo").equals(request.get("custNo"))) {
                    account.putAll(StartSpecs.row("autoSettleSts", "N", "ishm", "N", "isinapp", "N", "orderId", "",
                            "ticketEnd", Store.today().toString()));
                    return Reply.ok(List.of(Store.userFields(account)));
                }
            }
            return Reply.fail("회원 정보가 없습니다.");
        });
    }

    /** Days are added after the days left (from today when none are left). */
    private static void addDays(Map<String, String> account, int days) {
        LocalDate end = LocalDate.parse(account.get("ticketEnd"));
        account.put("ticketEnd", (end.isBefore(Store.today()) ? Store.today() : end).plusDays(days).toString());
    }

    /** Spec 721/723: the device reports the subscription running ("Y", with its order) or gone ("N"). */
    private static Reply sync(Map<String, String> account, String flag, Map<String, String> request) {
        boolean running = "Y".equals(request.get("autoSettleSts"));
        account.put(flag, running ? "Y" : "N");
        account.put("isinapp", running ? "Y" : "N");
        account.put("orderId", running ? request.get("orderId") : "");
        return Reply.ok(List.of(Store.userFields(account)));
    }

    /** Spec 15: the question is kept with the address to answer to (the account's when none is given). */
    private Reply question(Map<String, String> request) {
        Map<String, String> account = store.accountById(request.get("custId"));
        String email = request.get("emailAddr");
        if ((email == null || email.isEmpty()) && account != null) {
            email = account.get("emailAddr");
        }
        if (email == null || email.isEmpty()) {
            return Reply.code("email_empty", "답변 받으실 이메일 주소를 입력해주세요.");
        }
        store.questions.add(StartSpecs.row("custId", request.get("custId"), "emailAddr", email, "title", request.get("title"),
                "content", request.get("content"), "date", Store.today().toString()));
        return Reply.ok();
    }
}
