/*
 * Changes the user's password from three fields: current, new, and confirm. Each field's watcher
 * re-checks its own rules and then calls setUI. setUI enables Save only when the current field is
 * filled, the new password passes checkPw and differs from the current one, and the confirmation
 * matches. Save trims both passwords, runs them through OtherUtils.setSHA256, and sends them; on
 * success a dialog closes the screen.
 */
package zaltanex.zillersong.mobile.activity.Activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.regex.Matcher;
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

@ActivityConfig(R.layout.activity_change_password)
public class ChangePasswordActivity extends BaseActivity {
    private String TAG = ChangePasswordActivity.class.getSimpleName();
    private ApiClient apiClient = null;

    private LinearLayout llBack;

    private EditText etPwC, etPw, etPw2;
    private ImageView ivCheckPw, ivCheckPw2;

    private TextView tvPwC, tvPw, tvPw2, tvSave;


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

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void initMembers() {
        apiClient = new ApiClient(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void initViews() {

        llBack = findViewById(R.id.llBack);

        etPwC = findViewById(R.id.etPwC);
        etPw = findViewById(R.id.etPw);
        ivCheckPw = findViewById(R.id.ivCheckPw);
        etPw2 = findViewById(R.id.etPw2);
        ivCheckPw2 = findViewById(R.id.ivCheckPw2);

        tvPwC = findViewById(R.id.tvPwC);
        tvPw = findViewById(R.id.tvPw);
        tvPw2 = findViewById(R.id.tvPw2);
        tvSave = findViewById(R.id.tvSave);


        // Save stays disabled until setUI sees all three checks pass.
        tvSave.setEnabled(false);
    }



    @Override
    protected void initEventListener() {

        //현재 비밀번호
        etPwC.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Editing the current password only reruns setUI; the "same as current" check on
                // the new password is redone only when etPw changes.
                setUI();
            }
        });

        //신규 비밀번호
        etPw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String pw = s.toString();
                String pwC = etPwC.getText().toString();

                // With no current password this toasts on every keystroke; the checks below
                // still run and refresh the Save state.
                if(pwC.length() == 0){
                    App.showToast("현재 비밀번호를 입력 해 주세요.");
                }

                //현재 비밀번호와 동일
                if(!TextUtils.isEmpty(pw) && pw.equals(pwC)){
                    tvPw.setText("현재 비밀번호와 동일합니다. 다시 설정해주세요.");
                    ivCheckPw.setVisibility(View.GONE);
                }
                else if(!TextUtils.isEmpty(pw)){
                    // Any nonzero code (too short, too long, or wrong characters) shows the same
                    // format hint.
                    if(checkPw( pw ) > 0){
                        tvPw.setText("8~20자 영문/숫자, 특수문자(!@$^+-=) 조합");
                        ivCheckPw.setVisibility(View.GONE);
                    }
                    else{
                        tvPw.setText("안전한 비밀번호입니다.");
                        ivCheckPw.setVisibility(View.VISIBLE);
                    }
                }
                else{
                    tvPw.setText("8~20자 영문/숫자, 특수문자(!@$^+-=) 조합");
                    ivCheckPw.setVisibility(View.GONE);
                }


                // The confirm mark is recomputed here too, because changing the new password can
                // create or break a match with the confirmation.
                String pw2 = etPw2.getText().toString();
                if(!TextUtils.isEmpty(pw2) && pw.equals(pw2)){
                    ivCheckPw2.setVisibility(View.VISIBLE);
                }
                else {
                    ivCheckPw2.setVisibility(View.GONE);
                }

                // Runs last, since setUI reads the check-mark visibility set just above.
                setUI();
            }
        });

        //재입력
        etPw2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String pw2 = s.toString();

                String pw = etPw.getText().toString();
                // An empty new password never shows the confirm mark, even when both fields are
                // empty and equal.
                if(!TextUtils.isEmpty(pw) && pw2.equals(pw)){
                    ivCheckPw2.setVisibility(View.VISIBLE);
                }
                else    ivCheckPw2.setVisibility(View.GONE);

                setUI();
            }
        });


        //뒤로가기
        llBack.setOnClickListener(v -> {
            finish();
        });

        //저장
        tvSave.setOnClickListener(v -> {
            changeNewPasswd();
        });

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Returns 1 below 8 characters, 2 above 20, 3 when the pattern fails, and 0 when valid;
     * callers only test for a value above 0. Example: "abc12345" has a letter and a digit but no
     * special character, so it returns 3, while "abc1234!" returns 0.
     */
    private int checkPw(String inputPw) {
        if( inputPw.length() < 8)  return 1;
        else if( inputPw.length() > 20)  return 2;
        else {
            // The lookaheads each require a letter, a digit, and one of ! @ $ ^ + - =. The
            // character class then allows only those, so spaces or other symbols also give 3.
            String pattern = "^(?=.*[A-Za-z])(?=.*\\d)(?=.*[!@$^+\\-=])[A-Za-z\\d!@$^+\\-=]{8,20}$";
            Pattern p = Pattern.compile(pattern);
            Matcher m = p.matcher(inputPw);
            if( !m.matches() )   return 3;  //특수문자 입력
        }

        return 0;
    }


    /**
     * Counts three checks: current password entered, new password shown valid, and confirmation
     * matching. Save is enabled only when all three hold.
     */
    private void setUI(){
        int nCheck = 0;
        //현재 비밀번호
        if(etPwC.getText().length() > 0){
            nCheck++;
        }

        //신규 비밀번호
        if(ivCheckPw.getVisibility() == View.VISIBLE){
            nCheck++;
        }

        //재입력
        if(ivCheckPw2.getVisibility() == View.VISIBLE){
            nCheck++;
        }

        //버튼 활성화
        if(nCheck == 3) {
            // The background and enabled state always change together, so the button's look
            // matches whether it accepts taps.
            tvSave.setBackgroundResource(R.drawable.rect_radius_6_solid_f23568);
            tvSave.setEnabled(true);
        } else {
            tvSave.setBackgroundResource(R.drawable.rect_radius_6_solid_79717a);
            tvSave.setEnabled(false);
        }
    }




    /**
     *  changeNewPasswd 비밀번호 변경
     */
    private void changeNewPasswd() {
        HashMap<String, String> requestMap = new HashMap<>();

        if( apiClient == null )
            apiClient = new ApiClient(this);

        //해시 변환 Password

        String strPw = OtherUtils.setSHA256(etPw.getText().toString().trim());
        // Trimming happens only here, while checkPw judged the untrimmed text.
        String strPwC = OtherUtils.setSHA256(etPwC.getText().toString().trim());

        // The hashed current password is passed first and the hashed new one second.
        apiClient.changeNewPasswd( strPwC, strPw, new ApiCallback() {

            @Override
            public void onComplete() {
                super.onComplete();
            }

            //성공
            @Override
            public void onSuccess(final ApiResult result) {
                result.getResult(0);

                //성공 dialog 표시
                try {
                    CustomDialog.showDialogOneTextOneBtn(ChangePasswordActivity.this,
                            "비밀번호 변경이 완료되었습니다.",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // CustomDialog.mDialog is the dialog opened just above; it is
                                    // dismissed before finish() ends the screen.
                                    CustomDialog.mDialog.dismiss();

                                    finish();
                                }
                            }
                    );

                } catch( Exception e ){
                    Logger.e(e);
                }
            }

            @Override
            public void onFailure(ApiResult result, String errCode, String errMsg) {
                App.showToast(errMsg);
            }

            @Override
            public void onError(Exception e) {
                Logger.e(e);

            }
        });
    }


}
