/*
 * Caches the signed-in user's profile in public fields, backed by the private SharedPreferences
 * file "pref" (mode 0). Each getter reads one key straight from that file and supplies its own
 * default. The constructor and getUserInfo copy every key into the fields unless the stored
 * session is "10000". Setters write single keys, saveUserInfo writes all fields, and clearUserInfo
 * writes empty or "N" values. Logout blanks the fields, sends an empty push key through ApiClient,
 * then clears the file.
 */
package zaltanex.zillersong.mobile.activity.Data;

import android.content.Context;
import android.content.SharedPreferences;

import zaltanex.zillersong.mobile.activity.Api.ApiCallback;
import zaltanex.zillersong.mobile.activity.Api.ApiClient;
import zaltanex.zillersong.mobile.activity.Api.ApiResult;
import zaltanex.zillersong.mobile.activity.App;
import zaltanex.zillersong.mobile.activity.Util.Logger;

public class UserInfo {

    //세션 ID
    public String sessId = "";

    //이미지 url
    public String imgUrl = "";

    //회원 번호
    public String custNo = "";

    /**
     * No method here reads this from or writes it to preferences, so it stays "" unless assigned
     * from outside; isAble treats "Y" as usable regardless of remaining days.
     */
    public String termType = "";

    //고객명
    public String custName = "";

    //고객 아이디
    public String custId = "";

    //남은 기간
    public int remainDay = 0;

    //이메일 주소
    public String emailAddr = "";

    //자동결제 여부
    public String autoSettleSts;

    public String isinapp;

    public String nickName = "";

    public String phoneNum;

    public String pushKey = "";

    //인증타입
    public String authType = "";

    //인증 휴대폰
    public String authPhone = "";

    //동의여부
    public String agreeYn = "";

    //동의일자
    public String agreeDate = "";

    public String ishm;

    //마이메뉴로 이동하는지 여부
    public boolean moveToMyMenu;

    /**
     * Used by every getter; the setters and save/clear methods take their own Context argument
     * instead.
     */
    Context context;

    /**
     * The defaults are set first, so a logged-out instance still has "N" flags and an empty
     * phoneNum. When the stored session is "10000", all other fields keep their initial values.
     */
    public UserInfo(Context context) {
        moveToMyMenu = false;
        autoSettleSts = "N"; //자동결제 여부
        isinapp = "N"; //인앱여부
        phoneNum = "";
        ishm = "N"; //무료충전 단말 여부

        this.context = context;

        this.sessId = getSessId();

        if(!sessId.equals("10000")) {
            this.custNo = getCustNo();
            this.nickName = getNickName();
            this.custName = getCustName();
            this.custId = getCustId();
            this.phoneNum = getphoneNum();
            this.emailAddr = getEmailAddr();
            this.remainDay = getRemainDay();
            this.autoSettleSts = getAutoSettleSts();
            this.isinapp = getIsInApp();
            this.pushKey = getPushKey();
            this.authType = getAuthType();
            this.agreeYn = getAgreeYn();
            this.agreeDate = getAgreeDate();
            this.ishm = getIsHm();
        }
    }

    /**
     * Re-reads the store into the fields. When the session is "10000", the other fields keep
     * whatever they held before, so stale values survive a logout done through another instance.
     */
    public void getUserInfo() {

        this.sessId = getSessId();

        if(!sessId.equals("10000")) {
            this.custNo = getCustNo();
            this.nickName = getNickName();
            this.custName = getCustName();
            this.custId = getCustId();
            this.phoneNum = getphoneNum();
            this.emailAddr = getEmailAddr();
            this.remainDay = getRemainDay();
            this.autoSettleSts = getAutoSettleSts();
            this.isinapp = getIsInApp();
            this.pushKey = getPushKey();
            this.authType = getAuthType();
            this.agreeYn = getAgreeYn();
            this.agreeDate = getAgreeDate();
            this.ishm = getIsHm();
        }
    }

    /**
     * 인앱여부
     * @return
     */
    public String getIsInApp(){
        String isInApp="";
        SharedPreferences pref = context.getSharedPreferences("pref",0);

        isInApp = pref.getString("isinapp", "N");

        // An empty stored string is mapped to "N" here, unlike getIsHm and getAutoSettleSts, which
        // return it as stored.
        if(isInApp!=null && isInApp.length()>0){
            return isInApp;
        } else {
            return "N";
        }
    }

    /**
     * 무료충전 단말여부
     * @return
     */
    public String getIsHm(){
        String isHm="";
        SharedPreferences pref = context.getSharedPreferences("pref",0);

        // The default "N" applies only when the key is absent; an empty stored value comes back as
        // "".
        if(pref.getString("ishm", "N")!=null){
            isHm = pref.getString("ishm", "N");
        }else{
            isHm = "N";
        }

        return isHm;
    }

    /**
     * pushKey
     * @return pushKey
     */
    public String getPushKey(){
        String pushKey = "" ;
        SharedPreferences pref = context.getSharedPreferences("pref",0);

        pushKey = pref.getString("pushKey", "");

        return pushKey;
    }

    /**
     * 자동결제(정기과금) 여부
     * @return
     */
    public String getAutoSettleSts(){
        String autoSettleSts = "";
        SharedPreferences pref = context.getSharedPreferences("pref",0);
        // Same rule as getIsHm: "N" only when the key is absent.
        if(pref.getString("autoSettleSts", "N")!=null){
            autoSettleSts = pref.getString("autoSettleSts", "N");
        }else{
            autoSettleSts = "N";
        }
        return autoSettleSts;
    }

    /**
     * 이메일주소
     * @return
     */
    public String getEmailAddr(){
        String emailAddr = "";
        SharedPreferences pref = context.getSharedPreferences("pref",0);

        emailAddr = pref.getString("emailAddr", "");

        if(emailAddr!=null && emailAddr.length()>0){
            return emailAddr;
        } else {
            return "";
        }
    }

    /**
     * 고객명
     * @return
     */
    public String getCustName(){
        String custName = "";
        SharedPreferences pref = context.getSharedPreferences("pref",0);

        custName = pref.getString("custName", "");

        if(custName!=null && custName.length()>0){
            return custName;
        } else {
            return "";
        }
    }

    /**
     * 전화번호
     * @return
     */
    public String getphoneNum(){
        String phoneNum = "";
        SharedPreferences pref = context.getSharedPreferences("pref",0);

        phoneNum = pref.getString("phoneNum", "");

        if(phoneNum!=null && phoneNum.length()>0){
            return phoneNum;
        } else {
            return "";
        }
    }

    /**
     * 로그인 상태인지 여부
     * @return
     */
    public boolean isLogin(){

        // getSessId maps an absent or empty value to "10000", so this is false exactly when the
        // stored session is missing, empty or "10000". Each call re-reads the store.
        if(getSessId()==null || getSessId().length()<=0 || getSessId().equals("10000")) {
            return false;
        } else  {
            return true;
        }
    }

    /**
     * sess id 가져오기
     * @return
     */
    public String getSessId(){
        String sessId="";

        SharedPreferences pref = context.getSharedPreferences("pref",0);

        sessId = pref.getString("sessId", "10000");

        if(sessId!=null && sessId.length()>0){
            return sessId;
        } else {
            return "10000";
        }
    }

    /**
     * 고객 아이디 가져오기
     * @return
     */
    public String getCustId(){
        String custId="";
        SharedPreferences pref = context.getSharedPreferences("pref",0);

        // The default "10000" is returned only when the key is absent. After clearUserInfo stores
        // "", the result is "".
        custId = pref.getString("custId", "10000");

        if(custId!=null && custId.length()>0){
            return custId;
        } else {
            return "";
        }
    }

    /**
     * 닉네임 가져오기
     * @return
     */
    public String getNickName(){
        String nickName="";
        SharedPreferences pref = context.getSharedPreferences("pref",0);

        nickName = pref.getString("nickName", "");

        if(nickName!=null && nickName.length()>0){
            return nickName;
        } else {
            return "";
        }
    }

    /**
     * 이용 가능한 지 체크
     * @return
     */
    public boolean isAble(){
        // Reads remaining days fresh from the store but termType from the field.
        return (getRemainDay() > 0 || this.termType.equals("Y"));
    }

    /**
     * 남은 기간
     * @return
     */
    public int getRemainDay(){
        String remainDay = "";
        SharedPreferences pref = context.getSharedPreferences("pref",0);

        remainDay = pref.getString("remainDay", "");

        if(remainDay!=null && remainDay.length()>0){
            // Integer.valueOf throws NumberFormatException if the stored text is not a decimal
            // integer. The "" written by clearUserInfo comes back as 0.
            return Integer.valueOf(remainDay);
        } else {
            return 0;
        }
    }

    /**
     * 인증타입 가져오기
     * @return
     */
    public String getAuthType(){
        String authType = "";
        SharedPreferences pref = context.getSharedPreferences("pref",0);

        authType = pref.getString("authType", "");

        if(authType!=null && authType.length()>0){
            return authType;
        } else {
            return "";
        }
    }

    /**
     * 동의여부 가져오기
     * @return
     */
    public String getAgreeYn(){
        String agreeYn="";
        SharedPreferences pref = context.getSharedPreferences("pref",0);

        // Both the absent and the empty case give "P", so after clearUserInfo stores "" this
        // returns "P", not "".
        agreeYn = pref.getString("agreeYn", "P");

        if(agreeYn!=null && agreeYn.length()>0){
            return agreeYn;
        } else {
            return "P";
        }

    }

    /**
     * 동의일자 가져오기
     * @return
     */
    public String getAgreeDate(){
        String agreeDate="";
        SharedPreferences pref = context.getSharedPreferences("pref",0);

        agreeDate = pref.getString("agreeDate", "");

        if(agreeDate!=null && agreeDate.length()>0){
            return agreeDate;
        } else {
            return "";
        }
    }

    /**
     * 회원번호 가져오기
     * @return
     */
    public String getCustNo(){
        String custNo="";
        SharedPreferences pref = context.getSharedPreferences("pref",0);

        custNo = pref.getString("custNo", "");

        if(custNo!=null && custNo.length()>0){
            return custNo;
        } else {
            return "";
        }
    }

    /**
     * 로그인 및 기본 프로필의 모든 정보 초기화
     */
    public void Logout(Context context) {
        // The fields and the stored push key are cleared first, then the empty push key is sent
        // while the session is still stored, then the stored values are cleared.
        this.sessId = "";
        this.custNo = "";
        this.nickName = "";
        this.custName = "";
        this.custId = "";
        this.phoneNum = "";
        this.emailAddr = "";
        this.remainDay = 0;
        this.autoSettleSts = "N";
        this.isinapp = "N";
        setPushKey(context, "");
        this.authType = "";
        this.agreeYn = "";
        this.agreeDate = "";
        this.ishm = "N";
        sendPushKey(context);

        clearUserInfo(context);
    }

    /**
     * sess id save
     * @param context
     */
    public void setSessId(Context context){
        SharedPreferences pref = context.getSharedPreferences("pref",0);
        SharedPreferences.Editor editor = pref.edit();
        // Writes the current field value, not a parameter, so assign sessId before calling.
        editor.putString("sessId", this.sessId);
        editor.commit();
    }

    /**
     * 무료충전 단말 여부 set
     * @param context
     * @param key
     * @param value
     */
    public void setIsHm(Context context, String key, String value){
        // The value is stored under the caller's key, but the ishm field is set whatever key is
        // passed.
        SharedPreferences pref = context.getSharedPreferences("pref",0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.commit();
        this.ishm = value;
    }

    public void setUserInfo(Context context, String key, String value) {
        SharedPreferences pref = context.getSharedPreferences("pref",0);
        SharedPreferences.Editor editor = pref.edit();

        // A null value is stored as "N". No field is updated, so the change shows up only after
        // the next getter call or getUserInfo.
        editor.putString(key, value==null ? "N":value);
        editor.commit();
    }

    /**
     * pushKey save
     * @param context
     * @param value
     */
    public void setPushKey(Context context, String value){
        SharedPreferences pref = context.getSharedPreferences("pref",0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("pushKey", value);
        editor.commit();
        // Updates both the store and the field, which Logout relies on to blank pushKey.
        this.pushKey = value;
    }

    /**
     * 인증타입 save
     * @param context
     * @param value
     */
    public void setAuthType(Context context, String value){
        SharedPreferences pref = context.getSharedPreferences("pref",0);
        SharedPreferences.Editor editor = pref.edit();
        // Unlike the other setters here, this leaves the authType field unchanged until the next
        // getUserInfo.
        editor.putString("authType", value);
        editor.commit();
    }

    /**
     * 동의여부 save
     * @param context
     * @param value
     */
    public void setAgreeYn(Context context, String value){
        SharedPreferences pref = context.getSharedPreferences("pref",0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("agreeYn", value);
        editor.commit();
        this.agreeYn = value;
    }

    /**
     * 동의일자 save
     * @param context
     * @param value
     */
    public void setAgreeDate(Context context, String value){
        SharedPreferences pref = context.getSharedPreferences("pref",0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("agreeDate", value);
        editor.commit();
        this.agreeDate = value;
    }

    /**
     * 사용자 정보 저장
     * @param context
     */
    public void saveUserInfo(Context context) {
        SharedPreferences pref = context.getSharedPreferences("pref",0);
        SharedPreferences.Editor editor = pref.edit();

        // Writes every field in one commit. remainDay is stored as text because getRemainDay
        // parses it back with Integer.valueOf.
        editor.putString("sessId", this.sessId);
        editor.putString("custNo", this.custNo);
        editor.putString("nickName", this.nickName);
        editor.putString("custName", this.custName);
        editor.putString("custId", this.custId);
        editor.putString("phoneNum", this.phoneNum);
        editor.putString("emailAddr", this.emailAddr);
        editor.putString("remainDay", Integer.toString(remainDay));
        editor.putString("autoSettleSts", this.autoSettleSts);
        editor.putString("isinapp", this.isinapp);
        editor.putString("pushKey", this.pushKey);
        editor.putString("authType", this.authType);
        editor.putString("agreeYn", this.agreeYn);
        editor.putString("agreeDate", this.agreeDate);
        editor.putString("ishm", this.ishm);
        editor.commit();
    }

    public void clearUserInfo(Context context) {

        SharedPreferences pref = context.getSharedPreferences("pref",0);
        SharedPreferences.Editor editor = pref.edit();

        // Flag keys get "N" and the rest get "". The getters then return "10000" for sessId, 0 for
        // remainDay and "P" for agreeYn.
        editor.putString("sessId", "");
        editor.putString("custNo", "");
        editor.putString("nickName", "");
        editor.putString("custName", "");
        editor.putString("custId", "");
        editor.putString("phoneNum", "");
        editor.putString("emailAddr", "");
        editor.putString("remainDay", "");
        editor.putString("autoSettleSts", "N");
        editor.putString("isinapp", "N");
        editor.putString("pushKey", "");
        editor.putString("authType", "");
        editor.putString("agreeYn", "");
        editor.putString("agreeDate", "");
        editor.putString("ishm", "N");

        editor.commit();

    }

    /***
     * pushKey 삭제
     * @param context
     */
    private void sendPushKey(Context context) {
        ApiClient client = new ApiClient(context);

        // The check goes through App.userInfo, which reads the same "pref" store rather than this
        // object's field. That is why Logout calls this before clearUserInfo, while the stored
        // session still differs from "10000".
        if(App.userInfo.getSessId().equals("10000"))
            return;

        // An empty push key is sent for the session; failures show the server message as a toast,
        // exceptions are logged, and success does nothing.
        client.sendPushKey("", new ApiCallback() {
            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onFailure(ApiResult resultData, String errTitle, String errMesg) {
                App.showToast(errMesg);
            }

            @Override
            public void onError(Exception e) {
                Logger.e(e);
            }

            @Override
            public void onSuccess(ApiResult resultData) {

            }
        });
    }

    public boolean isCommerseUser() {
        // Uses the cached fields rather than the store, so the result reflects the last load or
        // assignment.
        return "Y".equals(autoSettleSts) || "Y".equals(ishm) || remainDay > 0;
    }
}
