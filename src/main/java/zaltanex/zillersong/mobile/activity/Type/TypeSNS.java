/*
 * Each constant stores three strings: its TypeJoin code, a label returned by getPassword, and a
 * login code. For every constant the login code equals the join code; for example, APPLE gives
 * "60" for both and its label is "APPLE".
 */
package zaltanex.zillersong.mobile.activity.Type;

public enum TypeSNS {
    NAVER(TypeJoin.NAVER, "NAVER", "20"),
    FACEBOOK(TypeJoin.FACEBOOK, "FACEBOOK", "30"),
    KAKAO(TypeJoin.KAKAO, "Kakao", "40"),
    GMAIL(TypeJoin.GMAIL, "GMAIL", "50"),
    APPLE(TypeJoin.APPLE, "APPLE", "60");

    private String typeJoin;
    private String password;
    private String typeLogin;

    TypeSNS(String typeJoin, String password, String typeLogin) {
        this.typeJoin = typeJoin;
        this.password = password;
        this.typeLogin = typeLogin;
    }

    public String getTypeJoin() {
        return typeJoin;
    }

    public String getPassword() {
        return password;
    }

    public String getTypeLogin() {
        return typeLogin;
    }
}
