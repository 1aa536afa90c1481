package zaltanex.zillersong.mobile.activity.Type;

/**
 * Annotation used only as a holder for string join-type codes.
 */
public @interface TypeJoin {
    /**
     * The codes are strings, so compare them with equals, not ==.
     */
    String EMAIL = "10";    // 이메일 가입
    String NAVER = "20";     // NAVER
    String FACEBOOK = "30";    // FACEBOOK
    String KAKAO = "40";        // KAKAO
    String GMAIL = "50";      // GMAIL
    String APPLE = "60";     // APPLE
}
