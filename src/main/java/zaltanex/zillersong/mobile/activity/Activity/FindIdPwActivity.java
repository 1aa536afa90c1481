package zaltanex.zillersong.mobile.activity.Activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import zaltanex.zillersong.mobile.activity.Annotation.ActivityConfig;
import zaltanex.zillersong.mobile.activity.Api.ApiCallback;
import zaltanex.zillersong.mobile.activity.Api.ApiClient;
import zaltanex.zillersong.mobile.activity.Api.ApiResult;
import zaltanex.zillersong.mobile.activity.App;
import zaltanex.zillersong.mobile.activity.Comp.CustomDialog;
import zaltanex.zillersong.mobile.activity.R;
import zaltanex.zillersong.mobile.activity.Util.Logger;
import zaltanex.zillersong.mobile.activity.Util.OtherUtils;

@ActivityConfig(R.layout.activity_find_id_pw)
public class FindIdPwActivity extends BaseActivity {

    private String TAG = FindIdPwActivity.class.getSimpleName();

    private Button btnClose;
    private RadioGroup rgMenu;
    private LinearLayout llEmail;
    private ImageView ivEmail;

    private LinearLayout llContent;
    private LinearLayout llId;
    private EditText etId;
    private EditText etName;
    private EditText etEmail;
    private TextView tvCertNum;

    private LinearLayout llCertNum;
    private EditText etCertiNum;
    private TextView tvVerify;
    private LinearLayout llPhone;

    private FrameLayout frChangePw;
    private EditText etPw; // 새로운 비밀번호
    private ImageView ivCheckPw;
    private EditText etPw2; // 새로운 비밀번호 확인
    private ImageView ivCheckPw2;
    private TextView tvChangePwOk;

    private WebView wv;

    /**
     * Holds "id" or "pw". initViews calls equals on it, and so do the later mode checks, so it
     * must be non-null before initViews runs.
     */
    private String type;
    /**
     * Becomes true once the server accepts a code request. It unlocks the code field and the
     * verify button, and switchIdPw sets it back to false.
     */
    private boolean requestCert = false;
    private ApiClient apiClient;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onReceiveIntent(Intent intent) {
        // initViews calls type.equals, so the launching intent must carry a "type" extra.
        type = intent.getStringExtra("type");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void initMembers() {
        apiClient = new ApiClient(getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        btnClose = findViewById(R.id.btnClose);

        rgMenu = findViewById(R.id.rgMenu);
        llEmail = findViewById(R.id.llEmail);
        ivEmail = findViewById(R.id.ivEmail);

        llContent = findViewById(R.id.llContent);
        llId = findViewById(R.id.llId);
        etId = findViewById(R.id.etId);
        etName = findViewById(R.id.etName);
        etEmail = findViewById(R.id.etEmail);
        tvCertNum = findViewById(R.id.tvCertNum);

        llCertNum = findViewById(R.id.llCertNum);
        etCertiNum = findViewById(R.id.etCertiNum);
        tvVerify = findViewById(R.id.tvVerify);
        llPhone = findViewById(R.id.llPhone);

        frChangePw = findViewById(R.id.frChangePw); // 레이아웃
        etPw = findViewById(R.id.etPw); // 새로운 비밀번호
        ivCheckPw = findViewById(R.id.ivCheckPw); // 새로운 비밀번호 체크
        etPw2 = findViewById(R.id.etPw2); // 새로운 비밀번호 확인
        ivCheckPw2 = findViewById(R.id.ivCheckPw2); // 새로운 비밀번호 확인 체크
        tvChangePwOk = findViewById(R.id.tvChangePwOk); // 확인
        wv = findViewById(R.id.wv);

        // The change listener on rgMenu is only attached in initEventListener, so switchIdPw is
        // called directly below to apply the starting mode.
        if (type.equals("id")) {
            // 아이디 찾기
            rgMenu.check(R.id.rbId);
        } else {
            // 비밀번호 찾기
            rgMenu.check(R.id.rbPw);
        }

        switchIdPw();
        // Sets the confirm button's first state from the check icons as the layout defines them.
        setUI();
    }

    @Override
    protected void initEventListener() {

        // Opens or closes the email section and swaps the arrow icon to match; switchIdPw always
        // closes it again.
        llEmail.setOnClickListener(view->{
            if(llContent.getVisibility() == View.GONE){
                llContent.setVisibility(View.VISIBLE);
                ivEmail.setBackgroundResource(R.drawable.navigation_ic_expand_less_medium_20_px);
            } else {
                llContent.setVisibility(View.GONE);
                ivEmail.setBackgroundResource(R.drawable.navigation_ic_expand_more_medium_20_px);
            }
        }); // end : llEmail

        rgMenu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Only these two button ids change type. switchIdPw then clears every input and
                // locks code entry, so changing tabs during a check restarts the flow.
                switch (checkedId) {
                    case R.id.rbId:
                        type = "id";
                        break;
                    case R.id.rbPw:
                        type = "pw";
                        break;
                }
                switchIdPw();
            }
        }); // end : rgMenu

        btnClose.setOnClickListener(view -> {
            finish();
        });

        tvCertNum.setOnClickListener(view -> { // 인증번호 받기
            // An empty authKey asks the server to send a code; the verify button below calls the
            // same method with the typed code.
            requestCertiNum("");
        });

        tvVerify.setOnClickListener(view -> { // 인증 확인 버튼
            requestCertiNum(etCertiNum.getText().toString().trim());
        });

        etPw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String pw = editable.toString();
                if (!TextUtils.isEmpty(pw)) {
                    // Only a result of 0 means the password is valid. "abc1234!" gives 0 and shows
                    // the icon, while "abc12345" gives 3 (no special character) and hides it.
                    if (checkPw(pw) > 0) {
                        ivCheckPw.setVisibility(View.GONE);
                    } else {
                        ivCheckPw.setVisibility(View.VISIBLE);
                    }
                } else {
                    ivCheckPw.setVisibility(View.GONE);
                }

                // Changing the first password can make or break its match with the second, so the
                // match icon is checked again here too.
                String pw2 = etPw2.getText().toString();
                if (!TextUtils.isEmpty(pw2) && pw.equals(pw2)) {
                    ivCheckPw2.setVisibility(View.VISIBLE);
                } else {
                    ivCheckPw2.setVisibility(View.GONE);
                }

                setUI();
            }
        }); // end : etPw

        etPw2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String pw2 = editable.toString();
                String pw = etPw.getText().toString();
                // The match icon needs a non-empty first password equal to this one. It does not
                // look at checkPw, but setUI needs both icons before it enables confirm.
                if (!TextUtils.isEmpty(pw) && pw2.equals(pw)) {
                    ivCheckPw2.setVisibility(View.VISIBLE);
                } else {
                    ivCheckPw2.setVisibility(View.GONE);
                }

                setUI();
            }
        }); // end : etPw2

        tvChangePwOk.setOnClickListener(view -> {
            changePasswd();
        });

        llPhone.setOnClickListener(view -> {
            // Phone verification runs in WebViewActivity with form parameters for this flow and
            // the OS. This screen is finished, so it is not left on the back stack.
            WebViewActivity.startActivity(FindIdPwActivity.this, "https://www.service.example/common/kmc_mobile/kmc_step01.jsp", "gubun=fip&os=ANDROID", "", true);
            finish();
        });
    }

    @Override
    public void onBackPressed() {
        if (frChangePw.getVisibility() == View.VISIBLE) { // 비밀번호 변경창이 띄워졌을 때 백버튼을 누르면 회색부분을포함한 화면을 지워준다.
            // setText fires the text watchers above, which hide the icons and run setUI, leaving
            // the confirm button disabled for the next time the panel opens.
            etPw.setText("");
            etPw2.setText("");
            ivCheckPw.setVisibility(View.GONE);
            ivCheckPw2.setVisibility(View.GONE);
            frChangePw.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The ID field is shown only in password mode, matching requestCertiNum, which asks for an ID
     * only when type is "pw".
     */
    private void switchIdPw() {
        if (type.equals("id")) {
            llId.setVisibility(View.GONE);
        } else {
            llId.setVisibility(View.VISIBLE);
        }

        etId.setText("");
        etName.setText("");
        etEmail.setText("");
        etCertiNum.setText("");
        llContent.setVisibility(View.GONE);

        requestCert = false;
        // Code entry stays dimmed and disabled until a server answer sets requestCert to true.
        llCertNum.setBackgroundResource(R.drawable.rect_radius_6_solid_bdffffff);
        llCertNum.setEnabled(requestCert);
        etCertiNum.setEnabled(requestCert);
        tvVerify.setEnabled(requestCert);

        ivEmail.setBackgroundResource(R.drawable.navigation_ic_expand_more_medium_20_px);
    }

    /**
     * Checks name, email and, in password mode, the ID, then sends them with authKey (empty to ask
     * for a code, filled to verify it). UI changes are made in the callback, based on the return
     * code.
     */
    private void requestCertiNum(String authKey) {
        if (etName.getText().toString().trim().length() == 0) {
            App.showToast("이름을 입력해주세요.");
            return;
        }

        if (etEmail.getText().toString().trim().length() == 0) {
            App.showToast("이메일을 입력해주세요.");
            return;
        }

        // In ID mode custId is still sent, as whatever etId holds, which is empty after switchIdPw
        // because the field is hidden.
        if (type.equals("pw") && etId.getText().toString().trim().length() == 0) {
            App.showToast("아이디를 입력해주세요.");
            return;
        }

        HashMap<String, String> param = new HashMap<>();

        if(apiClient == null){
            apiClient = new ApiClient(FindIdPwActivity.this);
        }

        param.put("custName", etName.getText().toString().trim());
        param.put("email", etEmail.getText().toString().trim());
        param.put("custId", etId.getText().toString().trim());
        // Any type other than "id" is sent as "fp".
        if (type.equals("id")) {
            param.put("type", "fi");
        } else {
            param.put("type", "fp");
        }
        param.put("authKey", authKey); // 인증번호

        apiClient.requestAuthKey(param, new ApiCallback() {
            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onSuccess(ApiResult apiResult) {
                // Return codes are compared inside onSuccess. A code not listed here falls to the
                // last else, which treats it as a code having just been sent.
                if (apiResult.getReturnCode().equals("notuser")) {
                    // 사용자 없음.
                    App.showToast(apiResult.getReturnMsg());
                } else if (apiResult.getReturnCode().equals("success")) { // 아이디 찾기, 비밀번호 찾기 공통
                    ArrayList<HashMap<String, String>> items = apiResult.getResult(0);
                    // Takes rValue from the first row of result set 0 and stores it both through
                    // setUserInfo and in the custId field. changePasswd sends getCustId() as the
                    // account to change, and the password panel is opened only after this point.
                    App.userInfo.setUserInfo(getApplicationContext(), "custId", items.get(0).get("rValue")); // 아이디 입력 후 바로 비밀번호 변경할 때 이 값을 사용한다.
                    App.userInfo.custId = items.get(0).get("rValue"); // 아이디 입력 후 바로 비밀번호 변경할 때 이 값을 사용한다.
                    if (type.equals("id")) {
                        // In ID mode the dialog shows the found ID with two buttons: one closes
                        // this screen to log in, the other opens the password panel.
                        CustomDialog.showDialogOneText(FindIdPwActivity.this, "입력하신 정보로 가입된 아이디는\n"
                                        + items.get(0).get("rValue")
                                        + "입니다.", "로그인 하기",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        CustomDialog.mDialog.dismiss();
                                        finish();
                                    }
                                },
                                "비밀번호 재설정",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        CustomDialog.mDialog.dismiss();
                                        frChangePw.setVisibility(View.VISIBLE);
                                    }
                                });
                    } else {
                        // In password mode a verified code goes straight to the password panel.
                        frChangePw.setVisibility(View.VISIBLE);
                    }
                } else if (apiResult.getReturnCode().equals("wrongNumber")) {
                    // 인증번호를 입력하지 않았거나, 인증번호를 잘못 입력함.
                    App.showToast(apiResult.getReturnMsg());
                } else if (apiResult.getReturnCode().equals("exist")) { // 인증번호 입력시작
                    App.showToast(apiResult.getReturnMsg());
                    // "exist" and the default branch both unlock code entry. "exist" shows the
                    // server's message, while the default branch shows a local message naming the
                    // entered email.
                    requestCert = true;
                    llCertNum.setBackgroundResource(R.drawable.rect_radius_6_solid_ffffff);
                    llCertNum.setEnabled(requestCert);
                    etCertiNum.setEnabled(requestCert);
                    tvVerify.setEnabled(requestCert);
                } else { // 인증번호를 받았지만 입력 전 단계
                    App.showToast("인증 번호가 " + etEmail.getText().toString().trim() + "으로 발송되었습니다");
                    requestCert = true;
                    llCertNum.setBackgroundResource(R.drawable.rect_radius_6_solid_ffffff);
                    llCertNum.setEnabled(requestCert);
                    etCertiNum.setEnabled(requestCert);
                    tvVerify.setEnabled(requestCert);
                }
            }

            @Override
            public void onFailure(ApiResult apiResult, String returnCode, String returnMsg) {

                App.showToast(returnMsg);
            }

            @Override
            public void onError(Exception e) {
                Logger.e(e);
            }
        });
    }

    /**
     * Returns 1 if shorter than 8 characters, 2 if longer than 20, 3 if the characters fail, and 0
     * if valid. The pattern needs at least one letter, one digit and one of ! @ $ ^ + - =, and
     * allows no other characters. For example, "Passw0rd" gives 3 and "Passw0rd!" gives 0.
     */
    private int checkPw(String pw) {
        if (pw.length() < 8) {
            return 1; // length failed
        }

        if (pw.length() > 20) {
            return 2;
        }

        final String pattern = "^(?=.*[A-Za-z])(?=.*\\d)(?=.*[!@$^+\\-=])[A-Za-z\\d!@$^+\\-=]{8,20}$";

        if (!Pattern.compile(pattern).matcher(pw).matches()) {
            return 3; // character failed
        }

        return 0;
    } // end : checkPw(String pw)

    /**
     * The check icons' visibility is the only input here, so both watchers must update the icons
     * before calling this.
     */
    private void setUI() {
        int okCount = 0;
        if (ivCheckPw.getVisibility() == View.VISIBLE) {
            okCount++;
        }

        if (ivCheckPw2.getVisibility() == View.VISIBLE) {
            okCount++;
        }

        if (okCount == 2) {
            tvChangePwOk.setBackgroundResource(R.drawable.rect_radius_6_solid_f23568);
            tvChangePwOk.setEnabled(true);
        } else {
            tvChangePwOk.setBackgroundResource(R.drawable.rect_radius_6_solid_79717a);
            tvChangePwOk.setEnabled(false);
        }
    } // end : setUI()

    private void changePasswd() {
        HashMap<String, String> param = new HashMap<>();

        // The button is normally disabled until both icons are shown; this guard still rejects an
        // empty field.
        if (etPw.length() == 0 || etPw2.length() == 0) {
            App.showToast("새로 사용할 비밀번호를 입력해주세요.");
            return;
        }

        if(apiClient == null){
            apiClient = new ApiClient(FindIdPwActivity.this);
        }

        // The trimmed new password goes through OtherUtils.setSHA256, and only that result is
        // sent.
        String newPw = OtherUtils.setSHA256(etPw.getText().toString().trim()); // 새로운 비밀번호로 교체

        apiClient.changePasswd(App.userInfo.getCustId(), newPw, new ApiCallback() {
            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onSuccess(ApiResult apiResult) {
                App.showToast("비밀번호가 변경되었습니다.");
                // On success the screen closes after the toast; on failure it stays open with the
                // server's message shown.
                finish();
            }

            @Override
            public void onFailure(ApiResult apiResult, String returnCode, String returnMsg) {
                App.showToast(returnMsg);
            }

            @Override
            public void onError(Exception e) {
                Logger.e(e);
            }
        });
    } // end : changePasswd()
}
