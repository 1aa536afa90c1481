/*
 * Runs a sign-up form: name, birth date, gender and phone arrive as intent extras and are shown
 * read-only, while the id, password, password confirmation and nickname are typed in. Each typed
 * field has a check icon whose visibility is its pass state. The id and nickname icons turn
 * visible only after the local rules pass and the server's duplicate check answers with success;
 * the password icons turn visible after the format rules pass and the two entries match. setUI
 * enables the join button only when all four icons are visible, and it runs after every edit and
 * when every duplicate check completes. joinService then sends the typed fields, the intent values
 * and the device and push identifiers through ApiClient.joinService.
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

@ActivityConfig(R.layout.activity_register)
public class RegisterActivity extends BaseActivity {

    private String TAG = RegisterActivity.class.getSimpleName();

    /**
     * The empty defaults are replaced in onReceiveIntent by getStringExtra, which returns null for
     * any extra that is missing.
     */
    private String cust_name = "", birthDay = "", gender = "", phoneNo = "";

    private EditText etId, etPw, etPw2, etNickName;
    private ImageView ivCheckId, ivCheckPw, ivCheckPw2, ivCheckNickName;
    private TextView tvId, tvPw, tvNickName, tvPhoneNum, tvBirthDay, tvGender, tvJoin;
    private LinearLayout llBack;

    private ApiClient apiClient;

    @Override
    protected void onReceiveIntent(Intent data) {
        cust_name = data.getStringExtra("cust_name");
        birthDay = data.getStringExtra("birthDay");
        gender = data.getStringExtra("gender");
        phoneNo = data.getStringExtra("phoneNo");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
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
        etId = findViewById(R.id.etId);
        ivCheckId = findViewById(R.id.ivCheckId);
        tvId = findViewById(R.id.tvId);
        etPw = findViewById(R.id.etPw);
        ivCheckPw = findViewById(R.id.ivCheckPw);
        tvPw = findViewById(R.id.tvPw);
        etPw2 = findViewById(R.id.etPw2);
        ivCheckPw2 = findViewById(R.id.ivCheckPw2);
        etNickName = findViewById(R.id.etNickName);
        ivCheckNickName = findViewById(R.id.ivCheckNickName);
        tvNickName = findViewById(R.id.tvNickName);
        tvPhoneNum = findViewById(R.id.tvPhoneNum);
        tvGender = findViewById(R.id.tvGender);
        tvBirthDay = findViewById(R.id.tvBirthDay);
        tvJoin = findViewById(R.id.tvJoin);

        // Only the exact string "0" shows the first gender label; any other value, including null,
        // shows the second.
        tvBirthDay.setText(birthDay);
        if("0".equals(gender))
            tvGender.setText("남자");
        else
            tvGender.setText("여자");
        tvPhoneNum.setText(phoneNo);
        // Sets the join button from the icons' starting visibility before any edit.
        setUI();
    }

    @Override
    protected void initEventListener() {
        etId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String id = s.toString();
                // Hides the icon first so that a success for an earlier id cannot keep the join
                // button enabled while the new id is being checked.
                ivCheckId.setVisibility(View.GONE);
                if(!TextUtils.isEmpty(id)) {
                    checkIdDup(id);
                } else {
                    ivCheckId.setVisibility(View.GONE);
                }
                // This runs before any server reply. The id and nickname callbacks call setUI
                // again in onComplete.
                setUI();
            }
        });

        etNickName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The nickname is trimmed here and again in the stale-reply test, so "ab " and
                // "ab" are treated as the same value.
                String nick = s.toString().trim();
                ivCheckNickName.setVisibility(View.GONE);
                if(!TextUtils.isEmpty(nick)) {
                    checkNickDup(nick);
                } else {
                    ivCheckNickName.setVisibility(View.GONE);
                }
                setUI();
            }
        });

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
                if(!TextUtils.isEmpty(pw)) {
                    // checkPw returns 0 only for a valid password; any non-zero code shows the
                    // format hint and hides the icon.
                    if(checkPw(pw) > 0) {
                        tvPw.setText("8~20자 영문/숫자, 특수문자(!@$^+-=) 조합");
                        ivCheckPw.setVisibility(View.GONE);
                    } else {
                        tvPw.setText("안전한 비밀번호입니다.");
                        ivCheckPw.setVisibility(View.VISIBLE);
                    }
                } else {
                    // An empty password hides the icon but leaves tvPw showing its last text.
                    ivCheckPw.setVisibility(View.GONE);
                }
                // The confirmation is checked again here because editing the first field can
                // create or break a match with what is already in the second.
                String pw2 = etPw2.getText().toString();
                if(!TextUtils.isEmpty(pw2) && pw.equals(pw2)) {
                    ivCheckPw2.setVisibility(View.VISIBLE);
                } else {
                    ivCheckPw2.setVisibility(View.GONE);
                }
                setUI();
            }
        });

        etPw2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String pw = s.toString();
                String pw1 = etPw.getText().toString();
                // The first field must be non-empty, so two empty fields never count as a match.
                if(!TextUtils.isEmpty(pw1) && pw.equals(pw1)) {
                    ivCheckPw2.setVisibility(View.VISIBLE);
                } else {
                    ivCheckPw2.setVisibility(View.GONE);
                }
                setUI();
            }
        });

        llBack.setOnClickListener(v -> {
            finish();
        });

        tvJoin.setOnClickListener(v -> {
            // Maps the intent's gender code to "M" for "0" and to "F" for any other value before
            // sending.
            joinService(cust_name, phoneNo, gender.equals("0") ? "M" : "F", birthDay);
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Returns 0 for a valid id and a non-zero reason code otherwise; callers only test for > 0.
     * E.g. "abc12" (5 chars) gives 1, "abc_123" gives 3 because the underscore fails the pattern,
     * and "abc123" gives 0.
     */
    private int checkId(String id){
        // 6~20, 영문, 숫자만 허용
        int ret = 0;

        if(id.length() < 6) {
            ret = 1;    //6자 미만
        } else if(id.length() > 20) {
            ret = 2;    //20자 초과
        } else {
            Pattern pattern = Pattern.compile("^[A-Za-z0-9]*$");
            Matcher matcher = pattern.matcher(id);
            if(!matcher.matches())
                ret = 3;    //형식에 맞지 않음.
        }

        return ret;
    }

    private void checkIdDup(String id) {
        // A locally invalid id gets the hint and a hidden icon without any server call, so no
        // onComplete follows; the watcher's own setUI call keeps the button disabled.
        if(checkId(id) > 0) {
            tvId.setText("6~20자 영문/숫자");
            ivCheckId.setVisibility(View.GONE);
            return;
        }
        // The same endpoint serves ids and nicknames; the "id" type argument selects the id check.
        apiClient.checkIdNickDup(id, "id", new ApiCallback() {
            @Override
            public void onComplete() {
                super.onComplete();
                // Recomputes the join button from the icons once the request completes, whatever
                // the outcome.
                setUI();
            }

            @Override
            public void onSuccess(ApiResult result) {
                // Ignores the reply if the field has changed since the request was sent, so a slow
                // answer for an older id cannot mark the current one as available.
                if(!id.equals(etId.getText().toString()))
                    return;
                tvId.setText(result.getReturnMsg());
                ivCheckId.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(ApiResult result, String errorCode, String errorMsg) {
                if(!id.equals(etId.getText().toString()))
                    return;
                // A rejection shows the server's message and keeps the icon hidden, which keeps
                // the join button disabled.
                tvId.setText(result.getReturnMsg());
                ivCheckId.setVisibility(View.GONE);
            }

            @Override
            public void onError(Exception e) {
                // An error is only logged; the icon stays hidden from the watcher's reset, so the
                // button stays disabled.
                Logger.e(e);
            }
        });
    }

    /**
     * Checks length only; String.length counts UTF-16 units, so "가나" gives 0 while a single
     * character gives 1, and one emoji outside the BMP counts as 2.
     */
    private int checkNick(String nick){
        // 2~10, 모든 문자 허용
        int ret = 0;

        if(nick.length() < 2) {
            ret = 1;    //2자 미만
        } else if(nick.length() > 10) {
            ret = 2;    //10자 초과
        }

        return ret;
    }

    private void checkNickDup(String nick) {
        if(checkNick(nick) > 0) {
            tvNickName.setText("2~10자 모든 문자");
            ivCheckNickName.setVisibility(View.GONE);
            return;
        }
        // Same endpoint as the id check, selected by the "nick" type argument.
        apiClient.checkIdNickDup(nick, "nick", new ApiCallback() {
            @Override
            public void onComplete() {
                super.onComplete();
                setUI();
            }

            @Override
            public void onSuccess(ApiResult result) {
                // Compares against the trimmed field to match how the watcher trimmed the value it
                // sent.
                if(!nick.equals(etNickName.getText().toString().trim()))
                    return;
                tvNickName.setText(result.getReturnMsg());
                ivCheckNickName.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(ApiResult result, String errorCode, String errorMsg) {
                if(!nick.equals(etNickName.getText().toString().trim()))
                    return;
                tvNickName.setText(result.getReturnMsg());
                ivCheckNickName.setVisibility(View.GONE);
            }

            @Override
            public void onError(Exception e) {
                Logger.e(e);
            }
        });
    }

    /**
     * Returns 0 when valid. The lookaheads need at least one letter, one digit and one of !@$^+-=,
     * and the character class rejects anything else. E.g. "abcd1234" gives 3 (no special
     * character), "abcd123!" gives 0, and "ab 12!cd" gives 3 (space).
     */
    private int checkPw(String pw){
        // 8~20, 영문, 숫자, 특수문자(!@$^+-=) 조합
        int ret = 0;

        if(pw.length() < 8) {
            ret = 1;    //8자 미만
        } else if(pw.length() > 20) {
            ret = 2;    //20자 초과
        } else {
            // The {8,20} bound repeats the length checks above, which have already returned 1 or 2
            // for lengths outside that range.
            Pattern pattern = Pattern.compile("^(?=.*[A-Za-z])(?=.*\\d)(?=.*[!@$^+\\-=])[A-Za-z\\d!@$^+\\-=]{8,20}$");
            Matcher matcher = pattern.matcher(pw);
            if(!matcher.matches())
                ret = 3;    //조합에 맞지 않음.
        }

        return ret;
    }

    /**
     * Treats each icon's visibility as a pass flag. E.g. a valid id and matching valid passwords
     * with the nickname check still pending give check 3 and a disabled button.
     */
    private void setUI(){
        int check = 0;
        if(ivCheckId.getVisibility() == View.VISIBLE)
            check++;
        if(ivCheckPw.getVisibility() == View.VISIBLE)
            check++;
        if(ivCheckPw2.getVisibility() == View.VISIBLE)
            check++;
        if(ivCheckNickName.getVisibility() == View.VISIBLE)
            check++;

        if(check == 4){
            tvJoin.setBackgroundResource(R.drawable.rect_radius_6_solid_f23568);
            tvJoin.setEnabled(true);
        } else {
            tvJoin.setBackgroundResource(R.drawable.rect_radius_6_solid_79717a);
            tvJoin.setEnabled(false);
        }
    }

    /**
     * 회원가입
     * @param userName
     * @param userTel
     * @param gender
     * @param birthDay
     */
    private void joinService(String userName, String userTel, String gender, String birthDay) {
        // Ids and passwords that passed validation contain no whitespace, so the trims here leave
        // them unchanged; only the name and nickname can actually lose spaces.
        HashMap<String, String> map = new HashMap<String, String>();

        map.put("authType", "TJ");
        map.put("uniqueNo", "");
        map.put("gubun", App.GUBUN);
        map.put("custId", etId.getText().toString().trim());
        // The password is passed through OtherUtils.setSHA256 before it goes into the request map,
        // so the raw text is not placed in the map.
        map.put("passwd", OtherUtils.setSHA256(etPw.getText().toString().trim()));
        map.put("custName", userName.trim());
        map.put("nickName", etNickName.getText().toString().trim());
        map.put("phone", userTel);
        map.put("birthDate", birthDay);
        map.put("gender", gender);
        map.put("deviceId", App.getApp().getDeviceInfo().getDeviceId());
        map.put("userId", App.userInfo.getPushKey());

        apiClient.joinService(map, new ApiCallback() {
            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onSuccess(ApiResult result) {
                // The completion dialog appears only when the first result set has rows; a success
                // with an empty set shows nothing and leaves the form open.
                if(result.getResult(0).size() > 0){
                    // Any exception thrown while showing the dialog is logged here instead of
                    // propagating out of the callback.
                    try {
                        CustomDialog.showDialogOneTextOneBtn(RegisterActivity.this, "회원가입이 완료되었습니다.", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CustomDialog.mDialog.dismiss();
                                finish();
                            }
                        });
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                }
            }

            @Override
            public void onFailure(ApiResult result, String errorCode, String errorMsg) {
                // A failure only shows the server's message, and the form keeps its values so the
                // user can try again.
                App.showToast(errorMsg);
            }

            @Override
            public void onError(Exception e) {
                Logger.e(e);
            }
        });
    }
}
