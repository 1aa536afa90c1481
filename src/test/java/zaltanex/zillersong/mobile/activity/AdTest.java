package zaltanex.zillersong.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;
import zaltanex.zillersong.mobile.activity.Activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class AdTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.server();
    }

    @After
    public void tearDown() {
        Host.destroyAll();
    }

    private int adRequests() {
        synchronized (server.store) {
            return server.store.adRequests.size();
        }
    }

    @Test
    public void homeAsksTheAdServerAndHidesTheAdItCannotShow() {
        MainActivity main = Host.start(null);

        Host.until("a VAST request", () -> adRequests() > 0);
        Host.settle(500);
        assertEquals("YOUR_COVI_PCODE", server.store.adRequests.get(0).get("pcode"));
        assertEquals(View.GONE, main.findViewById(R.id.rlCoviAd).getVisibility());
        assertTrue(Host.screen(main).contains("인생은 한 박자"));
    }

    @Test
    public void aUserWithATicketGetsNoAd() {
        // tester3 has days left on a ticket
        Host.start("S1003");

        Host.settle(1500);
        assertEquals(0, adRequests());
    }
}
