/*
 * Drives the purchase screen under Robolectric against the host's server. The tests check what the
 * screen, the More tab and the server's account record show after a ticket is viewed, paid for,
 * cancelled or reset. Each test opens the More tab for an account id and reaches the purchase
 * screen through purchase. It then acts on the screen and gives Host.until a condition that must
 * hold before it asserts. The static BillingClient.paid flag decides whether a purchase goes
 * through: a test sets it before opening any screen, and unpaid clears it afterwards.
 */
package zaltanex.zillersong.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zaltanex.zillersong.mobile.activity.MoreTest.dialog;
import static zaltanex.zillersong.mobile.activity.MoreTest.more;
import static zaltanex.zillersong.mobile.activity.MoreTest.text;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import zaltanex.zillersong.mobile.activity.Activity.IntroActivity;
import zaltanex.zillersong.mobile.activity.Activity.MainActivity;
import zaltanex.zillersong.mobile.activity.Activity.PurchaseActivity;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest extends AppOnHost {

    /**
     * Runs after every test, because the flag is static and a true value set by one test would
     * otherwise carry into the next test in the same JVM.
     */
    @After
    public void unpaid() {
        BillingClient.paid = false;
    }

    /** The purchase screen from the More tab, once billing is connected and the server's ticket state is in. */
    private static PurchaseActivity purchase(MainActivity main) {
        Host.click(main, R.id.rlPurchase);
        PurchaseActivity purchase = Host.next(main);
        // Lets the screen take in the billing connection and the server's ticket state before the
        // caller inspects the frames.
        Host.settle(500);
        return purchase;
    }

    /** Back on the More tab, which shows the ticket as the server now has it. */
    private static void backInMore(MainActivity main, String ticket) {
        Host.leaveAndReturn(main);
        // The check is exact text equality, so ticket must be the whole label, e.g. "노래방 이용권 - 30일
        // 남음", not just the days left.
        Host.until("More to show " + ticket, () -> text(main, R.id.tvProduct).equals(ticket));
    }

    @Test
    public void thePurchaseScreenShowsTheTicketAndTheNotice() {
        // S1003 holds an in-app ticket with 12 days left, so the used frame is visible and the
        // product text counts the days.
        PurchaseActivity purchase = purchase(more("S1003"));
        assertEquals(View.VISIBLE, purchase.findViewById(R.id.frUsed).getVisibility());
        assertEquals("12일 남음", text(purchase, R.id.tvProduct));

        Host.click(purchase, R.id.tvWarning);
        TextView notice = Host.next(purchase).findViewById(R.id.tvNotice);
        Spanned text = (Spanned) notice.getText();
        // The notice opened from the warning has exactly five bold spans, and the fifth (index 4)
        // must cover the word "반드시"; adding or moving bold text in the notice changes the count or
        // that index.
        StyleSpan[] bold = text.getSpans(0, text.length(), StyleSpan.class);
        assertEquals(5, bold.length);
        assertEquals("반드시", text.subSequence(text.getSpanStart(bold[4]), text.getSpanEnd(bold[4])).toString());
    }

    @Test
    public void anUnpaidPurchaseGoesNowhere() {
        MainActivity main = more("S1001");
        PurchaseActivity purchase = purchase(main);

        // BillingClient.paid is false here, so the 30-day purchase ends in the cancellation toast,
        // the no-ticket frame stays visible and the server's isinapp stays N.
        Host.click(purchase, R.id.fr30Days);
        Host.until("the app's answer", () -> "결제가 취소 되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, purchase.findViewById(R.id.frNoUsed).getVisibility());
        assertEquals("N", server.store.account("S1001").get("isinapp"));
    }

    @Test
    public void aPaidTicketShowsInMore() {
        // Set before the screens open, so the 30-day purchase below completes.
        BillingClient.paid = true;
        MainActivity main = more("S1001");
        PurchaseActivity purchase = purchase(main);

        Host.click(purchase, R.id.fr30Days);
        // The purchase screen switches to 30 days first; More then shows the longer label, and the
        // server records isinapp as Y.
        Host.until("the receipt's answer", () -> text(purchase, R.id.tvProduct).equals("30일 남음"));
        backInMore(main, "노래방 이용권 - 30일 남음");
        assertEquals("Y", server.store.account("S1001").get("isinapp"));
    }

    @Test
    public void theTicketIsResetByALongPress() {
        MainActivity main = more("S1003");
        PurchaseActivity purchase = purchase(main);

        // The long press on the product row only asks "reset the ticket?"; the reset happens after
        // OK, and then both the frame and More change.
        purchase.findViewById(R.id.llProduct).performLongClick();
        assertEquals("이용권을 초기화하시겠습니까?", dialog());
        Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
        Host.until("the reset", () -> purchase.findViewById(R.id.frNoUsed).getVisibility() == View.VISIBLE);
        backInMore(main, "사용 중인 이용권이 없습니다.");
    }

    @Test
    public void aSubscriptionGoneFromTheDeviceEndsAtStart() {
        // the server has tester2 on the monthly subscription; this device holds none
        assertEquals("사용 중인 이용권이 없습니다.", text(more("S1002"), R.id.tvProduct));
        assertEquals("N", server.store.account("S1002").get("autoSettleSts"));
    }

    @Test
    public void aSubscriptionOnTheDeviceIsReportedAtStart() {
        BillingClient.paid = true;
        MainActivity main = more("S1001");
        PurchaseActivity purchase = purchase(main);
        Host.click(purchase, R.id.frHyundai);
        // The Hyundai product first shows a notice dialog, and the purchase is confirmed through
        // its OK.
        assertTrue(dialog().startsWith("본 이용권은 현대자동차 전용 상품입니다."));
        Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
        Host.until("the receipt's answer", () -> text(purchase, R.id.tvUsed).equals("현대차 월정액 사용 중입니다."));
        // the server forgets it (the reset), the device keeps it
        purchase.findViewById(R.id.llProduct).performLongClick();
        Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
        Host.until("the reset", () -> "N".equals(server.store.account("S1001").get("ishm")));

        // After the reset the server has no subscription but the device still holds one, so the
        // restart through the intro must report it for More to show it in use again.
        assertEquals("현대차 월정액 이용권 사용 중", text(more(startAgain(), true), R.id.tvProduct));
    }

    /** The app started again from the launcher (its permissions were granted at the first start). */
    private static MainActivity startAgain() {
        // A launcher intent aimed at IntroActivity, shaped like a start from the home screen.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), IntroActivity.class.getName());
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, launcher).setup().get();
        // Waits until the intro has moved on, then returns the main screen it started.
        Host.until("the intro to go on", () -> Host.started(intro));
        return Host.next(intro);
    }

    @Test
    public void aRestoredPurchaseScreenReportsAnInAppTicketGoneFromTheDevice() {
        // tester3's 12 days were bought in the app; the start saved that
        Host.start("S1003");
        // Android brings the purchase screen back in a new process: the app reads what it saved; Play answers first
        App.userInfo.getUserInfo();
        ActivityController<PurchaseActivity> restored = Robolectric.buildActivity(PurchaseActivity.class).create();
        // Running everything that create posted before start and resume lets the billing answer
        // arrive ahead of the screen's own start.
        shadowOf(Looper.getMainLooper()).idle();
        restored.start().resume();

        // The device holds no in-app purchase for the 12 days, so the restored screen reports this
        // and S1003's isinapp becomes N.
        Host.until("the report", () -> "N".equals(server.store.account("S1003").get("isinapp")));
    }
}
