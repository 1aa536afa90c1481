package zaltanex.zillersong.mobile.activity;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/** A test of the app on the host: the stand-in server with its data as shipped at the start, the host's activities destroyed at the end. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppOnHost {

    protected StandInServer server;

    @Before
    public void startServer() throws IOException {
        server = Host.server();
    }

    @After
    public void destroyActivities() {
        Host.destroyAll();
    }
}
