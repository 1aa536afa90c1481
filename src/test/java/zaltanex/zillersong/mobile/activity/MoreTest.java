/*
 * Robolectric tests drive the More tab and each screen it opens: the account area, event banners,
 * notice and FAQ pages, settings, coupons, the question form and the FAQ list. Each test starts
 * MainActivity through Host.start, with a session id for a logged-in user or null for a logged-out
 * one, and reaches the tab through more. It then taps views with Host.click and checks either the
 * Intent taken from the shadow's started-activity queue or the activity that Host.next returns.
 * The tests seed or read the inherited server's store, and they wait on Host.until with a label
 * and a condition.
 */
package zaltanex.zillersong.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import zaltanex.zillersong.mobile.activity.Activity.FaqActivity;
import zaltanex.zillersong.mobile.activity.Activity.LoginActivity;
import zaltanex.zillersong.mobile.activity.Activity.MainActivity;
import zaltanex.zillersong.mobile.activity.Activity.MyAlbumActivity;
import zaltanex.zillersong.mobile.activity.Activity.PurchaseActivity;
import zaltanex.zillersong.mobile.activity.Activity.SettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class MoreTest extends AppOnHost {

    /** The program's start, then the More tab, once it shows the account (or the login row). */
    static MainActivity more(String sessId) {
        // Whether the account must be shown is derived from the session id: null means a
        // logged-out user, so the wait only needs the tab's views to exist.
        return more(Host.start(sessId), sessId != null);
    }

    /**
     * Also takes a MainActivity that is already started; loggedIn decides whether the wait also
     * needs the ticket text filled, because only a logged-in account fills tvProduct.
     */
    static MainActivity more(MainActivity main, boolean loggedIn) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // Main takes no tab tap within 100 ms of the last
        ((BottomNavigationView) main.findViewById(R.id.bnv)).setSelectedItemId(R.id.mainBottomMenu5);
        // The null check comes first because the tab's layout may not be inflated yet; until it
        // is, findViewById returns null and text would throw.
        Host.until("the More tab's account area", () -> main.findViewById(R.id.tvProduct) != null
                && (!loggedIn || text(main, R.id.tvProduct).length() > 0));
        return main;
    }

    /**
     * Casts without a check, so the id must name a TextView in the activity's current layout;
     * otherwise the test fails with a ClassCastException or NullPointerException.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the app's dialog on top, or "" when none shows. */
    static String dialog() {
        // The latest dialog stays reported after it is dismissed, so isShowing is checked; a
        // showing dialog without a popup_text view also counts as none and yields "".
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.popup_text) != null
                ? ((TextView) dialog.findViewById(R.id.popup_text)).getText().toString() : "";
    }

    @Test
    public void moreShowsTheAccountAndItsTicket() {
        // Session S1003 is the account expected to hold a ticket, so more waits until tvProduct
        // has text before the nickname and ticket line are read.
        MainActivity main = more("S1003");

        assertEquals("가왕", text(main, R.id.tvNickName));
        assertEquals("노래방 이용권 - 12일 남음", text(main, R.id.tvProduct));
        Host.click(main, R.id.ivMyAlbum);
        // getNextStartedActivity takes the intent off the shadow's queue, so the next assertion
        // sees only the intent started by the following click.
        assertEquals(MyAlbumActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        Host.click(main, R.id.ivRecord);
        assertEquals(PurchaseActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void albumAndPurchaseAskForALoginFirst() {
        MainActivity main = more(null);
        // With no session the user area holds the login row, and both taps below lead to
        // LoginActivity instead of the album or purchase screens.
        assertTrue(Host.visible(main.findViewById(R.id.frUserInfo), R.id.llLogin) != null);

        Host.click(main, R.id.ivMyAlbum);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        Host.click(main, R.id.ivRecord);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEventBannerOpensItsEventPage() {
        MainActivity main = more(null);
        // The banner widget's first child is its ViewPager; pages exist only after an adapter is
        // set, so the wait checks both the adapter and the child count.
        ViewPager pager = (ViewPager) ((ViewGroup) main.findViewById(R.id.xbBanner)).getChildAt(0);
        Host.until("the event banners", () -> pager.getAdapter() != null && pager.getChildCount() > 0);

        Host.click(pager.getChildAt(0));
        Intent page = shadowOf(main).getNextStartedActivity();
        // The first page's intent carries the event page address and title as extras named url and
        // title.
        assertEquals("https://www.songapp.example/enList.jsp?specId=11&gubun=ANDROID&enType=E&eventSeq=1", page.getStringExtra("url"));
        assertEquals("이벤트", page.getStringExtra("title"));
    }

    @Test
    public void theNoticeAndFaqRowsOpenTheirPages() {
        MainActivity main = more(null);

        Host.click(main, R.id.rlNoti);
        // The notice row opens an activity that loads its page into a WebView, found here by type
        // and checked through its shadow's last loaded URL.
        Activity notices = Host.next(main);
        assertEquals("https://www.songapp.example/enList.jsp?specId=11&gubun=ANDROID&enType=N",
                shadowOf((android.webkit.WebView) webView(notices)).getLastLoadedUrl());
        assertTrue(Host.screen(notices).contains("공지/소식"));

        Host.click(main, R.id.rlFaq);
        // The FAQ row only starts an activity, so its extras are read from the intent; isPost
        // defaults to false, so a true value shows the extra was set.
        Intent faq = shadowOf(main).getNextStartedActivity();
        assertEquals("https://www.songapp.example/faq.jsp", faq.getStringExtra("url"));
        assertTrue(faq.getBooleanExtra("isPost", false));
    }

    private static View webView(Activity activity) {
        // Searches from the decor view, so views outside the content layout are found too.
        return find(activity.getWindow().getDecorView(), android.webkit.WebView.class);
    }

    /**
     * Depth-first and pre-order: a view of the type is returned before its children are searched,
     * children are tried in index order, the first match wins, and null comes back when nothing in
     * the tree matches.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void settingsShowTheVersionsAndHandTheTogglesToTheSystem() {
        MainActivity main = more("S1001");
        // The store's newest version is raised after More opened but before Settings opens, so the
        // settings screen reads it and shows an update row; the next test keeps the store's value
        // and finds no such row.
        server.store.settings.put("appsVersion", "6.107.0");
        Host.click(main, R.id.rlSetting);
        SettingsActivity settings = Host.next(main);
        // The row's text gains a tab between label and number only once it is filled in, so
        // waiting for the tab avoids reading placeholder text.
        Host.until("the version row", () -> text(settings, R.id.tvVersion).contains("\t"));
        assertEquals("현재버전\t6.106.2", text(settings, R.id.tvVersion));
        assertEquals("최신버전\t6.107.0", text(settings, R.id.tvNewVersion));
        Host.click(settings, R.id.llNewVersion);
        // The update row opens the app's store listing through a market URI built from the package
        // name.
        assertEquals("market://details?id=zaltanex.zillersong.mobile.activity", shadowOf(settings).getNextStartedActivity().getDataString());

        Host.click(settings, R.id.ivPush);
        Intent notifications = shadowOf(settings).getNextStartedActivity();
        // The push toggle does not switch anything in the app; it opens the system notification
        // page for this package.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, notifications.getAction());
        assertEquals(settings.getPackageName(), notifications.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        // location off: the app asks; once granted the toggle shows on and then leads to the app's system page
        assertEquals(R.drawable.state_off, shadowOf(settings.findViewById(R.id.ivLocation).getBackground()).getCreatedFromResId());
        Host.click(settings, R.id.ivLocation);
        // The first tap asks for fine location; Host.grantAll answers the request, after which the
        // toggle redraws with the state_on drawable.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(settings).getLastRequestedPermission().requestedPermissions[0]);
        Host.grantAll(settings);
        assertEquals(R.drawable.state_on, shadowOf(settings.findViewById(R.id.ivLocation).getBackground()).getCreatedFromResId());
        // With the permission held, a second tap opens the app's system details page instead of
        // asking again.
        Host.click(settings, R.id.ivLocation);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());

        Host.click(settings, R.id.llTerms);
        Intent terms = shadowOf(settings).getNextStartedActivity();
        assertEquals("https://www.terms-host.example/common/html/setting_terms.html", terms.getStringExtra("url"));
        assertEquals("서비스 이용 약관", terms.getStringExtra("title"));
    }

    @Test
    public void theSameVersionHasNoUpdateRow() {
        // A logged-out run with the store's own version: the update row and the marketing row are
        // both GONE.
        MainActivity main = more(null);
        Host.click(main, R.id.rlSetting);
        SettingsActivity settings = Host.next(main);
        Host.until("the version row", () -> text(settings, R.id.tvVersion).contains("\t"));
        assertEquals(View.GONE, settings.findViewById(R.id.llNewVersion).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.llMarketting).getVisibility());
    }

    @Test
    public void aCouponIsRefusedByTheServerAndAnEmptyOneByTheApp() {
        MainActivity main = more("S1001");
        Host.click(main, R.id.rlCoupon);
        Activity coupon = Host.next(main);

        Host.click(coupon, R.id.tvRegist);
        // An empty field gives this toast at once, without any wait.
        assertEquals("쿠폰 번호를 입력 해주세요", ShadowToast.getTextOfLatestToast());

        Host.type(coupon, R.id.etCoupon, "spring2024ab");
        // The field turns typed text to upper case, so the lower-case code reads back capitalised.
        assertEquals("SPRING2024AB", text(coupon, R.id.etCoupon));
        Host.click(coupon, R.id.tvRegist);
        // The refusal of a well-formed code comes back asynchronously, so this toast is awaited
        // rather than asserted.
        Host.until("the server's answer", () -> "유효하지 않은 쿠폰 번호입니다.".equals(ShadowToast.getTextOfLatestToast()));
        // Leaving and returning makes More reload the account, which still shows no ticket, so the
        // refused coupon added none.
        Host.leaveAndReturn(main);
        Host.until("the account again", () -> text(main, R.id.tvProduct).length() > 0);
        assertEquals("사용 중인 이용권이 없습니다.", text(main, R.id.tvProduct));
    }

    @Test
    public void aQuestionIsStoredByTheServer() {
        MainActivity main = more("S1001");
        Host.click(main, R.id.rlQna);
        Activity qna = Host.next(main);
        // For S1001 the question form opens with the account's address already in the email field.
        assertEquals("tester1@mail.example", text(qna, R.id.etEmail));

        Host.type(qna, R.id.etTitle, "녹음 파일");
        Host.type(qna, R.id.etMsg, "녹음한 노래는 어디에 저장되나요?");
        Host.click(qna, R.id.tvSave);

        // dialog returns "" until the confirmation shows, so startsWith keeps the wait going until
        // then.
        Host.until("the app's answer", () -> dialog().startsWith("문의가 등록되었습니다."));
        // The server stores one map per question, holding the account id and the three typed
        // fields.
        Map<String, String> question = server.store.questions.get(0);
        assertEquals("tester1", question.get("custId"));
        assertEquals("tester1@mail.example", question.get("emailAddr"));
        assertEquals("녹음 파일", question.get("title"));
        assertEquals("녹음한 노래는 어디에 저장되나요?", question.get("content"));
    }

    @Test
    public void saveIsEnabledOnlyWithAllThreeFields() {
        MainActivity main = more("S1001");
        Host.click(main, R.id.rlQna);
        Activity qna = Host.next(main);
        View save = qna.findViewById(R.id.tvSave);

        // The email field starts filled, so Save enables only once title and message are both
        // typed, and clearing the email with ivEmailX disables it again.
        assertFalse(save.isEnabled());
        Host.type(qna, R.id.etTitle, "제목");
        assertFalse(save.isEnabled());
        Host.type(qna, R.id.etMsg, "내용");
        assertTrue(save.isEnabled());
        Host.click(qna, R.id.ivEmailX);
        assertFalse(save.isEnabled());
    }

    @Test
    public void aQuestionWithoutAnAddressIsSentBack() {
        MainActivity main = more(null);
        Host.click(main, R.id.rlQna);
        Activity qna = Host.next(main);

        // A single space makes the email field non-empty, so Save can be tapped; the refusal toast
        // is awaited, nothing is stored and the form stays open.
        Host.type(qna, R.id.etEmail, " ");
        Host.type(qna, R.id.etTitle, "제목");
        Host.type(qna, R.id.etMsg, "내용");
        Host.click(qna, R.id.tvSave);

        Host.until("the server's answer", () -> "답변 받으실 이메일 주소를 입력해주세요.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.store.questions.isEmpty());
        assertFalse(qna.isFinishing());
    }

    @Test
    public void theFaqKeepsOneAnswerOpen() {
        // Built straight from FaqActivity without MainActivity; setup runs create, start and
        // resume before the answers are read.
        FaqActivity faq = Robolectric.buildActivity(FaqActivity.class).setup().get();
        assertTrue(text(faq, R.id.tvFaqa13).contains("쿠폰 등록"));

        // Works as an accordion: opening the thirteenth answer hides the third, and tapping the
        // open one again hides it.
        Host.click(faq, R.id.clFaq3);
        assertEquals(View.VISIBLE, faq.findViewById(R.id.llFaqa3).getVisibility());
        Host.click(faq, R.id.clFaq13);
        assertEquals(View.VISIBLE, faq.findViewById(R.id.llFaqa13).getVisibility());
        assertEquals(View.GONE, faq.findViewById(R.id.llFaqa3).getVisibility());
        Host.click(faq, R.id.clFaq13);
        assertEquals(View.GONE, faq.findViewById(R.id.llFaqa13).getVisibility());
    }
}
