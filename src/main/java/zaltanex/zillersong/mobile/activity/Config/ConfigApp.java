package zaltanex.zillersong.mobile.activity.Config;

public class ConfigApp {

    // 로깅 URL
    public static final String EXCEPTION_LOGGING_URL = "https://log.service.example";

    public static final boolean IS_DEBUG = false;

    public static final int TIMEOUT = 60;
    /**
     * Request limits: the overall cap first, then the cap per host.
     */
    public static final int MAX_HTTP_REQUEST = 64;
    public static final int MAX_HTTP_REQUEST_PER_HOST = 12;

    /**
     * The one setting of the stand-in server: when the host sets the system property "standin.server" (its base
     * address), a fixed address keeps its path and goes to that server; unset, the fixed address stays.
     */
    public static String host(String fixedUrl) {
        String server = System.getProperty("standin.server");
        return server == null ? fixedUrl : fixedUrl.replaceFirst("^https?://[^/]+", server.replaceFirst("/$", ""));
    }
}
