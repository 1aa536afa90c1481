/*
 * Feeds data messages into the app's Firebase messaging service under Robolectric and follows the
 * notifications it posts. The tests check each notification's content, channel, group summary and
 * dismiss intent, and where tapping it leads. push builds the message and picks the posted
 * notification by its title, and tap takes the intent that the notification's content
 * PendingIntent holds. The tests open that intent with the app running, from a cold start, or
 * behind the marketing consent dialog. A final test checks that the device's push key reaches the
 * server under the account id.
 */
package zaltanex.zillersong.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zaltanex.zillersong.mobile.activity.Activity.IntroActivity;
import zaltanex.zillersong.mobile.activity.Activity.MainActivity;
import zaltanex.zillersong.mobile.activity.Activity.PushRelayActivity;
import zaltanex.zillersong.mobile.activity.Activity.WebViewActivity;
import zaltanex.zillersong.mobile.activity.Comp.CustomDialog;
import zaltanex.zillersong.mobile.activity.Firebase.FirebaseMessagingService;
import zaltanex.zillersong.mobile.activity.Receiver.NotificationDismissReceiver;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppOnHost {

    /** The host hands a data message to the app's messaging service, as the push service would; returns its notification. */
    private static Notification push(String enType, String eventSeq, String title) {
        Map<String, String> data = new HashMap<>();
        // Every message is of type notice with a message of title plus " 내용"; enType and eventSeq
        // choose where a tap leads, e.g. E with 7 opens the event list with enType=E&eventSeq=7.
        data.put("type", "notice");
        data.put("title", title);
        data.put("message", title + " 내용");
        data.put("enType", enType);
        data.put("eventSeq", eventSeq);
        // The service is created and handed the message directly, without any push transport.
        Robolectric.setupService(FirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            // Group summaries are skipped because they sit in the same manager; the match is on
            // the content title, so two pushes with the same title return whichever is listed
            // first.
            if ((notification.flags & Notification.FLAG_GROUP_SUMMARY) == 0 && title.equals(shadowOf(notification).getContentTitle())) {
                return notification;
            }
        }
        // Fails at the push itself when no notification matched, instead of later on a null.
        throw new AssertionError("no notification " + title);
    }

    private static Intent tap(Notification notification) {
        // Reads the intent the content PendingIntent wraps without sending it, so each test opens
        // it the way it needs.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void aMessageIsShownAsANotificationWithItsGroupSummary() {
        Notification notification = push("N", "3", "새 공지");

        assertEquals("새 공지 내용", shadowOf(notification).getContentText());
        assertEquals("tr_general", notification.getChannelId());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Besides the notification itself, a group summary must also be posted.
        assertTrue(shadowOf(manager).getAllNotifications().stream().anyMatch(n -> (n.flags & Notification.FLAG_GROUP_SUMMARY) != 0));
        // Dismissing the notification goes to NotificationDismissReceiver.
        assertEquals(NotificationDismissReceiver.class.getName(),
                shadowOf(notification.deleteIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aHomePushTappedWhileTheAppRunsLandsOnHome() {
        MainActivity main = Host.start(null);
        BottomNavigationView tabs = main.findViewById(R.id.bnv);
        Host.settle(150);
        // Moves away from the first tab so that landing back on it shows that the HM push took
        // effect.
        tabs.setSelectedItemId(R.id.mainBottomMenu5);

        PushRelayActivity relay = Host.open(tap(push("HM", "", "홈으로")));
        // Hands the intent the relay started to the running main as a new intent, rather than
        // starting a second main.
        Host.newIntent(main, shadowOf(relay).getNextStartedActivity());

        assertEquals(R.id.mainBottomMenu1, tabs.getSelectedItemId());
    }

    @Test
    public void anEventPushTappedWhileTheAppRunsOpensTheEventList() {
        Host.start(null);

        PushRelayActivity relay = Host.open(tap(push("E", "7", "이벤트 알림")));
        WebViewActivity page = Host.next(relay);

        // The url also serves as the assertion message, so a mismatch prints it; it carries
        // specId=11, gubun=ANDROID and the push's enType and eventSeq.
        assertTrue(page.getIntent().getStringExtra("url"), page.getIntent().getStringExtra("url").endsWith("enList.jsp?specId=11&gubun=ANDROID&enType=E&eventSeq=7"));
        assertEquals("이벤트", page.getIntent().getStringExtra("title"));
    }

    @Test
    public void aColdStartFromAPushGoesThroughTheIntroAndTheTourToTheNotice() {
        Intent tap = tap(push("N", "3", "공지 알림"));
        // With no app running, a tap starts at IntroActivity, and main then opens the notice page
        // titled "공지/소식".
        assertEquals(IntroActivity.class.getName(), tap.getComponent().getClassName());

        MainActivity main = Host.toMain(Host.launch(null, tap));

        WebViewActivity page = Host.next(main);
        assertTrue(page.getIntent().getStringExtra("url").endsWith("enType=N&eventSeq=3"));
        assertEquals("공지/소식", page.getIntent().getStringExtra("title"));
    }

    @Test
    public void aPushIsOpenedBehindTheMarketingConsentDialog() {
        // newbie (S1004) has not answered the marketing consent yet
        Intent tap = tap(push("N", "4", "공지 알림"));

        MainActivity main = Host.toMain(Host.launch("S1004", tap));

        // The consent dialog is still showing while the notice page has been started behind it.
        assertTrue(CustomDialog.mDialog.isShowing());
        WebViewActivity page = Host.next(main);
        assertTrue(page.getIntent().getStringExtra("url").endsWith("enType=N&eventSeq=4"));
    }

    @Test
    public void theDevicesTokenReachesTheServerAtStart() {
        Host.start("S1001");

        Host.until("the push key", () -> {
            // Holds the store's lock while streaming over pushKeys; the condition is a key with
            // sessId S1001 whose userId equals this device's push key.
            synchronized (server.store) {
                return server.store.pushKeys.values().stream().anyMatch(key -> "S1001".equals(key.get("sessId"))
                        && App.userInfo.getPushKey().equals(key.get("userId")));
            }
        });
    }
}
