/*
 * Base Retrofit callback that turns each ApiResult response into one of three abstract outcomes,
 * then calls onComplete. A missing body, or an empty or "false" return code, goes to onFailure
 * with a code and message, and any other return code goes to onSuccess. Transport or conversion
 * failures reach onError, after a connection toast unless the message mentions BEGIN_OBJECT.
 * Subclasses implement the three handlers and may override the no-op onComplete.
 */
package zaltanex.zillersong.mobile.activity.Api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import zaltanex.zillersong.mobile.activity.App;

public abstract class ApiCallback implements Callback<ApiResult> {

    int nCnt =0;
    @Override
    public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
        final ApiResult apiResult = response.body();
        // Retrofit gives a null body for unsuccessful or empty responses. The HTTP status is then
        // sent as text (500 becomes "500"), with an empty ApiResult so handlers never receive
        // null.
        if(apiResult == null) {
            ApiResult error = new ApiResult();
            onFailure(error, response.code() +"", "통신 오류");
            onComplete();
            return;
        }

        //code 에러, 성공체크
        if(TextUtils.isEmpty(apiResult.getReturnCode()) == false) {
            // Any non-empty code other than exactly "false" counts as success, so "true" and "0"
            // both reach onSuccess. An empty or null code fails with code "false".
            if(apiResult.getReturnCode().equals("false") == false) {
                //정상상태
                onSuccess(apiResult);
            }
            else {
                //에러 처리 처리
                onFailure(apiResult, apiResult.getReturnCode(), apiResult.getReturnMsg());
            }
        }
        else {
            //에러
            onFailure(apiResult, "false", "오류");
        }
        onComplete();
    }


    /**
     * Returns false when no network is active, otherwise true while connected or still connecting.
     * The context must supply the connectivity system service.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            // There are no active networks.
            return false;
        } else
            return ni.isConnectedOrConnecting();
    }


    /**
     * Handles failures where no ApiResult exists. onError gets the throwable wrapped in a new
     * Exception, and a null message is allowed for by the check below.
     */
    @Override
    public void onFailure(Call<ApiResult> call, Throwable t) {

        String message = t.getMessage();
        // A message containing BEGIN_OBJECT skips the toast but still calls onError and onComplete.
        if(message != null && message.contains("BEGIN_OBJECT") == true){
            onError(new Exception(t));
            onComplete();
            return;
        }
        //오류 처리
        if(ApiCallback.isConnected(App.getApp().getApplicationContext()) == false && nCnt == 0){
            App.showToast("서버 접속 오류.\n인터넷 연결을 확인하세요.");
            nCnt++;
        }else{
            App.showToast("서버 접속 오류.\n인터넷 연결을 확인하세요.");
        }

        onError(new Exception(t));
        onComplete();
    }

    public abstract void onSuccess(final ApiResult apiData);

    public abstract void onError(Exception e);

    public abstract void onFailure(ApiResult apiData, String code, String message);

    public void onComplete(){};
}
