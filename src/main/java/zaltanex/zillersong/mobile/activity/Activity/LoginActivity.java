/*
 * Login screen where a user signs in with an ID and password or through one of three SNS buttons,
 * with links to ID and password recovery and to sign-up. Both login paths wait for
 * App.checkPushKey to succeed, then build a parameter map and send it through the same
 * ApiClient.loginZiller call. On success the first result row is copied into the shared
 * App.userInfo, saved with saveUserInfo, and the activity finishes. Text watchers on both fields
 * restyle the login button as the user types.
 */
package zaltanex.zillersong.mobile.activity.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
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
import zaltanex.zillersong.mobile.activity.Type.TypeSNS;
import zaltanex.zillersong.mobile.activity.Util.Logger;
import zaltanex.zillersong.mobile.activity.Util.OtherUtils;

@ActivityConfig(R.layout.activity_login)
public class LoginActivity extends BaseSNSActivity {

    private String TAG = "LoginActivity";

    //view
    private LinearLayout llClose;
    private EditText etId;
    private EditText etPassword;
    private LinearLayout llLogin;
    private TextView tvLogin;
    private LinearLayout llKakao;
    private LinearLayout llNaver;
    private LinearLayout llGoogle;
    private TextView tvFindId;
    private TextView tvFindPw;
    private TextView tvJoin;

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK only when the context is not an Activity, because Android
     * refuses to start an activity from a non-Activity context such as an Application or Service
     * without it.
     */
    public static void startActivity(Context context, HashMap<String, String> packet) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Created in initMembers; both login methods create it again if it is still null when they
     * run.
     */
    private ApiClient apiClient = null;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onReceiveIntent(Intent intent) {

    }

    @Override
    protected void initMembers() {
        apiClient = new ApiClient(this);
    }

    @Override
    protected void initViews() {
        llClose = findViewById(R.id.llClose);
        etId = findViewById(R.id.etId);
        etPassword = findViewById(R.id.etPassword);
        llLogin = findViewById(R.id.llLogin);
        tvLogin = findViewById(R.id.tvLogin);
        llKakao = findViewById(R.id.llKakao);
        llNaver = findViewById(R.id.llNaver);
        llGoogle = findViewById(R.id.llGoogle);
        tvFindId = findViewById(R.id.tvFindId);
        tvFindPw = findViewById(R.id.tvFindPw);
        tvJoin = findViewById(R.id.tvJoin);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initEventListener() {
        llClose.setOnClickListener(view -> {
            finish();
        });

        // Only checks that the trimmed ID and password are non-empty. The length limits in setUI
        // just restyle the button, so a one-character ID still gets through here.
        llLogin.setOnClickListener(view -> {

            if (etId.getText().toString().trim().length() == 0) {
                App.showToast("ID를 입력 해주세요.");
                return;
            }
            if (etPassword.getText().toString().trim().length() == 0) {
                App.showToast("비밀번호를 입력 해주세요.");
                return;
            }
            // The login runs only from onSuccess, because the request sends
            // App.userInfo.getPushKey() as userId.
            App.getApp().checkPushKey(new App.ActionCallback() {
                @Override
                public void onSuccess() {
                    // Both fields are read and trimmed again at callback time, so they hold
                    // whatever the fields contain when checkPushKey succeeds.
                    loginZiller(etId.getText().toString().trim(), etPassword.getText().toString().trim());
                }

                @Override
                public void onFailure() {

                }
            });
        });

        // The three SNS buttons differ only in the TypeSNS value they pass to the base-class
        // requestSNSLogin.
        llKakao.setOnClickListener(view -> {
            requestSNSLogin(TypeSNS.KAKAO);
        });

        llNaver.setOnClickListener(view -> {
            requestSNSLogin(TypeSNS.NAVER);
        });

        llGoogle.setOnClickListener(view -> {
            requestSNSLogin(TypeSNS.GMAIL);
        });

        // Both find links open FindIdPwActivity and differ only in the type extra: id here, pw in
        // the next listener.
        tvFindId.setOnClickListener(view -> {
            Intent intent = new Intent(LoginActivity.this, FindIdPwActivity.class);
            intent.putExtra("type", "id");
            startActivity(intent);
        });

        tvFindPw.setOnClickListener(view -> {
            Intent intent = new Intent(LoginActivity.this, FindIdPwActivity.class);
            intent.putExtra("type", "pw");
            startActivity(intent);
        });

        tvJoin.setOnClickListener(view -> {
            startActivity(new Intent(LoginActivity.this, TermOfServiceActivity.class));
        });

        //edittext 리스너
        etId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit of either field, so the button style follows the current
                // text.
                setUI();
            }
        });

        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                setUI();
            }
        });
    }

    //아이디와 비밀번호 입력에 따른 UI
    private void setUI() {

        // Lengths are untrimmed. The ID needs at least 6 characters and the password at least 2.
        // For example, ID abcdef with password pw gets the active background and opaque white
        // text, while ID abcde keeps the dimmed background and translucent text.
        if (etId.getText().toString().length() > 5 && etPassword.getText().toString().length() > 1) {
            llLogin.setBackgroundResource(R.drawable.rect_radius_8_solid_f23568);
            tvLogin.setTextColor(Color.parseColor("#ffffff"));
        } else {
            llLogin.setBackgroundResource(R.drawable.rect_radius_8_solid_61152a);
            tvLogin.setTextColor(Color.parseColor("#57ffffff"));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Uses the same push-key gate as the ID login, then calls loginSNS. The callback captures
     * typeSNS, uniqueNo and custName.
     */
    @Override
    protected void onSNSLoginSuccess(TypeSNS typeSNS, String uniqueNo, String custName) {

        App.getApp().checkPushKey(new App.ActionCallback() {
            @Override
            public void onSuccess() {
                loginSNS(typeSNS, uniqueNo, custName);
            }

            @Override
            public void onFailure() {

            }
        });
    }

    /**
     * Builds the ID/password request. The password is replaced by its SHA-256 digest from
     * OtherUtils.setSHA256 before sending, and uniqueNo stays empty. custName, phone and email
     * come from whatever App.userInfo holds at this moment.
     */
    private void loginZiller(String custId, String passwd) {
        HashMap<String, String> params = new HashMap<>();
        if (apiClient == null)
            apiClient = new ApiClient(this);
        passwd = OtherUtils.setSHA256(passwd);
        params.put("authType", "TJ");
        params.put("uniqueNo", "");
        params.put("custId", custId);
        params.put("passwd", passwd);
        params.put("gubun", App.GUBUN);
        params.put("deviceId", App.getApp().getDeviceInfo().getDeviceId());
        params.put("custName", App.userInfo.custName);
        params.put("phone", App.userInfo.phoneNum);
        params.put("email", App.userInfo.emailAddr);
        params.put("userId", App.userInfo.getPushKey());

        apiClient.loginZiller(params, new ApiCallback() {
            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onSuccess(ApiResult apiResult) {
                // Only the first row of result set 0 is read. An empty list leaves App.userInfo
                // untouched and the screen open.
                ArrayList<HashMap<String, String>> list = apiResult.getResult(0);
                if (list.size() > 0) {
                    try {
                        App.userInfo.sessId = list.get(0).get("sessId");
                        App.userInfo.setSessId(LoginActivity.this);
                        App.userInfo.custId = list.get(0).get("custId");
                        App.userInfo.nickName = list.get(0).get("nickName");
                        App.userInfo.custName = list.get(0).get("custName");
                        App.userInfo.emailAddr = list.get(0).get("emailAddr");
                        App.userInfo.phoneNum = list.get(0).get("phoneNum");
                        App.userInfo.custNo = list.get(0).get("custNo");
                        App.userInfo.autoSettleSts = list.get(0).get("autoSettleSts");
                        App.userInfo.ishm = list.get(0).get("ishm");
                        // remainDay is parsed only when present and non-empty. A non-numeric value
                        // throws NumberFormatException, which is caught below: saveUserInfo and
                        // finish are skipped, but the fields already copied stay in App.userInfo.
                        if (!TextUtils.isEmpty(list.get(0).get("remainDay")))
                            App.userInfo.remainDay = Integer.valueOf(list.get(0).get("remainDay"));
                        App.userInfo.isinapp = list.get(0).get("isinapp");
                        App.userInfo.authType = list.get(0).get("authType");
                        App.userInfo.agreeYn = list.get(0).get("agreeYn");
                        App.userInfo.agreeDate = list.get(0).get("agreeDate");

                        // Saving comes before finish, so the profile is persisted before the
                        // screen closes.
                        App.userInfo.saveUserInfo(LoginActivity.this);
                        finish();
                    } catch (Exception e) {
                        Logger.e(e);
                    }

                }
            }

            @Override
            public void onFailure(ApiResult apiResult, String s, String s1) {
                // The third argument, s1, is the text shown in the toast.
                App.showToast(s1);
            }

            @Override
            public void onError(Exception e) {
                Logger.e(e);
            }
        });
    }

    /**
     * Builds the SNS request for the same loginZiller call. authType is the TypeSNS constant's
     * toString, and uniqueNo and custName come from the SNS result. custId, passwd, phone and
     * email are sent as empty strings.
     */
    private void loginSNS(TypeSNS typeSNS, String uniqueNo, String custName) {
        HashMap<String, String> params = new HashMap<>();
        if (apiClient == null)
            apiClient = new ApiClient(this);

        params.put("authType", typeSNS.toString());
        params.put("uniqueNo", uniqueNo);
        params.put("gubun", App.GUBUN);
        params.put("deviceId", App.getApp().getDeviceInfo().getDeviceId());
        params.put("custId", "");
        params.put("passwd", "");
        params.put("custName", custName);
        params.put("phone", "");
        params.put("email", "");
        params.put("userId", App.userInfo.getPushKey());

        apiClient.loginZiller(params, new ApiCallback() {
            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onSuccess(ApiResult apiResult) {
                // Copies the first row into App.userInfo exactly as the ID login does, including
                // the guarded remainDay parse.
                ArrayList<HashMap<String, String>> list = apiResult.getResult(0);

                if (list.size() > 0) {
                    try {
                        App.userInfo.sessId = list.get(0).get("sessId");
                        App.userInfo.setSessId(LoginActivity.this);
                        App.userInfo.custId = list.get(0).get("custId");
                        App.userInfo.nickName = list.get(0).get("nickName");
                        App.userInfo.custName = list.get(0).get("custName");
                        App.userInfo.emailAddr = list.get(0).get("emailAddr");
                        App.userInfo.phoneNum = list.get(0).get("phoneNum");
                        App.userInfo.custNo = list.get(0).get("custNo");
                        App.userInfo.autoSettleSts = list.get(0).get("autoSettleSts");
                        App.userInfo.ishm = list.get(0).get("ishm");
                        if (!TextUtils.isEmpty(list.get(0).get("remainDay")))
                            App.userInfo.remainDay = Integer.valueOf(list.get(0).get("remainDay"));
                        App.userInfo.isinapp = list.get(0).get("isinapp");
                        App.userInfo.authType = list.get(0).get("authType");
                        App.userInfo.agreeYn = list.get(0).get("agreeYn");
                        App.userInfo.agreeDate = list.get(0).get("agreeDate");

                        App.userInfo.saveUserInfo(LoginActivity.this);
                        // A return code of join marks a new account: a one-button dialog confirms
                        // sign-up, and its button dismisses the dialog and finishes. Any other
                        // code finishes at once. A null return code would throw here and be caught
                        // below.
                        if (apiResult.getReturnCode().equals("join")) {
                            CustomDialog.showDialogOneTextOneBtn(LoginActivity.this, "회원가입되었습니다.", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CustomDialog.mDialog.dismiss();
                                    finish();
                                }
                            });
                        } else {
                            finish();
                        }


                    } catch (Exception e) {
                        Logger.e(e);
                    }

                }
            }

            @Override
            public void onFailure(ApiResult apiResult, String s, String s1) {
                App.showToast(s1);
            }

            @Override
            public void onError(Exception e) {
                Logger.e(e);
            }
        });
    }
}
