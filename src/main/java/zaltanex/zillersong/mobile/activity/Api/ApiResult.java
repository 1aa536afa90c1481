/*
 * Holds one server response decoded by Gson: a return code, a message, and a list of result sets,
 * each a list of string-to-string rows. Callers test isSuccess, then read sets by index; a list
 * absent from the reply reads as empty.
 */
package zaltanex.zillersong.mobile.activity.Api;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

import zaltanex.zillersong.mobile.activity.Type.TypeResultCode;
import zaltanex.zillersong.mobile.activity.Util.Logger;

public class ApiResult {

    @SerializedName("returnMsg")
    private String returnMsg;

    @SerializedName("returnCode")
    private String returnCode;

    @SerializedName("result")
    private ArrayList<ArrayList<HashMap<String, String>>> listResult;

    public String getReturnMsg() {
        return returnMsg;
    }

    public String getReturnCode() {
        return returnCode;
    }

    /**
     * Two codes count as success, so a successful reply may still carry no rows.
     */
    public boolean isSuccess() { return TypeResultCode.SUCCESS.equals(returnCode) || TypeResultCode.SUCCESS_EMPTY.equals(returnCode); }

    private ArrayList<ArrayList<HashMap<String, String>>> getResult() {
        if(listResult == null) {
            listResult = new ArrayList<ArrayList<HashMap<String, String>>>();
        }
        return listResult;
    }

    public int getResultCount() { return getResult().size(); }

    public ArrayList<HashMap<String, String>> getResult(int idx){
        ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();

        try {
            // An out-of-range index, e.g. 2 when getResultCount() is 1, is logged and yields an
            // empty list instead of an exception.
            result = getResult().get(idx);
        } catch(Exception e) {
            Logger.e(e, false);
        }

        return result;
    }

    @Override
    public String toString() {
        return "ApiResult{" + "returnCode='" + returnCode + '\'' + ", returnMsg='" + returnMsg + '\'' + '}';
    }

}
