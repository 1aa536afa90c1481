package zaltanex.zillersong.mobile.activity.Type;

/**
 * Selects which backend a build talks to.
 */
public enum TypeServer {
    DEV,    // 개발 서버
    REAL,    // 운영 서버
}
