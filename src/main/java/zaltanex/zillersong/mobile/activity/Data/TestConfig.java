package zaltanex.zillersong.mobile.activity.Data;

public class TestConfig {

    //개발 상태에서만 true로 작업 하고, 배포시에는 반드시 false로 변경하여 배포합니다.
    public static final boolean ENABLE_TEST_MODE = false;

    /**
     * This is not "10000", which UserInfo treats as having no session.
     */
    public static final String TEST_SESS_ID = "99999";

}
