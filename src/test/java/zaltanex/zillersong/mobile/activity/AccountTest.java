/*
 * Drives the account screens under Robolectric as a user would, tapping and typing through Host.
 * It checks what the app shows (toasts, dialogs, enabled buttons, finished screens, App.userInfo)
 * and what the server's store holds afterwards. Server replies come after the tap, so those checks
 * wait with Host.until; checks the app makes on its own are asserted at once. The helpers at the
 * top find dialogs, read texts and play the identity-check page. The tests cover login,
 * registration, Kakao joining, finding an id, password resets and changes, nicknames, logout,
 * withdrawal, marketing consent and QR login.
 */
package zaltanex.zillersong.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.zxing.client.android.Intents;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import zaltanex.zillersong.mobile.activity.Activity.ChangePasswordActivity;
import zaltanex.zillersong.mobile.activity.Activity.CustomScannerActivity;
import zaltanex.zillersong.mobile.activity.Activity.LoginActivity;
import zaltanex.zillersong.mobile.activity.Activity.MainActivity;
import zaltanex.zillersong.mobile.activity.Activity.ModifyInfoActivity;
import zaltanex.zillersong.mobile.activity.Activity.MyInfoActivity;
import zaltanex.zillersong.mobile.activity.Util.OtherUtils;

/**
 * The account jobs against the stand-in server. Every test begins at the program's start (Host.start) and taps its way
 * to the screen through the More tab; the identity-check page's bridge calls and the QR scanner's result are the
 * host's part.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppOnHost {

    // ---- the user's steps

    /** The More tab (a user doesn't tap within the tab bar's 100 ms guard after the start). */
    private static MainActivity more(MainActivity main) {
        // Runs every main-looper task that falls due within 200 ms of the shadow clock before the
        // tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Host.click(main, R.id.mainBottomMenu5);
        return main;
    }

    /** More -> the login entry -> LoginActivity. */
    private static LoginActivity loginScreen(MainActivity main) {
        Host.click(more(main), R.id.llLogin);
        // The screen the login entry opened, used from here on as the login form.
        return Host.next(main);
    }

    private static void logIn(LoginActivity login, String id, String password) {
        Host.type(login, R.id.etId, id);
        Host.type(login, R.id.etPassword, password);
        Host.click(login, R.id.llLogin);
    }

    /** More -> the profile icon -> MyInfoActivity, filled from the server. */
    private static MyInfoActivity myInfo(MainActivity main) {
        Host.click(more(main), R.id.ivUserInfo);
        MyInfoActivity info = Host.next(main);
        // The account fields come in from the server after the screen opens, so the wait lasts
        // until the id field is filled.
        Host.until("my info", () -> text(info, R.id.tvId).length() > 0);
        return info;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The showing dialog whose text holds `text` (waits for it). */
    private static Dialog dialog(String text) {
        // Host.until only reports success, so the dialog is looked up again once the wait is over.
        Host.until("a dialog saying " + text, () -> showing(R.id.popup_text, text) != null);
        return showing(R.id.popup_text, text);
    }

    private static Dialog showing(int id, String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dialogs that were shown and have since closed stay in the shadow's list, so they are
            // skipped. With a null text, any showing dialog that holds the view matches.
            View view = dialog.isShowing() ? dialog.findViewById(id) : null;
            if (view != null && (text == null || ((TextView) view).getText().toString().contains(text))) {
                return dialog;
            }
        }
        return null;
    }

    /** The identity-check page's part: it calls the bridge WebViewActivity registers, on the WebView's bridge thread. */
    private static void page(Activity web, String method, String... args) throws Exception {
        // The WebView is the first child of the page's container.
        WebView view = (WebView) ((ViewGroup) web.findViewById(R.id.web_container)).getChildAt(0);
        Object bridge = shadowOf(view).getJavascriptInterface("ZaltaNex");
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        // Bridge methods take only strings, so the method is found by its name and the number of
        // arguments.
        Method call = bridge.getClass().getMethod(method, types);
        // Lets the call go through even when the bridge object's class is not public.
        call.setAccessible(true);
        AtomicReference<Throwable> failed = new AtomicReference<>();
        Thread thread = new Thread(() -> {
            try {
                // The call runs on a separate thread that the test joins. Whatever it throws is
                // kept and rethrown on the test thread, where it fails the test instead of being
                // lost with the thread.
                call.invoke(bridge, (Object[]) args);
            } catch (Throwable e) {
                failed.set(e);
            }
        });
        thread.start();
        thread.join();
        if (failed.get() != null) {
            throw new AssertionError(failed.get());
        }
        // Runs the main-looper work the bridge call posted, such as opening the next screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- log in, register

    @Test
    public void registerThenLogInWithTheSameId() throws Exception {
        MainActivity main = Host.start(null);
        LoginActivity login = loginScreen(main);
        Host.click(login, R.id.tvJoin);
        Activity terms = Host.next(login);
        Host.click(terms, R.id.llAgree);
        Host.click(terms, R.id.llAgree2);
        Host.click(terms, R.id.llOver14);
        Host.click(terms, R.id.tvAgree);
        Activity web = Host.next(terms);
        // The page reports a passed identity check with a name, birth date and phone number; the
        // registration form opens next and shows the person's details.
        page(web, "join_step02", "pass", "", "홍길동", "19990101", "0", "01055550000");
        Activity register = Host.next(web);
        assertTrue(Host.screen(register).contains("남자"));

        // the id last: its check alone decides the join button
        Host.type(register, R.id.etPw, "sing123!");
        Host.type(register, R.id.etPw2, "sing123!");
        Host.type(register, R.id.etNickName, "노래새싹");
        Host.type(register, R.id.etId, "tester1");
        // tester1 already exists on the server, so the check rejects it and the join button stays
        // off.
        Host.until("the id check", () -> text(register, R.id.tvId).equals("이미 사용 중인 아이디입니다."));
        assertFalse(register.findViewById(R.id.tvJoin).isEnabled());
        Host.type(register, R.id.etId, "singer01");
        Host.until("the id check", () -> text(register, R.id.tvId).equals("사용 가능한 아이디입니다."));
        Host.until("the join button", () -> register.findViewById(R.id.tvJoin).isEnabled());
        Host.click(register, R.id.tvJoin);
        // Confirming the completion dialog closes the registration form.
        Host.click(dialog("회원가입이 완료되었습니다.").findViewById(R.id.ok));
        assertTrue(register.isFinishing());
        assertEquals("홍길동", server.store.accountById("singer01").get("custName"));

        // The login form is still open under the finished screens, so the new account logs in on
        // the same instance.
        logIn(login, "singer01", "sing123!");
        Host.until("the login", login::isFinishing);
        assertTrue(App.userInfo.isLogin());
        assertEquals("노래새싹", App.userInfo.getNickName());
    }

    @Test
    public void aWrongPasswordGetsTheServersMessage() {
        LoginActivity login = loginScreen(Host.start(null));
        logIn(login, "tester1", "test9999");

        // The server's refusal arrives as a toast after the request, so the test waits for that
        // text.
        Host.until("the message", () -> "아이디 또는 비밀번호가 일치하지 않습니다.".equals(toast()));
        assertFalse(login.isFinishing());
        assertFalse(App.userInfo.isLogin());
    }

    @Test
    public void anEmptyIdOrPasswordIsStoppedByTheApp() {
        LoginActivity login = loginScreen(Host.start(null));
        // An id of only a space counts as empty. The toast is asserted at once, as the app refuses
        // it before any request.
        logIn(login, " ", "test1234");
        assertEquals("ID를 입력 해주세요.", toast());
        logIn(login, "tester1", "");
        assertEquals("비밀번호를 입력 해주세요.", toast());

        // Lets 500 ms of work run, so a request sent by mistake would have had time to log the
        // user in.
        Host.settle(500);
        assertFalse(login.isFinishing());
        assertFalse(App.userInfo.isLogin());
    }

    @Test
    public void aNewKakaoUserIsJoined() {
        LoginActivity login = loginScreen(Host.start(null));
        // The Kakao account is unknown to the server, so the app joins it before logging in.
        Host.click(login, R.id.llKakao);

        Host.click(dialog("회원가입되었습니다.").findViewById(R.id.ok));
        assertTrue(login.isFinishing());
        assertTrue(App.userInfo.isLogin());
        assertEquals("KAKAO", App.userInfo.getAuthType());
        assertEquals("KAKAO", server.store.accountById(App.userInfo.getCustId()).get("authType"));
    }

    // ---- find id, reset the password

    @Test
    public void findIdByAMailedCode() {
        LoginActivity login = loginScreen(Host.start(null));
        Host.click(login, R.id.tvFindId);
        Activity find = Host.next(login);
        Host.click(find, R.id.llEmail);
        Host.type(find, R.id.etName, "김민수");
        Host.type(find, R.id.etEmail, "nobody@mail.example");
        Host.click(find, R.id.tvCertNum);
        // An e-mail no account holds gets the no-match toast, and no code is sent.
        Host.until("no such user", () -> "일치하는 회원정보가 없습니다.".equals(toast()));

        Host.type(find, R.id.etEmail, "tester1@mail.example");
        Host.click(find, R.id.tvCertNum);
        Host.until("the code sent", () -> "인증 번호가 tester1@mail.example으로 발송되었습니다".equals(toast()));
        // The code the server stored for the account is read from its store to type it in.
        String code = server.store.accountById("tester1").get("authKey");
        // A code that is sure to differ from the real one: if the real code is 000000 the test
        // types 000001, otherwise 000000.
        Host.type(find, R.id.etCertiNum, code.equals("000000") ? "000001" : "000000");
        Host.click(find, R.id.tvVerify);
        Host.until("a wrong code", () -> "인증번호가 일치하지 않습니다.".equals(toast()));
        Host.type(find, R.id.etCertiNum, code);
        Host.click(find, R.id.tvVerify);

        // The result dialog names the found id; confirming it closes the screen.
        Host.click(dialog("입력하신 정보로 가입된 아이디는\ntester1입니다.").findViewById(R.id.ok));
        assertTrue(find.isFinishing());
    }

    @Test
    public void resetAForgottenPasswordThenLogIn() {
        LoginActivity login = loginScreen(Host.start(null));
        Host.click(login, R.id.tvFindPw);
        Activity find = Host.next(login);
        Host.click(find, R.id.llEmail);
        Host.type(find, R.id.etId, "tester1");
        Host.type(find, R.id.etName, "김민수");
        Host.type(find, R.id.etEmail, "tester1@mail.example");
        Host.click(find, R.id.tvCertNum);
        // Waits until the server has stored a code and some toast has appeared.
        Host.until("the code sent", () -> server.store.accountById("tester1").get("authKey") != null && toast() != null);
        Host.type(find, R.id.etCertiNum, server.store.accountById("tester1").get("authKey"));
        Host.click(find, R.id.tvVerify);
        // A correct code reveals the new-password form on the same screen.
        Host.until("the new password form", () -> find.findViewById(R.id.frChangePw).getVisibility() == View.VISIBLE);

        // a password registration refuses (no special character) is refused here too
        Host.type(find, R.id.etPw, "abcd1234");
        Host.type(find, R.id.etPw2, "abcd1234");
        // The pair matches, but without a special character the confirm button stays off.
        assertFalse(find.findViewById(R.id.tvChangePwOk).isEnabled());
        Host.type(find, R.id.etPw, "renew12!");
        Host.type(find, R.id.etPw2, "renew12!");
        Host.click(find, R.id.tvChangePwOk);
        Host.until("the change", () -> "비밀번호가 변경되었습니다.".equals(toast()) && find.isFinishing());

        // The login form left open at the start takes the new password.
        logIn(login, "tester1", "renew12!");
        Host.until("the login", login::isFinishing);
        assertEquals("tester1", App.userInfo.getCustId());
    }

    @Test
    public void findIdByPhoneThenANewPasswordOnThePage() throws Exception {
        LoginActivity login = loginScreen(Host.start(null));
        Host.click(login, R.id.tvFindId);
        Activity find = Host.next(login);
        Host.click(find, R.id.llPhone);
        Activity web = Host.next(find);
        // The page reports that an account exists with the id tester2.
        page(web, "fip", "exist", "tester2");

        // In this dialog the cancel button is the one that goes on to the new-password form on the
        // same screen.
        Host.click(dialog("입력하신 정보로 가입된 아이디는\ntester2입니다.").findViewById(R.id.cancel));
        Host.type(web, R.id.etPw, "phone12!");
        Host.type(web, R.id.etPw2, "phone12!");
        Host.click(web, R.id.tvChangePwOk);
        Host.click(dialog("비밀번호가 변경되었습니다.").findViewById(R.id.ok));
        assertTrue(web.isFinishing());
        // The server keeps only the password's SHA-256 hex, so the test compares against that.
        assertEquals(OtherUtils.setSHA256("phone12!"), server.store.accountById("tester2").get("passwd"));
    }

    // ---- logged in: my info, password, profile, logout, withdrawal

    @Test
    public void myInfoShowsTheAccount() {
        MyInfoActivity info = myInfo(Host.start("S1001"));

        String screen = Host.screen(info);
        for (String shown : new String[]{"tester1", "노래왕", "김민수", "01012340001", "tester1@mail.example"}) {
            // The screen's whole text is the assertion message, so a failure shows what was on it.
            assertTrue(screen, screen.contains(shown));
        }
        assertEquals(View.VISIBLE, info.findViewById(R.id.llChangePw).getVisibility());
    }

    /** MyInfo -> llChangePw -> ChangePasswordActivity. */
    private static Activity changePasswordScreen(MyInfoActivity info) {
        Host.click(info, R.id.llChangePw);
        Activity change = Host.next(info);
        assertTrue(change instanceof ChangePasswordActivity);
        return change;
    }

    @Test
    public void changeThePasswordThenLogInWithTheNewOne() {
        MainActivity main = Host.start("S1001");
        MyInfoActivity info = myInfo(main);
        Activity change = changePasswordScreen(info);
        Host.type(change, R.id.etPwC, "test1234");
        Host.type(change, R.id.etPw, "fresh12!");
        Host.type(change, R.id.etPw2, "fresh12!");
        Host.click(change, R.id.tvSave);
        Host.click(dialog("비밀번호 변경이 완료되었습니다.").findViewById(R.id.ok));
        assertTrue(change.isFinishing());

        Host.click(info, R.id.llLogout);
        Host.click(dialog("로그아웃하시겠습니까?").findViewById(R.id.ok));
        Host.leaveAndReturn(main);
        LoginActivity login = loginScreen(main);
        logIn(login, "tester1", "test1234");
        // After logout the old password is refused by the server.
        Host.until("the old password refused", () -> "아이디 또는 비밀번호가 일치하지 않습니다.".equals(toast()));
        logIn(login, "tester1", "fresh12!");
        Host.until("the login", login::isFinishing);
    }

    @Test
    public void theWrongCurrentPasswordIsRefusedByTheServer() {
        Activity change = changePasswordScreen(myInfo(Host.start("S1001")));
        Host.type(change, R.id.etPwC, "test4321");
        Host.type(change, R.id.etPw, "fresh12!");
        Host.type(change, R.id.etPw2, "fresh12!");
        Host.click(change, R.id.tvSave);

        Host.until("the message", () -> "현재 비밀번호가 일치하지 않습니다.".equals(toast()));
        // The stored hash is still the old password's, so a refused save changes nothing.
        assertEquals(OtherUtils.setSHA256("test1234"), server.store.accountById("tester1").get("passwd"));
    }

    @Test
    public void saveNeedsTheCurrentPasswordAndAValidMatchingNewOne() {
        // a current password longer than 10 characters
        server.store.accountById("tester1").put("passwd", OtherUtils.setSHA256("longpassword1"));
        Activity change = changePasswordScreen(myInfo(Host.start("S1001")));
        Host.type(change, R.id.etPwC, "longpassword1");
        Host.type(change, R.id.etPw, "fresh12!");
        Host.type(change, R.id.etPw2, "fresh12!");
        assertTrue(change.findViewById(R.id.tvSave).isEnabled());

        // One changed character in the confirmation, here a symbol and then a digit, turns Save
        // off.
        Host.type(change, R.id.etPw2, "fresh12?");
        assertFalse(change.findViewById(R.id.tvSave).isEnabled());
        Host.type(change, R.id.etPw2, "fresh13!");
        assertFalse(change.findViewById(R.id.tvSave).isEnabled());

        Host.type(change, R.id.etPw2, "fresh12!");
        assertTrue(change.findViewById(R.id.tvSave).isEnabled());
        // Emptying the current password turns Save off even though the new pair matches.
        Host.type(change, R.id.etPwC, "");
        assertFalse(change.findViewById(R.id.tvSave).isEnabled());
    }

    @Test
    public void aDuplicateNicknameIsRefused() {
        MainActivity main = Host.start("S1001");
        MyInfoActivity info = myInfo(main);
        Host.click(info, R.id.llBasic);
        Activity modify = Host.next(info);
        assertTrue(modify instanceof ModifyInfoActivity);

        Host.type(modify, R.id.etNickName, "하모니");
        Host.until("the nickname check", () -> text(modify, R.id.tvNickName).equals("이미 사용 중인 닉네임입니다."));
        // A taken nickname hides the check mark.
        assertEquals(View.GONE, modify.findViewById(R.id.ivCheckNickName).getVisibility());
        // Save stays on for the valid e-mail; the server refuses the nickname
        Host.click(modify, R.id.tvSave);
        Host.until("the refusal", () -> "이미 사용 중인 닉네임입니다.".equals(toast()));
        // After the refusal the server still holds the old nickname.
        assertEquals("노래왕", server.store.accountById("tester1").get("nickName"));
        // a name against the app's own rules leaves Save off
        Host.type(modify, R.id.etNickName, "a#");
        // The app refuses "a#" by its own rules, so Save goes off with no server check.
        assertFalse(modify.findViewById(R.id.tvSave).isEnabled());

        Host.type(modify, R.id.etNickName, "새벽가수");
        Host.until("the nickname check", () -> text(modify, R.id.tvNickName).equals("사용 가능한 닉네임입니다."));
        Host.click(modify, R.id.tvSave);
        Host.click(dialog("변경되었습니다.").findViewById(R.id.ok));
        assertTrue(modify.isFinishing());
        // Returning to My Info reloads it, so the new nickname shows there.
        Host.leaveAndReturn(info);
        Host.until("the new nickname", () -> text(info, R.id.tvNickName).equals("새벽가수"));
    }

    @Test
    public void logOutUnregistersThePushKey() {
        MainActivity main = Host.start("S1001");
        String device = App.getApp().getDeviceInfo().getDeviceId();
        // The push-key record is kept per device id; while logged in its userId is filled in, and
        // logout empties it.
        assertFalse(server.store.pushKeys.get(device).get("userId").isEmpty());
        MyInfoActivity info = myInfo(main);
        Host.click(info, R.id.llLogout);
        Host.click(dialog("로그아웃하시겠습니까?").findViewById(R.id.ok));

        assertTrue(info.isFinishing());
        assertFalse(App.userInfo.isLogin());
        Host.until("the push key unregistered", () -> server.store.pushKeys.get(device).get("userId").isEmpty());
        Host.leaveAndReturn(main);
        // Back on the main screen, the More tab shows the login entry again.
        Host.until("the login entry", () -> main.findViewById(R.id.llLogin).getVisibility() == View.VISIBLE);
    }

    /** MyInfo -> llBasic -> ModifyInfoActivity -> tvBye. */
    private static Activity bye(MainActivity main) {
        MyInfoActivity info = myInfo(main);
        Host.click(info, R.id.llBasic);
        Activity modify = Host.next(info);
        Host.click(modify, R.id.tvBye);
        return modify;
    }

    @Test
    public void withdrawEndsLoggedOutAtHome() {
        Activity modify = bye(Host.start("S1001"));
        // In this dialog the cancel button is the one that goes on to the reason screen.
        Host.click(dialog("정말 탈퇴하시겠습니까?").findViewById(R.id.cancel));
        Activity reason = Host.next(modify);
        // Picks the fourth choice in the reason group.
        Host.click(((RadioGroup) reason.findViewById(R.id.rgReason)).getChildAt(3));
        Host.click(reason, R.id.tvBye);

        Host.click(dialog("회원 탈퇴되었습니다.").findViewById(R.id.ok));
        assertNull(server.store.accountById("tester1"));
        assertFalse(App.userInfo.isLogin());
        Intent home = shadowOf(modify).getNextStartedActivity();
        // Withdrawal sends the user to the main screen with bMain set.
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("bMain", false));
    }

    @Test
    public void aMonthlyTicketStopsTheWithdrawal() {
        MainActivity main = Host.start("S1002");
        // the start ended tester2's monthly, which this device's store doesn't hold; now he subscribes (on the web)
        synchronized (server.store) {
            server.store.accountById("tester2").put("autoSettleSts", "Y");
        }
        Activity modify = bye(main);

        // Only waits for the refusal dialog; the next lines check that nothing went further.
        dialog("회원님은 현재 월정액 상품을 이용 중입니다.\n월정액 해지 후 다시 진행해주세요.");
        // No reason screen was started, and the account is still on the server.
        assertNull(shadowOf(modify).getNextStartedActivity());
        assertNotNull(server.store.accountById("tester2"));
    }

    // ---- marketing consent, QR login

    @Test
    public void marketingConsentIsAskedAtTheStart() {
        Host.start("S1004");
        // The consent dialog is found by its agree button alone, whatever its text, and that
        // button is tapped.
        Host.click(showing(R.id.llOk2, null).findViewById(R.id.llOk2));

        dialog("마케팅 정보 수신에 동의하셨습니다.");
        // The consent is saved both on the server and in the app's user info.
        assertEquals("Y", server.store.accountById("newbie").get("agreeYn"));
        assertEquals("Y", App.userInfo.getAgreeYn());
    }

    @Test
    public void qrLoginKeepsTheScannedKey() {
        MainActivity main = Host.start("S1001");
        Host.click(more(main), R.id.btnQrScan);
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        // The QR button starts CustomScannerActivity for a result.
        assertEquals(CustomScannerActivity.class.getName(), scan.intent.getComponent().getClassName());

        // the scanner's result, as zxing's CaptureActivity gives it back
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra(Intents.Scan.RESULT, "CAR-4417-QR").putExtra(Intents.Scan.RESULT_FORMAT, "QR_CODE"));
        Host.until("the QR login", () -> "QR 로그인에 성공했습니다.".equals(toast()));
        // The server keeps the scanned key on the logged-in account.
        assertEquals("CAR-4417-QR", server.store.accountById("tester1").get("qrKey"));
        // tester1 has no car ticket: the purchase offer
        dialog("이용권이 없는 계정입니다.");
    }
}
