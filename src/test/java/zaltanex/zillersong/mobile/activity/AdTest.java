/*
 * Robolectric tests of when the app asks the ad server and what it shows, run against the local
 * server through Host. Each test starts the app for a logged-out user or a known session. It runs
 * the main looper until the server has recorded ad requests, or until a fixed time has passed, and
 * then checks views, screen text, toasts or the next started activity. playWithoutATicket leads a
 * user without a ticket to the purchase-or-ad choice, which two tests answer differently.
 */
package zaltanex.zillersong.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import zaltanex.zillersong.mobile.activity.Activity.MainActivity;
import zaltanex.zillersong.mobile.activity.Activity.PurchaseActivity;

@RunWith(RobolectricTestRunner.class)
public class AdTest extends AppOnHost {

    private int adRequests() {
        // Requests are recorded on the server's side while the test runs the looper, so the count
        // is read while holding the store's monitor.
        synchronized (server.store) {
            return server.store.adRequests.size();
        }
    }

    @Test
    public void homeAsksTheAdServerAndHidesTheAdItCannotShow() {
        MainActivity main = Host.start(null);

        Host.until("a VAST request", () -> adRequests() > 0);
        // The first request alone is not enough to check against; the extra half second lets the
        // reply arrive and the app act on it before the ad area is checked.
        Host.settle(500);
        assertEquals("YOUR_COVI_PCODE", server.store.adRequests.get(0).get("pcode"));
        assertEquals(View.GONE, main.findViewById(R.id.rlCoviAd).getVisibility());
        assertTrue(Host.screen(main).contains("인생은 한 박자"));
    }

    @Test
    public void aUserWithATicketGetsNoAd() {
        // tester3 has days left on a ticket
        Host.start("S1003");

        // No request is expected here, so there is no condition to wait for; the looper runs a
        // fixed 1.5 s and the count must still be 0.
        Host.settle(1500);
        assertEquals(0, adRequests());
    }

    @Test
    public void searchAsksTheAdServerAndKeepsItsLists() {
        MainActivity main = Host.start(null);
        Host.until("Home's VAST request", () -> adRequests() > 0);
        // Home's count is kept so that the wait below needs a request beyond it, one that only
        // Search can have made.
        int home = adRequests();

        Host.tab(main, R.id.mainBottomMenu4);

        Host.until("Search's VAST request", () -> adRequests() > home);
        Host.settle(500);
        // no ad is shown: Search keeps its ad area, empty
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.rlCoviAd)).getChildCount());
        // the popular searches, counted by the server
        assertTrue(Host.screen(main).contains("나훈희"));
    }

    /** A user without a ticket taps play in a song's menu: the app offers a purchase or an ad. */
    private static Dialog playWithoutATicket() {
        MainActivity main = Host.start("S1001");
        Dialog menu = SongTest.menu(SongTest.songTab(main, R.id.rbTop), "봄날의 약속");
        Host.click(menu.findViewById(R.id.frStart));
        // The choice is the newest dialog once that is no longer the song menu.
        Host.until("the choice", () -> ShadowDialog.getLatestDialog() != menu);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void theAdChoiceEndsInTheAppsNotReadyToast() {
        Host.click(playWithoutATicket().findViewById(R.id.cancel));

        // the ad service fills no ad
        assertEquals("광고 준비중입니다. 잠시 후에 다시시도 해주세요", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePurchaseChoiceOpensThePurchaseScreen() {
        Dialog choice = playWithoutATicket();
        Host.click(choice.findViewById(R.id.ok));

        assertEquals(PurchaseActivity.class.getName(),
                shadowOf(MainActivity.activityMain).getNextStartedActivity().getComponent().getClassName());
    }
}
