package zaltanex.zillersong.mobile.activity.Type;

/**
 * One-letter MR status codes, compared as strings.
 */
public @interface TypeMr {
    String MR = "Y";    // MR 이미 등록됨
    String NONE = "N";    // 미등록
    String PLUS = "P";    // MR 플러스 등록
    String EXCISE = "E";    // 등록 가능성이 있음
}
