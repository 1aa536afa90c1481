/*
 * Declares the Retrofit endpoints the app posts to: each method turns a map of string parameters
 * into a POST body and returns an unstarted Call whose reply is decoded into ApiResult. One method
 * posts to its own path, and every other method posts to the same gateway path. For those, the
 * request this interface builds differs only in the body the caller supplies. Callers must execute
 * or enqueue each returned Call, and a Call can run only once.
 */
package zaltanex.zillersong.mobile.activity.Api;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Retrofit builds an implementation of this interface at runtime through create(), and every
 * method shares that instance's base URL, HTTP client and converters.
 */
public interface GeneralApi {
    /**
     * Without a leading slash this path is resolved against the base URL of the Retrofit instance,
     * so the base URL decides the full address.
     */
    @POST("APP/POST")
    Call<ApiResult> generalVersion(
            @Body HashMap<String, String> paramMap
    );

    /**
     * The leading ./ keeps the gateway path relative to the base URL's directory. The method name
     * is not sent, so which operation the server runs depends only on what the caller puts in
     * paramMap.
     */
    @POST("./ProcessMobileGateway.tjc")
    Call<ApiResult> generalMain(
            @Body HashMap<String, String> paramMap
    );

    @POST("./ProcessMobileGateway.tjc")
    Call<ApiResult> checkSession(
            @Body HashMap<String, String> paramMap
    );

    /**
     * As in every method here, the map is written as the request body by the converter configured
     * on the Retrofit instance, so keys and values are sent as strings.
     */
    @POST("./ProcessMobileGateway.tjc")
    Call<ApiResult> checkIdNickDup(
            @Body HashMap<String, String> paramMap
    );

    @POST("./ProcessMobileGateway.tjc")
    Call<ApiResult> requestAuthKey(
            @Body HashMap<String, String> paramMap
    );

    @POST("./ProcessMobileGateway.tjc")
    Call<ApiResult> joinService(
            @Body HashMap<String, String> paramMap
    );

    /**
     * A non-2xx reply comes back as a Response whose body() is null, so callers check isSuccessful
     * before reading ApiResult and then its isSuccess.
     */
    @POST("./ProcessMobileGateway.tjc")
    Call<ApiResult> loginZiller(
            @Body HashMap<String, String> paramMap
    );

    @POST("./ProcessMobileGateway.tjc")
    Call<ApiResult> qrLoginForHyundai(
            @Body HashMap<String, String> paramMap
    );

    @POST("./ProcessMobileGateway.tjc")
    Call<ApiResult> getLikeSongList(
            @Body HashMap<String, String> paramMap
    );

    @POST("./ProcessMobileGateway.tjc")
    Call<ApiResult> getSongList(
            @Body HashMap<String, String> paramMap
    );

    @POST("./ProcessMobileGateway.tjc")
    Call<ApiResult> getWhenDetailList(
            @Body HashMap<String, String> paramMap
    );

    @POST("./ProcessMobileGateway.tjc")
    Call<ApiResult> getNewSongList(
            @Body HashMap<String, String> paramMap
    );

    @POST("./ProcessMobileGateway.tjc")
    Call<ApiResult> popularSearch(
            @Body HashMap<String, String> paramMap
    );

    @POST("./ProcessMobileGateway.tjc")
    Call<ApiResult> search(
            @Body HashMap<String, String> paramMap
    );

    @POST("./ProcessMobileGateway.tjc")
    Call<ApiResult> getPopupBanner(
            @Body HashMap<String, String> paramMap
    );

    @POST("./ProcessMobileGateway.tjc")
    Call<ApiResult> setLikeSongUpdate(
            @Body HashMap<String, String> paramMap
    );

    @POST("./ProcessMobileGateway.tjc")
    Call<ApiResult> checkUpdate(
            @Body HashMap<String, String> paramMap
    );

    @POST("./ProcessMobileGateway.tjc")
    Call<ApiResult> getProductInfo(
            @Body HashMap<String, String> paramMap
    );

    /**
     * A Call that has already run cannot be rerun; a retry needs clone() or a fresh call to this
     * method.
     */
    @POST("./ProcessMobileGateway.tjc")
    Call<ApiResult> sendSubUpdate(
            @Body HashMap<String, String> paramMap
    );

    @POST("./ProcessMobileGateway.tjc")
    Call<ApiResult> getMyAnalisysDetailList(
            @Body HashMap<String, String> paramMap
    );

    @POST("./ProcessMobileGateway.tjc")
    Call<ApiResult> changePasswd(
            @Body HashMap<String, String> paramMap
    );

    @POST("./ProcessMobileGateway.tjc")
    Call<ApiResult> changeNewPasswd(
            @Body HashMap<String, String> paramMap
    );

    @POST("./ProcessMobileGateway.tjc")
    Call<ApiResult> getMainHeaderInfo(
            @Body HashMap<String, String> paramMap
    );

    @POST("./ProcessMobileGateway.tjc")
    Call<ApiResult> resetPurchase(
            @Body HashMap<String, String> paramMap
    );

    @POST("./ProcessMobileGateway.tjc")
    Call<ApiResult> getEventBanner(
            @Body HashMap<String, String> paramMap
    );

    @POST("./ProcessMobileGateway.tjc")
    Call<ApiResult> ChallengeReply(
            @Body HashMap<String, String> paramMap
    );

    @POST("./ProcessMobileGateway.tjc")
    Call<ApiResult> getLegendChallengeList(
            @Body HashMap<String, String> paramMap
    );

    @POST("./ProcessMobileGateway.tjc")
    Call<ApiResult> registCoupon(
            @Body HashMap<String, String> paramMap
    );

    @POST("./ProcessMobileGateway.tjc")
    Call<ApiResult> sendQna(
            @Body HashMap<String, String> paramMap
    );

    @POST("./ProcessMobileGateway.tjc")
    Call<ApiResult> checkReview(
            @Body HashMap<String, String> paramMap
    );

    @POST("./ProcessMobileGateway.tjc")
    Call<ApiResult> updateReview(
            @Body HashMap<String, String> paramMap
    );

    @POST("./ProcessMobileGateway.tjc")
    Call<ApiResult> sendPushKey(
            @Body HashMap<String, String> paramMap
    );

    @POST("./ProcessMobileGateway.tjc")
    Call<ApiResult> getMyAnalisysList(
            @Body HashMap<String, String> paramMap
    );

    @POST("./ProcessMobileGateway.tjc")
    Call<ApiResult> getMyAnalisys(
            @Body HashMap<String, String> paramMap
    );

    @POST("./ProcessMobileGateway.tjc")
    Call<ApiResult> getChallengeDetail(
            @Body HashMap<String, String> paramMap
    );

    @POST("./ProcessMobileGateway.tjc")
    Call<ApiResult> modifyInfo(
            @Body HashMap<String, String> paramMap
    );

    @POST("./ProcessMobileGateway.tjc")
    Call<ApiResult> getLegendPickNowList(
            @Body HashMap<String, String> paramMap
    );

    @POST("./ProcessMobileGateway.tjc")
    Call<ApiResult> getUserInfo(
            @Body HashMap<String, String> paramMap
    );

    @POST("./ProcessMobileGateway.tjc")
    Call<ApiResult> byeService(
            @Body HashMap<String, String> paramMap
    );

    @POST("./ProcessMobileGateway.tjc")
    Call<ApiResult> getRecommendList(
            @Body HashMap<String, String> paramMap
    );
    @POST("./ProcessMobileGateway.tjc")
    Call<ApiResult> getRecommendTitleList(
            @Body HashMap<String, String> paramMap
    );

    @POST("./ProcessMobileGateway.tjc")
    Call<ApiResult> getRecommendWhenList(
            @Body HashMap<String, String> paramMap
    );

    @POST("./ProcessMobileGateway.tjc")
    Call<ApiResult> getRecommendWeatherList(
            @Body HashMap<String, String> paramMap
    );

    @POST("./ProcessMobileGateway.tjc")
    Call<ApiResult> getWeatherSongList(
            @Body HashMap<String, String> paramMap
    );

    @POST("./ProcessMobileGateway.tjc")
    Call<ApiResult> sendPlayLog(
            @Body HashMap<String, String> paramMap
    );

    @POST("./ProcessMobileGateway.tjc")
    Call<ApiResult> getRecentSongList(
            @Body HashMap<String, String> paramMap
    );

    @POST("./ProcessMobileGateway.tjc")
    Call<ApiResult> markettingAgree(
            @Body HashMap<String, String> paramMap
    );

    @POST("./ProcessMobileGateway.tjc")
    Call<ApiResult> sendInAppReceipt(
            @Body HashMap<String, String> paramMap
    );

    /**
     * Retrofit does not use the method name in the request, so the capitalised name, as with
     * ChallengeReply, has no effect on the call.
     */
    @POST("./ProcessMobileGateway.tjc")
    Call<ApiResult> ChallengeRecommend(
            @Body HashMap<String, String> paramMap
    );
}
