/*
 * Holds fixed server addresses and builds two gateway URLs by appending a request path to the base
 * address that getUrl returns.
 */
package zaltanex.zillersong.mobile.activity.network;

public class HttpAdapter
{

    // 테스트용
    public static final String TEST_VERSION2 = "http://test.karaoke.example:8111/";
    public static final String TEST_SERVER = "http://203.0.113.10:8111/";
    public static final String BASIC_SERVER = "https://api.karaoke.example:8111/";
    public static final String JOIN_WEBPAGE = "https://www.karaoke.example/mobileCustomerJoin.do";

    public static String getUrl(){
        return BASIC_SERVER;
    }

    public static final String FIND_ID = getUrl() + "ProcessWBTJGateway.wbt?specId=15&flag=I";
    public static final String FIND_PW = getUrl() + "ProcessWBTJGateway.wbt?specId=15&flag=P";
}
