/*
 * Holds the result codes a response is compared against as strings. Success is the literal "true",
 * while an empty success and each failure use a numeric string.
 */
package zaltanex.zillersong.mobile.activity.Type;

public class TypeResultCode {

    public static final String SUCCESS_EMPTY = "1001";
    public static final String SUCCESS = "true";
    public static final String FAIL = "2000";
    public static final String FAIL_SERVER = "2001";
    public static final String FAIL_HEADER = "2002";
    public static final String FAIL_PARAMETER = "2003";
}
