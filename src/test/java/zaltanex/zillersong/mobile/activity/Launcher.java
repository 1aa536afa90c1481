package zaltanex.zillersong.mobile.activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zaltanex.zillersong.mobile.activity.Activity.MainActivity;

/**
 * Starts the program on the Android host here (Robolectric) against the stand-in server, as a launcher and a user do,
 * and prints what the Home tab shows. Not a test (surefire runs it only by name):
 *   mvn -q -B test -Dtest=Launcher                  (logged out)
 *   mvn -q -B test -Dtest=Launcher -Dsession=S1001  (a session the server knows, see stubs/standin/data/sessions.tsv)
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        Host.server();
        MainActivity main = Host.start(System.getProperty("session"));
        Host.settle(1000);
        System.out.println("==== " + main.getClass().getSimpleName() + ", Home tab ====");
        System.out.println(Host.screen(main));
    }
}
