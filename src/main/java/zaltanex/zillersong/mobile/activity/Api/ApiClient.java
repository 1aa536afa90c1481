/*
 * Turns each server operation into a string map and sends it asynchronously through a Retrofit
 * GeneralApi proxy, passing the outcome to the caller's ApiCallback. Every request starts from a
 * fresh map whose specId names the operation. It then adds the session id from App.userInfo, the
 * App.GUBUN value or caller arguments, as that operation needs. The constructor fixes the base URL
 * once, from AddressHolder or a ConfigApp.host fallback, and fills AddressHolder when it is not
 * valid. All sends are enqueued, so methods return at once and results arrive later through the
 * callback.
 */
package zaltanex.zillersong.mobile.activity.Api;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

import zaltanex.zillersong.mobile.activity.App;
import zaltanex.zillersong.mobile.activity.Config.ConfigApp;
import zaltanex.zillersong.mobile.activity.Type.TypeServer;

public class ApiClient {
    private GeneralApi generalApi;

    /**
     * apiUrl is read before the holder is checked. If the holder starts empty, this client uses
     * the ConfigApp.host fallback, and the REAL addresses set below only reach clients created
     * afterwards.
     */
    public ApiClient(final Context context) {
        String apiUrl = AddressHolder.getInstance().getApiUrl();
        if (TextUtils.isEmpty(apiUrl)) {
            apiUrl = ConfigApp.host("https://www.karaoke-app.example/");
        }

        {
            // Fills the shared holder with the REAL server pair whenever either stored URL is
            // empty, and leaves an already valid holder untouched.
            if (!AddressHolder.getInstance().isUrlValid()) {
                //not valid
                TypeServer typeServer = null;
                // valueOf with this literal and the catch fallback both yield TypeServer.REAL, so
                // either path ends at the same constant.
                try {
                    typeServer = TypeServer.valueOf("REAL");
                } catch(Exception e) {
                    typeServer = TypeServer.REAL;
                }
                AddressHolder.getInstance().setUrl(typeServer);
            }
        }

        // ApiHelper builds a new Retrofit service and HTTP client for this base URL on every
        // construction, so each ApiClient has its own connection setup.
        generalApi = ApiHelper.INSTANCE.generalApi(apiUrl);
    }

    /**
     * Returns a new mutable map on each call so every request can add keys freely. A null or empty
     * specId is left out rather than stored as a blank entry.
     */
    private HashMap<String, String> createRequestBody(String specId)
    {
        HashMap<String, String> bodymap = new HashMap<String, String>();
        if (!TextUtils.isEmpty(specId)) {
            bodymap.put("specId", specId);
        }
        return bodymap;
    }

    /**
     * Same rule as createRequestBody for two keys: ApiID and ApiGB are each added only when
     * non-empty, so two empty arguments yield an empty map.
     */
    private HashMap<String, String> createRequestBody2(String ApiID, String ApiGB)
    {
        HashMap<String, String> bodymap = new HashMap<String, String>();
        if (!TextUtils.isEmpty(ApiID)) {
            bodymap.put("ApiID", ApiID);
        }
        if (!TextUtils.isEmpty(ApiGB)) {
            bodymap.put("ApiGB", ApiGB);
        }
        return bodymap;
    }

    private void appendMandatoryArgument(HashMap<String, String> argument) {
    }

    /**
     * Sends specId 200 with the session id and App.GUBUN. Like every method that calls
     * App.userInfo.getSessId, it needs App.userInfo to be set before it runs.
     */
    public void generalMain(ApiCallback returnCallback) {
        HashMap<String, String> param = createRequestBody("200");
        param.put("sessId", App.userInfo.getSessId());
        param.put("gubun", App.GUBUN);

        generalApi.generalMain(param).enqueue(returnCallback);
    }
    public void generalVersion(ApiCallback returnCallback) {

        // The only request built without a specId: it identifies itself by ApiID and ApiGB instead
        // and carries no session id.
        HashMap<String, String> param = createRequestBody2("GENERAL_VERSION", "GENERAL");
        appendMandatoryArgument(param);

        generalApi.generalVersion(param).enqueue(returnCallback);
    }

    //곡찾기 화면 //Mystyle Category
    public void getSongList(HashMap<String, String> argument, ApiCallback returnCallback) {
        // Order matters here. Caller arguments are merged after specId 300, so an argument named
        // specId replaces it. The session id written afterwards overrides any sessId in the
        // arguments.
        HashMap<String, String> param = createRequestBody("300");
        param.putAll(argument);
        param.put("sessId", App.userInfo.getSessId());

        generalApi.getSongList(param).enqueue(returnCallback);
    }

    //new 노래 infinite
    public void getNewSongList(int pageNo, String yyyymm, ApiCallback returnCallback) {

        // Requests fixed pages of 50 rows, with pageNo sent as decimal text. Page 3 goes out as
        // pageNo "3" with rowCnt "50", and yyyymm is forwarded as given.
        HashMap<String, String> param = createRequestBody("310");
        param.put("yyyymm",yyyymm);
        param.put("sessId", App.userInfo.getSessId());
        param.put("pageNo", Integer.toString(pageNo));
        param.put("rowCnt", Integer.toString(50));
        generalApi.getNewSongList(param).enqueue(returnCallback);
    }

    //package 추천항목 subCategory에 대한 option
    public void getRecommendTitleList(HashMap<String, String> argument, ApiCallback returnCallback) {
        // Sends only specId 304 plus the caller's keys. No session id is added, so any needed one
        // must come in the arguments.
        HashMap<String, String> param = createRequestBody("304");
        param.putAll(argument);
        generalApi.getRecommendTitleList(param).enqueue(returnCallback);
    }

    //package 추천항목 subCategory에 대한 option
    public void getRecommendList(HashMap<String, String> argument, ApiCallback returnCallback) {
        // Same pattern as the title list, with specId 305 and the caller's keys, and no session
        // id.
        HashMap<String, String> param = createRequestBody("305");
        param.putAll(argument);
        generalApi.getRecommendList(param).enqueue(returnCallback);
    }

    public void getMyAnalisys(ApiCallback returnCallback) {
        HashMap<String, String> param = createRequestBody("301");
        param.put("sessId", App.userInfo.getSessId());

        generalApi.getMyAnalisys(param).enqueue(returnCallback);
    }

    public void getMyAnalisysList(ApiCallback returnCallback) {
        HashMap<String, String> param = createRequestBody("302");
        param.put("sessId", App.userInfo.getSessId());

        generalApi.getMyAnalisysList(param).enqueue(returnCallback);
    }
    //내맘대로 분석 리스트 데이터 가저오기
    public void getMyAnalisysDetailList(HashMap<String, String> argument, ApiCallback returnCallback) {
        // Copies just taste and title from the arguments and drops every other key. A missing key
        // is sent as a null value.
        HashMap<String, String> param = createRequestBody("303");
        param.put("sessId", App.userInfo.getSessId());
        param.put("taste", argument.get("taste"));
        param.put("title", argument.get("title"));
        generalApi.getMyAnalisysDetailList(param).enqueue(returnCallback);
    }

    //날씨 추천 list
    public void getRecommendWeatherList(HashMap<String, String> argument, ApiCallback returnCallback) {
        // Takes only wType from the arguments, next to specId 306 and the session id.
        HashMap<String, String> param = createRequestBody("306");
        param.put("sessId", App.userInfo.getSessId());
        param.put("wType", argument.get("wType"));

        generalApi.getRecommendWeatherList(param).enqueue(returnCallback);
    }

    //언제노래 리스트
    public void getRecommendWhenList(ApiCallback returnCallback) {
        // Needs nothing beyond specId 307, so the request carries neither a session id nor caller
        // data.
        HashMap<String, String> param = createRequestBody("307");

        generalApi.getRecommendWhenList(param).enqueue(returnCallback);
    }

    //언제노래 리스트 상세 리스트
    public void getWhenDetailList(HashMap<String, String> argument, ApiCallback returnCallback) {
        // Merges all caller keys after specId 308, so caller values win on any clashing name.
        HashMap<String, String> param = createRequestBody("308");

        param.putAll(argument);
        generalApi.getWhenDetailList(param).enqueue(returnCallback);
    }

    //전설에 도전
    public void getLegendChallengeList(HashMap<String, String> argument, ApiCallback returnCallback) {
        // The challenge, pick, search and recent-song requests that follow share one pattern: a
        // fixed specId, then all caller arguments merged over it, with no session id added.
        HashMap<String, String> param = createRequestBody("400");
        param.putAll(argument);
        generalApi.getLegendChallengeList(param).enqueue(returnCallback);
    }

    //Just Sing It 추천곡
    public void getLegendPickNowList(HashMap<String, String> argument, ApiCallback returnCallback) {
        HashMap<String, String> param = createRequestBody("410");
        param.putAll(argument);
        generalApi.getLegendPickNowList(param).enqueue(returnCallback);
    }

    //전설 도전 상세
    public void getChallengeDetail(HashMap<String, String> argument, ApiCallback returnCallback) {
        HashMap<String, String> param = createRequestBody("401");
        param.putAll(argument);
        generalApi.getChallengeDetail(param).enqueue(returnCallback);
    }

    //전설 도전 추천곡
    public void ChallengeRecommend(HashMap<String, String> argument, ApiCallback returnCallback) {
        HashMap<String, String> param = createRequestBody("402");
        param.putAll(argument);
        generalApi.ChallengeRecommend(param).enqueue(returnCallback);
    }


    public void ChallengeReply(HashMap<String, String> argument, ApiCallback returnCallback) {
        HashMap<String, String> param = createRequestBody("403");

        param.putAll(argument);
        generalApi.ChallengeReply(param).enqueue(returnCallback);
    }

    //검색 => 결과
    public void search(HashMap<String, String> argument, ApiCallback returnCallback) {
        HashMap<String, String> param = createRequestBody("102");
        param.putAll(argument);

        generalApi.search(param).enqueue(returnCallback);
    }

    //검색 리스트
    public void popularSearch(HashMap<String, String> argument, ApiCallback returnCallback) {
        HashMap<String, String> param = createRequestBody("101");
        param.putAll(argument);

        generalApi.popularSearch(param).enqueue(returnCallback);
    }

    public void getRecentSongList(HashMap<String, String> argument, ApiCallback returnCallback) {
        HashMap<String, String> param = createRequestBody("201");
        param.putAll(argument);

        generalApi.getRecentSongList(param).enqueue(returnCallback);
    }

    //내 별도부르기
    public void getLikeSongList(HashMap<String, String> argument, ApiCallback returnCallback) {
        // The session id goes in before the arguments are merged. A sessId supplied by the caller
        // therefore overrides the logged-in one, the reverse of getSongList.
        HashMap<String, String> param = createRequestBody("202");
        param.put("sessId", App.userInfo.getSessId());
        param.putAll(argument);

        generalApi.getLikeSongList(param).enqueue(returnCallback);
    }

    public void setLikeSongUpdate(HashMap<String, String> argument, ApiCallback returnCallback) {
        // Copies eight named song-setting keys from the arguments one by one. Other keys are
        // ignored, and absent ones are sent as null values.
        HashMap<String, String> param = createRequestBody("203");
        param.put("sessId", App.userInfo.getSessId());
        param.put("pro", argument.get("pro"));
        param.put("flag", argument.get("flag"));
        param.put("tempo", argument.get("tempo"));
        param.put("gender", argument.get("gender"));
        param.put("basekey", argument.get("basekey"));
        param.put("orgkey", argument.get("orgkey"));
        param.put("pitch", argument.get("pitch"));
        param.put("transformYn",  argument.get("transformYn"));
        generalApi.setLikeSongUpdate(param).enqueue(returnCallback);
    }

    public void loginZiller(HashMap<String, String> argument, ApiCallback returnCallback) {
        // Sends specId 2 and the caller's fields as given, without adding a session id.
        HashMap<String, String> param = createRequestBody("2");
        param.putAll(argument);

        generalApi.loginZiller(param).enqueue(returnCallback);
    }

    public void getUserInfo(String strSessId, ApiCallback returnCallback) {
        // The session id is passed in rather than read from App.userInfo, so this can run for a
        // session not yet stored there.
        HashMap<String, String> param = createRequestBody("6");
        param.put("sessId", strSessId);

        generalApi.getUserInfo(param).enqueue(returnCallback);
    }

    //세션 유무 테스트.
    public void checkSession(String strSessId, ApiCallback returnCallback) {
        // Builds the same specId 6 body as getUserInfo but sends it through the checkSession
        // endpoint method.
        HashMap<String, String> param = createRequestBody("6");
        param.put("sessId", strSessId);

        generalApi.checkSession(param).enqueue(returnCallback);
    }

    public void getProductInfo(String strSessId, ApiCallback returnCallback) {
        HashMap<String, String> param = createRequestBody("601");
        param.put("sessId", strSessId);
        generalApi.getProductInfo(param).enqueue(returnCallback);
    }

    public void getMainHeaderInfo(String strSessId, ApiCallback returnCallback) {
        HashMap<String, String> param = createRequestBody("99");
        param.put("sessId", strSessId);
        generalApi.getMainHeaderInfo(param).enqueue(returnCallback);
    }

    public void getWeatherSongList(String strSessId, ApiCallback returnCallback) {
        HashMap<String, String> param = createRequestBody("316");
        param.put("sessId", strSessId);
        generalApi.getWeatherSongList(param).enqueue(returnCallback);
    }

    public void checkIdNickDup(String inValue, String type, ApiCallback returnCallback) {
        // Sends type and inValue unchanged alongside specId 3, without a session id.
        HashMap<String, String> param = createRequestBody("3");
        param.put("type", type);
        param.put("inValue", inValue);

        generalApi.checkIdNickDup(param).enqueue(returnCallback);
    }

    public void requestAuthKey(HashMap<String, String> argument, ApiCallback returnCallback) {
        // Copies five named keys from the arguments; keys not listed here are not sent.
        HashMap<String, String> param = createRequestBody("4");

        param.put("custName",  argument.get("custName"));
        param.put("email",  argument.get("email"));
        param.put("custId",  argument.get("custId"));
        param.put("type",  argument.get("type"));
        param.put("authKey",  argument.get("authKey"));

        generalApi.requestAuthKey(param).enqueue(returnCallback);
    }

    public void changePasswd(String strCustId, String strPasswd, ApiCallback returnCallback) {
        HashMap<String, String> param = createRequestBody("5");
        param.put("custId", strCustId);
        param.put("passwd", strPasswd);

        generalApi.changePasswd(param).enqueue(returnCallback);
    }

    public void joinService(HashMap<String, String> argument, ApiCallback returnCallback) {
        HashMap<String, String> param = createRequestBody("1");
        param.putAll(argument);


        generalApi.joinService(param).enqueue(returnCallback);
    }

    public void modifyInfo(String strNickname, String strPhone,
                           String strEmailAddr, ApiCallback returnCallback) {
        // area is always sent as an empty string. The other profile fields come from the
        // parameters, and the session id comes from App.userInfo.
        HashMap<String, String> param = createRequestBody("7");
        param.put("sessId", App.userInfo.getSessId());
        param.put("nickname", strNickname);
        param.put("area", "");
        param.put("phone", strPhone);
        param.put("emailAddr", strEmailAddr);

        generalApi.modifyInfo(param).enqueue(returnCallback);
    }

    public void changeNewPasswd(String strPasswd, String newPasswd, ApiCallback returnCallback) {
        HashMap<String, String> param = createRequestBody("8");
        param.put("sessId", App.userInfo.getSessId());
        param.put("custPass", strPasswd);
        param.put("newPass", newPasswd);

        generalApi.changeNewPasswd(param).enqueue(returnCallback);
    }

    public void sendQna(String strEmailAddr, String strTitle, String strContent, ApiCallback returnCallback) {
        // Identifies the user by customer id rather than session id, together with App.GUBUN.
        HashMap<String, String> param = createRequestBody("15");
        param.put("custId", App.userInfo.getCustId());
        param.put("title", strTitle);
        param.put("content", strContent);
        param.put("emailAddr", strEmailAddr);
        param.put("gubun", App.GUBUN);

        generalApi.sendQna(param).enqueue(returnCallback);
    }

    public void registCoupon(String coupon, ApiCallback returnCallback) {
        HashMap<String, String> param = createRequestBody("611");
        param.put("sessId", App.userInfo.getSessId());
        param.put("couponKey", coupon);

        generalApi.registCoupon(param).enqueue(returnCallback);
    }

    public void checkUpdate(ApiCallback returnCallback) {
        HashMap<String, String> param = createRequestBody("999");
        param.put("gubun", App.GUBUN);

        generalApi.checkUpdate(param).enqueue(returnCallback);
    }

    public void sendSubUpdate(HashMap<String, String> argument, ApiCallback returnCallback) {
        // Starts as specId 721 and switches to 723 only when the arguments hold nOpt equal to "1";
        // nOpt itself is not forwarded. For example, nOpt "1" sends specId 723, while nOpt "0" or
        // no nOpt sends 721.
        HashMap<String, String> param = createRequestBody("721");
        param.put("sessId", App.userInfo.getSessId());
        param.put("orderId", argument.get("orderId"));
        param.put("purchaseTime", argument.get("purchaseTime"));
        param.put("autoSettleSts", argument.get("autoSettleSts"));

        if(argument.containsKey("nOpt") == true && argument.get("nOpt").equals("1") == true) {
            param.put("specId", "723");
        }

        generalApi.sendSubUpdate(param).enqueue(returnCallback);
    }

    public void sendInAppReceipt(HashMap<String, String> argument, ApiCallback returnCallback) {
        // Copies orderId, prdId and purchaseTime under specId 722, together with the session id.
        HashMap<String, String> param = createRequestBody("722");
        param.put("sessId", App.userInfo.getSessId());
        param.put("orderId", argument.get("orderId"));
        param.put("prdId", argument.get("prdId"));
        param.put("purchaseTime", argument.get("purchaseTime"));

        generalApi.sendInAppReceipt(param).enqueue(returnCallback);
    }

    public void getPopupBanner(ApiCallback returnCallback) {
        // Needs no session: only specId 860 and App.GUBUN are sent. getEventBanner follows the
        // same shape with specId 12.
        HashMap<String, String> param = createRequestBody("860");
        param.put("gubun", App.GUBUN);
        generalApi.getPopupBanner(param).enqueue(returnCallback);
    }

    public void sendPlayLog(String strPro, String strTicketType, ApiCallback returnCallback) {
        // Reports a play with the given pro and ticketType values under specId 399, plus the
        // session id and App.GUBUN.
        HashMap<String, String> param = createRequestBody("399");
        param.put("sessId", App.userInfo.getSessId());
        param.put("pro", strPro);
        param.put("ticketType", strTicketType);
        param.put("gubun", App.GUBUN);

        generalApi.sendPlayLog(param).enqueue(returnCallback);
    }

    public void getEventBanner(ApiCallback returnCallback) {
        HashMap<String, String> param = createRequestBody("12");
        param.put("gubun", App.GUBUN);

        generalApi.getEventBanner(param).enqueue(returnCallback);
    }

    public void byeService(ApiCallback returnCallback) {

        // byeService and byeService2 both send specId 9 through the same endpoint method. The
        // second adds doCode and reasonContent to the session id.
        HashMap<String, String> param = createRequestBody("9");
        param.put("sessId", App.userInfo.getSessId());

        generalApi.byeService(param).enqueue(returnCallback);
    }

    public void byeService2(String doCode, String reasonContent, ApiCallback returnCallback) {

        HashMap<String, String> param = createRequestBody("9");
        param.put("sessId", App.userInfo.getSessId());
        param.put("doCode", doCode);
        param.put("reasonContent", reasonContent);

        generalApi.byeService(param).enqueue(returnCallback);
    }

    public void markettingAgree(String strAgree, ApiCallback returnCallback) {
        HashMap<String, String> param = createRequestBody("16");
        param.put("sessId", App.userInfo.getSessId());
        param.put("agreeYn", strAgree);

        generalApi.markettingAgree(param).enqueue(returnCallback);
    }

    public void sendPushKey(String strGubun, ApiCallback returnCallback) {

        // Sends the device id from App's device info and the stored push key under the name
        // userId, with the session id and App.GUBUN. App.getApp().getDeviceInfo() must be non-null
        // here.
        HashMap<String, String> param = createRequestBody("10");
        param.put("sessId", App.userInfo.getSessId());
        param.put("gubun", App.GUBUN);
        param.put("deviceId", App.getApp().getDeviceInfo().getDeviceId());
        param.put("userId", App.userInfo.getPushKey());

        generalApi.sendPushKey(param).enqueue(returnCallback);
    }

    public void checkReview(ApiCallback returnCallback) {
        HashMap<String, String> param = createRequestBody("17");
        param.put("sessId", App.userInfo.getSessId());

        generalApi.checkReview(param).enqueue(returnCallback);
    }

    public void updateReview(int type, ApiCallback returnCallback) {
        // Maps type 0 to "C", 1 to "PNT" and 2 to "FNT". Any other number keeps the initial "C",
        // so type 5 sends "C".
        HashMap<String, String> param = createRequestBody("18");
        String strType = "C";
        switch(type) {
            case 0:
                strType = "C";
                break;
            case 1:
                strType = "PNT";
                break;
            case 2:
                strType = "FNT";
                break;
        }

        param.put("sessId", App.userInfo.getSessId());
        param.put("type", strType);

        generalApi.updateReview(param).enqueue(returnCallback);
    }

    public void qrLoginForHyundai(String qrData, ApiCallback returnCallback) {
        // Sends the scanned QR text as userKey, together with the session id, under specId 996.
        HashMap<String, String> param = createRequestBody("996");
        param.put("sessId", App.userInfo.getSessId());
        param.put("userKey", qrData);
        generalApi.qrLoginForHyundai(param).enqueue(returnCallback);
    }

    public void resetPurchase(ApiCallback returnCallback) {
        // Identifies the user by customer number rather than session id, under specId 9999.
        HashMap<String, String> param = createRequestBody("9999");
        param.put("custNo", App.userInfo.getCustNo());

        generalApi.resetPurchase(param).enqueue(returnCallback);
    }
}
