package zaltanex.zillersong.mobile.activity.Type;

/**
 * Chart codes are short strings. NEW2 ("NS2") starts with NEW ("NS"), so match them with equals,
 * not startsWith.
 */
public class TypeSong {
    public static final String TOP = "PS";  // Top 20 으로 확인
    public static final String NEW = "NS";  // 신곡 TOP30 혹은 신곡 순위
    public static final String NEW2 = "NS2";  // 신곡 전월 TOP30 으로 확인
    public static final String RD = "RD";  // 실시간인
    public static final String MR = "MRS";  // MR 차트
    public static final String GENRE = "GS";  // 장르

    /**
     * List kinds that are not charts use their own names as codes.
     */
    public static final String RECENT = "RECENT"; // 최근곡
    public static final String COUNT = "COUNT"; // 자주 부른 곡
    public static final String LIKE = "LIKE"; // 좋아요 곡
    public static final String SEARCH = "SEARCH"; // 검색 결과
    public static final String THEME = "THEME"; // 테마곡 - 상세페이지용
    public static final String RESERVE = "RESERVE"; // 예약곡 – 미노래방용
    public static final String RESERVEFIRST = "RESERVEFIRST"; // 예약 첫곡용
}
