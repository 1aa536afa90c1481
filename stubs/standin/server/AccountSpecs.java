/*
 * Part of the stand-in server (see StandInServer): the specIds of the account screens, over the stored accounts and
 * sessions. 1 join, 2 login (id/password or SNS), 3 id/nickname check, 4 e-mail code (find id/password), 5 new
 * password after a code, 7 profile edit, 8 password change, 9 withdrawal, 996 QR login. Passwords arrive and are
 * kept as the app's SHA-256 hex. The e-mail stand-in writes the code to the server's log and keeps it on the
 * account ("authKey"); a QR login keeps the scanned key on the account ("qrKey").
 */
package standin.server;

import static standin.server.StartSpecs.row;

import java.security.SecureRandom;
import java.util.List;
import java.util.Map;

class AccountSpecs implements StandInServer.Area {

    private final SecureRandom random = new SecureRandom();
    private Store store;

    @Override
    public void register(StandInServer server) {
        store = server.store;
        server.spec("1", this::join);
        server.spec("2", this::login);
        server.spec("3", request -> {
            boolean id = "id".equals(request.get("type"));
            String what = id ? "아이디" : "닉네임";
            return taken(id ? "custId" : "nickName", request.get("inValue"), null)
                    ? Reply.fail("이미 사용 중인 " + what + "입니다.") : Reply.code("true", "사용 가능한 " + what + "입니다.");
        });
        server.spec("4", this::authKey);
        server.spec("5", request -> {
            Map<String, String> account = store.accountById(request.get("custId"));
            if (account == null) {
                return Reply.fail("일치하는 회원정보가 없습니다.");
            }
            account.put("passwd", request.get("passwd"));
            return Reply.ok();
        });
        server.spec("7", server.signedIn(this::modify));
        server.spec("8", server.signedIn((account, request) -> {
            if (!account.get("passwd").equals(request.get("custPass"))) {
                return Reply.fail("현재 비밀번호가 일치하지 않습니다.");
            }
            account.put("passwd", request.get("newPass"));
            return Reply.ok();
        }));
        server.spec("9", server.signedIn((account, request) -> {
            store.accounts.remove(account);
            store.sessions.values().removeIf(account.get("custId")::equals);
            return Reply.ok(List.of(row("custId", account.get("custId"))));
        }));
        server.spec("996", request -> {
            Map<String, String> account = store.account(request.get("sessId"));
            if (account == null) {
                return Reply.fail("로그인이 필요합니다.");
            }
            if (request.get("userKey") == null || request.get("userKey").isEmpty()) {
                return Reply.fail("QR 코드를 인식하지 못했습니다.");
            }
            account.put("qrKey", request.get("userKey"));
            return Reply.ok();
        });
    }

    /** Whether another account than `except` holds this value in the column. */
    private boolean taken(String column, String value, Map<String, String> except) {
        return store.accounts.stream().anyMatch(account -> account != except && account.get(column).equals(value));
    }

    private Map<String, String> newAccount(Map<String, String> request, String custId, String passwd, String nickName) {
        int custNo = store.accounts.stream().mapToInt(account -> Integer.parseInt(account.get("custNo"))).max().orElse(1000) + 1;
        Map<String, String> account = row("custId", custId, "passwd", passwd, "nickName", nickName,
                "custName", request.get("custName"), "emailAddr", request.getOrDefault("email", ""),
                "phoneNum", request.get("phone"), "custNo", Integer.toString(custNo), "authType", request.get("authType"),
                "uniqueNo", request.get("uniqueNo"), "birthDate", request.getOrDefault("birthDate", ""),
                "gender", request.getOrDefault("gender", ""), "agreeYn", "P", "agreeDate", "", "autoSettleSts", "N",
                "ishm", "N", "isinapp", "N", "ticketEnd", Store.today().toString());
        store.accounts.add(account);
        return account;
    }

    /** Spec 1: a new id/password account; the id and the nickname must be free. */
    private Reply join(Map<String, String> request) {
        if (taken("custId", request.get("custId"), null)) {
            return Reply.fail("이미 사용 중인 아이디입니다.");
        }
        if (taken("nickName", request.get("nickName"), null)) {
            return Reply.fail("이미 사용 중인 닉네임입니다.");
        }
        return Reply.ok(List.of(Store.userFields(newAccount(request, request.get("custId"), request.get("passwd"), request.get("nickName")))));
    }

    /** Spec 2: id and password, or an SNS account (joined on its first login: "join"); a new session. */
    private Reply login(Map<String, String> request) {
        String code = "true";
        Map<String, String> account;
        if ("TJ".equals(request.get("authType"))) {
            account = store.accountById(request.get("custId"));
            if (account == null || !account.get("passwd").equals(request.get("passwd"))) {
                return Reply.fail("아이디 또는 비밀번호가 일치하지 않습니다.");
            }
        } else {
            account = store.accounts.stream().filter(a -> a.get("authType").equals(request.get("authType"))
                    && a.get("uniqueNo").equals(request.get("uniqueNo"))).findFirst().orElse(null);
            if (account == null) {
                String nickName = request.get("custName");
                for (int i = 2; taken("nickName", nickName, null); i++) {
                    nickName = request.get("custName") + i;
                }
                account = newAccount(request, request.get("authType").toLowerCase() + "_" + request.get("uniqueNo"), "", nickName);
                code = "join";
            }
        }
        int n = 1001;
        while (store.sessions.containsKey("S" + n)) {
            n++;
        }
        String sessId = "S" + n;
        store.sessions.put(sessId, account.get("custId"));
        store.pushKeys.put(request.get("deviceId"), row("sessId", sessId, "userId", request.get("userId")));
        Map<String, String> reply = row("sessId", sessId);
        reply.putAll(Store.userFields(account));
        return Reply.code(code, "", List.of(reply));
    }

    /**
     * Spec 4: find id ("fi": name and e-mail) or password ("fp": id, name and e-mail). Without authKey a code is
     * mailed ("exist" when one is already waiting); with it the code is checked ("success" with the id as rValue).
     */
    private Reply authKey(Map<String, String> request) {
        Map<String, String> account = store.accounts.stream().filter(a -> a.get("custName").equals(request.get("custName"))
                && a.get("emailAddr").equals(request.get("email"))
                && ("fi".equals(request.get("type")) || a.get("custId").equals(request.get("custId")))).findFirst().orElse(null);
        if (account == null) {
            return Reply.code("notuser", "일치하는 회원정보가 없습니다.");
        }
        String waiting = account.get("authKey");
        String typed = request.getOrDefault("authKey", "");
        if (typed.isEmpty()) {
            String code = waiting != null ? waiting : String.format("%06d", random.nextInt(1000000));
            account.put("authKey", code);
            System.out.println("[stand-in] mail to " + account.get("emailAddr") + ": 인증번호 " + code);
            return waiting != null ? Reply.code("exist", "이미 발송된 인증번호를 다시 보냈습니다.") : Reply.code("true", "인증번호를 발송했습니다.");
        }
        if (!typed.equals(waiting)) {
            return Reply.code("wrongNumber", "인증번호가 일치하지 않습니다.");
        }
        account.remove("authKey");
        return Reply.code("success", "", List.of(row("rValue", account.get("custId"))));
    }

    /** Spec 7: nickname (free), phone and e-mail; an empty e-mail or phone leaves the stored one. */
    private Reply modify(Map<String, String> account, Map<String, String> request) {
        String nickName = request.getOrDefault("nickname", "");
        if (nickName.isEmpty() || taken("nickName", nickName, account)) {
            return Reply.fail(nickName.isEmpty() ? "닉네임을 입력해주세요." : "이미 사용 중인 닉네임입니다.");
        }
        account.put("nickName", nickName);
        for (String[] field : new String[][]{{"phone", "phoneNum"}, {"emailAddr", "emailAddr"}}) {
            if (request.get(field[0]) != null && !request.get(field[0]).isEmpty()) {
                account.put(field[1], request.get(field[0]));
            }
        }
        return Reply.ok(List.of(Store.userFields(account)));
    }
}
