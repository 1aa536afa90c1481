/*
 * Prints tagged messages to standard output, filtered by LEVEL: i needs LEVEL of at least
 * SHOW_BASIC_INFO, v needs at least SHOW_VERBOSE_INFO, and E always prints. At LEVEL's initial
 * value of 1, i messages appear and v messages do not.
 */
package co.kr.zaltanex.xtf.Utils;

public class Log {
    private static int LEVEL = 1;
    private static final int SHOW_ONLY_ERROR = 0;
    private static final int SHOW_BASIC_INFO = 1;
    private static final int SHOW_VERBOSE_INFO = 2;
    private static final int SHOW_ALL = 3;

    public static final String LOG_TAG = "XTF";

    public static void i(String msg) {
        i(LOG_TAG, msg);
    }

    public static void i(String tag, String msg) {
        if(LEVEL < SHOW_BASIC_INFO) return;
        System.out.println("[" + tag + "] " + msg);
    }

    public static void v(String msg) {
        v(LOG_TAG, msg);
    }

    public static void v(String tag, String msg) {
        if(LEVEL < SHOW_VERBOSE_INFO) return;
        System.out.println("[" + tag + "] " + msg);
    }

    public static void E(String msg) {
        E(LOG_TAG, msg);
    }

    /**
     * Ignores LEVEL and prints a banner line before the message, both through System.out.
     */
    public static void E(String tag, String msg) {
        System.out.println("===========ERROR========");
        System.out.println(tag + " : " + msg);
    }
}
