package zaltanex.zillersong.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import zaltanex.zillersong.mobile.activity.Activity.IntroActivity;
import zaltanex.zillersong.mobile.activity.Activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppOnHost {

    @Test
    public void theStartEndsOnHomeWithTheServersCharts() {
        MainActivity main = Host.start(null);

        String screen = Host.screen(main);
        // yesterday's most sung song, counted by the server from its play logs
        assertTrue(screen, screen.contains("인생은 한 박자"));
        // the most sung singer comes first among the famous artists
        assertTrue(screen, screen.contains("나훈희"));
    }

    @Test
    public void aLoggedInUserIsGreetedWithHisLastSong() {
        MainActivity main = Host.start("S1001");

        Host.until("the header", () -> ((TextView) main.findViewById(R.id.tvSongTJ)).getText().length() > 0);
        String screen = Host.screen(main);
        assertTrue(screen, screen.contains("최근에 부른 '밤하늘 산책', 오늘 한 번 더?"));
        assertTrue(screen, screen.contains("노래왕님의 취향 분석"));
    }

    @Test
    public void theTasteAnalysisGrowsWithNewGenres() {
        MainActivity main = Host.start("S1001");
        assertEquals(View.GONE, main.findViewById(R.id.llMy04).getVisibility());

        // the user sings a dance song: a fourth genre
        server.store.addPlay("tester1", "10011", System.currentTimeMillis());
        Host.leaveAndReturn(main);

        Host.until("a fourth analysis row", () -> main.findViewById(R.id.llMy04).getVisibility() == View.VISIBLE);
        assertTrue(Host.screen(main).contains("댄스"));
    }

    @Test
    public void theIntroWaitsWhenTheVersionCheckFails() {
        Host.serverDown();
        IntroActivity intro = Host.launch(null);

        Host.settle(3000);
        assertFalse(Host.started(intro));
    }

    @Test
    public void aForcedUpdateStopsTheStart() {
        server.store.settings.put("appsVersion", "6.107.0");
        server.store.settings.put("updateFlag", "Y");
        IntroActivity intro = Host.launch(null);

        Host.until("the update dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog.findViewById(R.id.popup_text));
        assertTrue(((TextView) dialog.findViewById(R.id.popup_text)).getText().toString().contains("업데이트"));
        assertFalse(Host.started(intro));
    }

    @Test
    public void anOlderServerVersionIsNoUpdate() {
        // numbers, not text: 99 is lower than 106
        server.store.settings.put("appsVersion", "6.99.0");
        server.store.settings.put("updateFlag", "Y");
        IntroActivity intro = Host.launch(null);

        Host.until("the intro to go on", () -> Host.started(intro));
    }
}
