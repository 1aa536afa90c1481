/*
 * Shows the signed-in user's account details and links to edit them, change the password or log
 * out. Entry goes through startActivity, which sends a user who is not logged in to the login
 * screen instead. Each onResume requests the user record with the session id, copies its fields
 * into the shared App.userInfo object, saves it, and only then fills the views from that object,
 * so changes made on the screens opened from here show on return. Logout asks for confirmation in
 * a dialog before calling Logout and closing.
 */
package zaltanex.zillersong.mobile.activity.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import zaltanex.zillersong.mobile.activity.Annotation.ActivityConfig;
import zaltanex.zillersong.mobile.activity.Api.ApiCallback;
import zaltanex.zillersong.mobile.activity.Api.ApiClient;
import zaltanex.zillersong.mobile.activity.Api.ApiResult;
import zaltanex.zillersong.mobile.activity.App;
import zaltanex.zillersong.mobile.activity.Comp.CustomDialog;
import zaltanex.zillersong.mobile.activity.R;
import zaltanex.zillersong.mobile.activity.Util.Logger;

@ActivityConfig(R.layout.activity_my_info)
public class MyInfoActivity extends BaseActivity {

    private String TAG = "MyInfoActivity";
    private ApiClient apiClient = null;

    private LinearLayout llBack;
    private LinearLayout llLogout;
    private ImageView ivId;
    private TextView tvId;
    private TextView tvNickName;
    private TextView tvCustName;
    private TextView tvPhoneNum;
    private TextView tvEmail;
    private LinearLayout llBasic;
    private LinearLayout llChangePw;
    private LinearLayout llSns;
    private TextView tvNoneSns;
    private LinearLayout llSnsBg;
    private ImageView ivSnsBg;
    private MainActivity main;

    public MyInfoActivity() {
    }

    public static void startActivity(Context context) {

        // A user who is not logged in never reaches this screen through this method and is sent to
        // LoginActivity instead.
        if(!App.userInfo.isLogin()){
            LoginActivity.startActivity(context, null);
        }else{
            Intent it = new Intent(context, MyInfoActivity.class);
            if (!(context instanceof Activity))
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(it);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on every resume refreshes the fields after returning from ModifyInfoActivity
        // or ChangePasswordActivity.
        getUserInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void initMembers()
    {
        // The client is made here, and getUserInfo also creates one if it is still null.
        apiClient = new ApiClient(this);
        main = MainActivity.activityMain;

    }

    @Override
    protected void initViews() {
        llBack = findViewById(R.id.llBack);
        llLogout = findViewById(R.id.llLogout);
        ivId = findViewById(R.id.ivId);
        tvId = findViewById(R.id.tvId);
        tvNickName = findViewById(R.id.tvNickName);
        tvCustName = findViewById(R.id.tvCustName);
        tvPhoneNum = findViewById(R.id.tvPhoneNum);
        tvEmail = findViewById(R.id.tvEmail);
        llBasic = findViewById(R.id.llBasic);
        llChangePw = findViewById(R.id.llChangePw);
        llSns = findViewById(R.id.llSns);
        tvNoneSns = findViewById(R.id.tvNoneSns);
        llSnsBg = findViewById(R.id.llSnsBg);
        ivSnsBg = findViewById(R.id.ivSnsBg);

        // The SNS row starts hidden, and nothing later in this class makes it visible.
        llSns.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void initEventListener()
    {
        llBack.setOnClickListener(v -> {
            finish();
        });

        llLogout.setOnClickListener(v -> {
            // Confirming calls Logout and then finishes this screen; cancelling only closes the
            // dialog.
            CustomDialog.showDialogOneText(MyInfoActivity.this, "로그아웃하시겠습니까?", "확인", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    App.userInfo.Logout(MyInfoActivity.this);
                    MyInfoActivity.this.finish();
                }
            }, "취소", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is closed through the static mDialog held by CustomDialog, not
                    // through a reference kept here.
                    CustomDialog.mDialog.dismiss();
                }
            });
        });

        llBasic.setOnClickListener(v -> {
            Intent intent = new Intent(MyInfoActivity.this, ModifyInfoActivity.class);
            startActivity(intent);
        });

        llChangePw.setOnClickListener(v -> {
            Intent intent = new Intent(MyInfoActivity.this, ChangePasswordActivity.class);
            startActivity(intent);
        });

        llSns.setOnClickListener(v -> {
        });
    }

    @Override
    protected void onReceiveIntent(Intent intent)
    {

    }

    @Override
    public void onBackPressed() {
        // The back key reuses the back row's click handler, so both paths finish the same way.
        llBack.performClick();
    }

    private void getUserInfo(){

        HashMap<String, String> params = new HashMap<>();

        if(apiClient == null){
            apiClient = new ApiClient(this);
        }

        // The request is keyed by the stored session id; the unused params map is not sent.
        apiClient.getUserInfo(App.userInfo.getSessId(), new ApiCallback()
        {
            @Override
            public void onComplete()
            {
                super.onComplete();
            }

            @Override
            public void onSuccess(ApiResult apiResult)
            {
                ArrayList<HashMap<String, String>> arrItems = apiResult.getResult(0);

                if(arrItems.size() > 0){
                    try {

                        // Fields are copied from the first row into App.userInfo before any view
                        // is touched, because the views below are filled from its getters.
                        App.userInfo.custId = arrItems.get(0).get("custId");
                        App.userInfo.nickName = arrItems.get(0).get("nickName");
                        App.userInfo.custName = arrItems.get(0).get("custName");
                        App.userInfo.emailAddr = arrItems.get(0).get("emailAddr");
                        App.userInfo.phoneNum = arrItems.get(0).get("phoneNum");

                        App.userInfo.custNo = arrItems.get(0).get("custNo");
                        App.userInfo.autoSettleSts = arrItems.get(0).get("autoSettleSts");
                        App.userInfo.ishm = arrItems.get(0).get("ishm");
                        // remainDay is parsed only when non-empty, so an empty value keeps the
                        // previous number. A non-numeric value throws, and the catch then skips
                        // the remaining fields, the save and every view update.
                        if(!TextUtils.isEmpty(arrItems.get(0).get("remainDay"))){
                            App.userInfo.remainDay = Integer.valueOf(arrItems.get(0).get("remainDay"));
                        }
                        App.userInfo.isinapp = arrItems.get(0).get("isinapp");
                        App.userInfo.authType = arrItems.get(0).get("authType");
                        App.userInfo.agreeYn = arrItems.get(0).get("agreeYn");
                        App.userInfo.agreeDate = arrItems.get(0).get("agreeDate");

                        // The save runs only after every field has been assigned, so a failure
                        // earlier in this block saves nothing.
                        App.userInfo.saveUserInfo(MyInfoActivity.this.getApplicationContext());

                        // Switching on a null authType throws a NullPointerException, which the
                        // catch logs. Any type not listed leaves the icon as it was.
                        switch (App.userInfo.getAuthType()) {
                            case "TJ":
                                ivId.setBackgroundResource(R.drawable.outline_ic_person);
                                break;
                            case "NAVER":
                                ivId.setBackgroundResource(R.drawable.social_naver_white);
                                break;
                            case "KAKAO":
                                ivId.setBackgroundResource(R.drawable.social_kakao_white);
                                break;
                            case "GMAIL":
                                ivId.setBackgroundResource(R.drawable.social_google_white);
                                break;
                            case "APPLE":
                                ivId.setBackgroundResource(R.drawable.social_apple_white);
                                break;
                        }
                        tvId.setText(App.userInfo.getCustId());
                        tvNickName.setText(App.userInfo.getNickName());
                        tvCustName.setText(App.userInfo.getCustName());
                        tvPhoneNum.setText(App.userInfo.getphoneNum());
                        tvEmail.setText(App.userInfo.getEmailAddr());
                        // Only "TJ" accounts keep the password-change row. Once hidden it stays
                        // hidden for this screen, because no path shows it again.
                        if(!App.userInfo.getAuthType().equals("TJ")){
                            llChangePw.setVisibility(View.GONE);
                        }

                    }
                    catch (Exception e)
                    {
                        Logger.e(e);
                    }
                }
            }

            @Override
            public void onFailure(ApiResult apiResult, final String code, String msg)
            {
                // A failure reported by the server shows its message as a toast; the views keep
                // whatever they last showed.
                App.showToast(msg);
            }

            @Override
            public void onError(Exception e)
            {
                Logger.e(e);
            }
        });
    }
}
